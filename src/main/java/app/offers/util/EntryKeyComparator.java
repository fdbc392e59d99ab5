package app.offers.util;

import java.util.Comparator;
import java.util.Map;

/**
 * To compare the entries by key. Used for entry sorting.
 *
 */
public class EntryKeyComparator implements Comparator {

    @SuppressWarnings("unchecked")
    @Override
    public int compare(Object obj1, Object obj2) {
        // Both arguments must be Map.Entry objects with non-null String keys. Keys are compared
        // with String.compareTo, which is case-sensitive: "Z" sorts before "a".
        Map.Entry<String, String> entry1 = (Map.Entry<String, String>) obj1;
        Map.Entry<String, String> entry2 = (Map.Entry<String, String>) obj2;
        return entry1.getKey().compareTo(entry2.getKey());
    }
}
