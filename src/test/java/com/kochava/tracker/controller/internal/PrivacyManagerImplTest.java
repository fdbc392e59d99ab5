/*
 * Tests a privacy manager built over a task manager, using a fresh instance for each test method.
 * The first test checks that flag and change listeners get each distinct update once, off the test
 * thread, and fall silent after reset. The second test checks which names and values the data
 * store admits, and that consents are kept one per name.
 */
package com.kochava.tracker.controller.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.kochava.core.json.internal.JsonValueFactory;
import com.kochava.core.store.internal.DataStore;
import com.kochava.core.task.manager.internal.TaskManager;
import com.kochava.tracker.privacy.internal.PrivacyProfileFactory;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerImplTest {
    /**
     * JUnit builds a new test object per method, so each test gets its own manager. The store
     * limits seen in the second test depend on the numbers passed here: a third entry is refused,
     * and so is a 13-character name.
     */
    private final PrivacyManager manager = PrivacyManagerImpl.create(new TaskManager(), 2, 8);

    @Test
    public void listenersHearEachChangeOnceOnTheWorkerThreadUntilReset() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        List<Thread> threads = new CopyOnWriteArrayList<>();
        manager.addFlagListener(granted -> {
            heard.add("data " + granted);
            threads.add(Thread.currentThread());
        });
        manager.addChangeListener(granted -> heard.add("lat " + granted));
        manager.setDataGranted(false);
        // The repeated false is reported once: the expected list holds a single "data false".
        manager.setDataGranted(false);
        // The change listener reports this ads grant as "lat true".
        manager.setAdsGranted(true);
        manager.markReady();
        // A fixed pause gives the worker thread time to deliver; on a slow machine the assertions
        // could run before it does.
        Thread.sleep(200);
        assertEquals(java.util.Arrays.asList("data false", "lat true"), heard);
        assertNotSame(Thread.currentThread(), threads.get(0));
        assertTrue(manager.isReady() && manager.isAdsAnswered());

        // After reset, a further ads change produces no callback, so heard stays at two entries;
        // reset also clears the ready flag and the ads grant.
        manager.reset();
        manager.setAdsGranted(false);
        Thread.sleep(200);
        assertEquals(2, heard.size());
        assertFalse(manager.isReady());
        assertFalse(manager.isAdsGranted());
    }

    @Test
    public void storesRefuseTakenLongNamesAndAFullStoreAndConsentsKeepOnePerName() {
        DataStore store = manager.getDataStore();
        assertTrue(store.add("email", JsonValueFactory.fromString("a")));
        assertFalse(store.add("email", JsonValueFactory.fromString("b")));
        assertFalse(store.add("name_too_long", JsonValueFactory.fromString("c")));
        // A null string is accepted, and it is written out as JSON null.
        assertTrue(store.add("phone", JsonValueFactory.fromNullableString(null)));
        assertFalse(store.add("third", JsonValueFactory.fromString("d")));
        // The JSON keeps insertion order and omits every refused entry.
        assertEquals("{\"email\":\"a\",\"phone\":null}", store.toJson().toString());

        manager.addConsent(PrivacyProfileFactory.create("gdpr", false, new String[0], new String[] {"a"}));
        // A second consent with the same name replaces the first, so only the keys of the later
        // consent remain.
        manager.addConsent(PrivacyProfileFactory.create("gdpr", false, new String[0], new String[] {"b"}));
        assertEquals(1, manager.getConsents().size());
        assertEquals("b", manager.getConsents().get(0).getKeys()[0]);
    }
}
