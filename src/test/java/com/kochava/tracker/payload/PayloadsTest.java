/*
 * Tests payload plumbing. Each payload type resolves its URL from init settings, testing overrides
 * and a rotation list. A named, persisted queue keeps its order across reopening and refuses
 * payloads past its capacity. The datapoint manager filters a payload's key-value pairs by its
 * blocked, required, disabled and allowed lists. The URL settings are static on PayloadType, so
 * every test depends on the reset in resetUrls.
 */
package com.kochava.tracker.payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import com.kochava.core.json.internal.JsonArrayUtils;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.task.manager.internal.TaskManager;
import com.kochava.tracker.config.remote.EndpointUrls;
import com.kochava.tracker.datapoint.internal.DatapointManager;
import com.kochava.tracker.datapoint.internal.DatapointManagerImpl;
import com.kochava.tracker.payload.internal.Payload;
import com.kochava.tracker.payload.internal.PayloadFactory;
import com.kochava.tracker.payload.internal.PayloadQueue;
import com.kochava.tracker.payload.internal.PayloadQueues;
import com.kochava.tracker.payload.internal.PayloadType;
import com.kochava.tracker.payload.internal.rotation.RotationUrlParser;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayloadsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetUrls() {
        // PayloadType URL settings are global state; without this reset, one test's overrides
        // would leak into the next test.
        PayloadType.resetAll();
    }

    @Test
    public void urlsComeFromTheRotationInTurnThenTheOverrideThenInit() {
        PayloadType.setInitUrls(EndpointUrls.fromJson(JsonParser.parse("{\"init\":\"http://init.test/i\",\"install\":\"http://init.test/in\"}")));
        PayloadType.setTestingOverrideUrls(EndpointUrls.fromJson(JsonParser.parse("{\"install\":\"http://override.test/in\"}")));
        // Init has no override, so its init URL is used.
        assertEquals(Uri.parse("http://init.test/i"), PayloadType.Init.getUrl());
        // The override URL for install wins over the init URL.
        assertEquals(Uri.parse("http://override.test/in"), PayloadType.Install.getUrl());
        // A type with no URL in any source resolves to Uri.EMPTY.
        assertEquals(Uri.EMPTY, PayloadType.Smartlink.getUrl());

        // The bare number 7 is not an object entry and is skipped, which leaves two rotation
        // entries, a and b.
        PayloadType.setTestingOverrideRotationUrls(RotationUrlParser.fromJson(JsonArrayUtils.parse(
                "[{\"install\":\"http://a.test/in\"},7,{\"install\":\"http://b.test/in\"}]", true)));
        // Each call advances the rotation and wraps: a, then b, then back to a. The rotation also
        // takes precedence over the install override set above.
        assertEquals("http://a.test/in http://b.test/in http://a.test/in",
                PayloadType.Install.getUrl() + " " + PayloadType.Install.getUrl() + " " + PayloadType.Install.getUrl());
        PayloadType.resetAll();
        // After resetAll, even the init URLs are gone.
        assertEquals(Uri.EMPTY, PayloadType.Init.getUrl());
    }

    @Test
    public void aQueueKeepsItsOrderInStorageAndRefusesPayloadsWhenFull() {
        // A capacity of 2; the name "test_queue" selects storage that the reopened queue below
        // also reads.
        PayloadQueue queue = PayloadQueues.build(context, new TaskManager(), "test_queue", 2);
        assertTrue(queue.add(PayloadFactory.build(PayloadType.Click, 0, JsonParser.build(), 1, Uri.parse("http://a.test/1"))));
        assertTrue(queue.add(PayloadFactory.build(PayloadType.Update, 0, JsonParser.build(), 2, Uri.parse("http://a.test/2"))));
        // The third payload is refused because the queue is full.
        assertFalse(queue.add(PayloadFactory.build(PayloadType.Click, 0, JsonParser.build(), 3, Uri.parse("http://a.test/3"))));

        // A new queue opened under the same name sees the stored payloads in insertion order.
        PayloadQueue reopened = PayloadQueues.build(context, new TaskManager(), "test_queue", 2);
        assertEquals(PayloadType.Click, reopened.peek().getPayloadType());
        reopened.remove();
        assertEquals(PayloadType.Update, reopened.peek().getPayloadType());
        // applyQueueState(true) empties the shared storage, so the first queue object also peeks
        // null.
        reopened.applyQueueState(true);
        assertEquals(null, queue.peek());
    }

    @Test
    public void datapointsAreKeptOutByTheManagersRules() {
        DatapointManager manager = DatapointManagerImpl.create();
        // "required" is both blocked and required, and survives. "allowed" is both disabled and
        // allowed, and survives. Plain "blocked" and "disabled" are removed.
        manager.setBlockedKeys(Arrays.asList("blocked", "required"));
        manager.setRequiredKeys(Collections.singletonList("required"));
        manager.setDisabledKeys(Arrays.asList("disabled", "allowed"));
        manager.setAllowedKeys(Collections.singletonList("allowed"));
        manager.setPayloadTypes(Collections.singletonList(PayloadType.Install));
        // With these settings, "device" is dropped from the Install payload, yet
        // isDatapointAllowed reports it allowed for Update, a type not in the configured list.
        manager.setDatapointKeys(Collections.singletonList("device"));
        JsonObject kvp = JsonParser.parse("{\"blocked\":1,\"required\":2,\"disabled\":3,\"allowed\":4,\"device\":5,\"other\":6}");
        Payload install = PayloadFactory.build(PayloadType.Install, 0, JsonParser.build(), 0, Uri.EMPTY);
        // The last argument's entries are merged into kvp, as "variable" in the expected output
        // shows; "other" is untouched by any rule.
        manager.processDatapoints(context, install, false, kvp, JsonParser.parse("{\"variable\":\"v\"}"));
        assertEquals("{\"required\":2,\"allowed\":4,\"other\":6,\"variable\":\"v\"}", kvp.toString());
        assertTrue(manager.isDatapointAllowed(PayloadType.Update, "device"));

        // With no enabled-types list set, every type counts as enabled.
        assertTrue(manager.isPayloadEnabled(PayloadType.Click));
        manager.setEnabledPayloadTypes(Collections.singletonList(PayloadType.Install));
        assertFalse(manager.isPayloadEnabled(PayloadType.Click));
        // Disabling the manager turns off even a type on the enabled list.
        manager.setEnabled(false);
        assertFalse(manager.isPayloadEnabled(PayloadType.Install));
    }
}
