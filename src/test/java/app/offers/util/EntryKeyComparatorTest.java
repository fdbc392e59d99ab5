package app.offers.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Collections;

import org.junit.Test;

/**
 * Sorts the entries of a HashMap, whose iteration order is arbitrary, to show that the comparator
 * alone fixes the order by key.
 */
public class EntryKeyComparatorTest {

    @Test
    @SuppressWarnings("unchecked")
    public void sortsEntriesByKeyCaseSensitively() {
        Map<String, String> map = new java.util.HashMap<>();
        map.put("a", "1");
        map.put("Z", "2");
        map.put("b", "3");
        List<Map.Entry<String, String>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, new EntryKeyComparator());
        // Z comes first because 'Z' (90) has a lower char code than 'a' (97).
        assertEquals("Z", entries.get(0).getKey());
        assertEquals("a", entries.get(1).getKey());
        assertEquals("b", entries.get(2).getKey());
    }
}
