/*
 * Checks that a tracker profile persists across restarts. The device id, the first-launch flag,
 * the stored init response and queued clicks all carry over, but the init-complete flag does not.
 * applyState(true) wipes everything, so the next load looks like a first install. Every load
 * builds a new profile over the same context and task manager, so all of them read the same stored
 * data.
 */
package com.kochava.tracker.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.task.manager.internal.TaskManager;
import com.kochava.tracker.config.remote.RemotePolicy;
import com.kochava.tracker.payload.internal.PayloadFactory;
import com.kochava.tracker.payload.internal.PayloadType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackerProfileTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TaskManager taskManager = new TaskManager();

    /**
     * The profile is used as soon as loadAsync returns; the test relies on it being loaded by
     * then, as the isReady check below asserts.
     */
    private TrackerProfileApi load(long startTime) {
        TrackerProfileApi profile = TrackerProfile.create(context, taskManager, startTime);
        profile.loadAsync(null);
        return profile;
    }

    @Test
    public void theProfileSurvivesARestartAndShutdownWithDeleteWipesIt() {
        // Each load gets a different start time, so each reads as a separate launch.
        TrackerProfileApi first = load(1_000_000L);
        String deviceId = first.getInfo().getDeviceId();
        assertTrue(first.getInfo().isFirstLaunch());
        assertTrue(first.getState().isReady());
        // Applying a policy marks init complete within this profile instance.
        first.getCounters().setPolicy(RemotePolicy.fromJson(JsonParser.parse("{\"general\":{\"sdk_disabled\":true}}")));
        assertTrue(first.getCounters().isInitComplete());
        first.getClicksQueue().add(PayloadFactory.build(PayloadType.Click, 0, JsonParser.build(), 1, Uri.parse("http://localhost/click")));

        TrackerProfileApi restarted = load(2_000_000L);
        assertEquals(deviceId, restarted.getInfo().getDeviceId());
        assertFalse(restarted.getInfo().isFirstLaunch());
        assertTrue(restarted.getCounters().getInitResponse().getGeneral().isSdkDisabled());
        // Init completion is not persisted: a restarted profile must init again even though the
        // stored response remains.
        assertFalse(restarted.getCounters().isInitComplete());
        assertEquals(PayloadType.Click, restarted.getClicksQueue().peek().getPayloadType());

        // true deletes stored data, so the next load gets a new device id, an empty click queue
        // and a default policy.
        restarted.applyState(true);
        TrackerProfileApi fresh = load(3_000_000L);
        assertNotEquals(deviceId, fresh.getInfo().getDeviceId());
        assertNull(fresh.getClicksQueue().peek());
        assertFalse(fresh.getCounters().getInitResponse().getGeneral().isSdkDisabled());
    }
}
