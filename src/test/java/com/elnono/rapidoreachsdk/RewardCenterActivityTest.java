/*
 * Drives the reward-centre activity under Robolectric against a local HTTP server, so every page
 * URL the web view is asked to load can be checked exactly. Setup points the SDK config at that
 * server, sets a user id containing a space, turns closeOnHome off and counts close callbacks,
 * then builds the activity through its full lifecycle. Each test feeds the activity by loading
 * URLs and reporting full progress, then checks overlay visibility, the finishing state and the
 * close count. The server is stopped after every test.
 */
package com.elnono.rapidoreachsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import androidx.appcompat.app.AlertDialog;
import com.sun.net.httpserver.HttpServer;
import java.net.URL;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import rewardcenter.RewardCenterServer;

@RunWith(RobolectricTestRunner.class)
public class RewardCenterActivityTest {
    private HttpServer server;
    private String base;
    /**
     * One-element array because the close callback is a lambda and cannot assign a captured local;
     * each call of the callback adds one.
     */
    private final int[] closed = {0};
    private ActivityController<RewardCenterActivity> controller;
    private RewardCenterActivity activity;

    @Before
    public void open() throws Exception {
        // Port 0 lets the OS pick a free port, and base is built from the port actually bound, so
        // the config and every expected URL agree.
        server = RewardCenterServer.start(0);
        base = "http://localhost:" + server.getAddress().getPort();
        SdkConfig.setBaseUrl(base);
        // The space is deliberate: the reward-centre URL must carry it encoded as u%201, while the
        // abandoned-campaign URL carries it raw.
        SdkConfig.getInstance().setAppUserId("u 1");
        // Off here so home navigates instead of closing; the second test turns it on to see the
        // closing path.
        SdkConfig.getInstance().closeOnHome = false;
        SdkConfig.getInstance().setOnRewardCenterClosed(() -> closed[0]++);
        // setup() runs create, start and resume, so the first reward-centre page has already been
        // requested when a test begins.
        controller = Robolectric.buildActivity(RewardCenterActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String loaded() {
        // Robolectric web views fetch nothing; the shadow only records the last URL passed to
        // loadUrl.
        return shadowOf(activity.surveyWebView).getLastLoadedUrl();
    }

    private void pageLoaded(String url) {
        activity.surveyWebView.loadUrl(url);
        // The shadow web view reports no progress on its own, so calling the chrome client with
        // 100 simulates the end of a page load.
        shadowOf(activity.surveyWebView).getWebChromeClient().onProgressChanged(activity.surveyWebView, 100);
    }

    @Test
    public void opensOnTheRewardCentreBehindAnOverlayUntilLoaded() {
        // The first page is the reward centre for the encoded user id, shown behind the overlay
        // until a load completes.
        assertEquals(base + "/rewardcenter?id=u%201", loaded());
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
        pageLoaded("https://partner.example/survey");
        assertEquals(View.INVISIBLE, activity.overlayLayout.getVisibility());
        assertFalse(activity.isFinishing());

        // The non-home menu item used here leaves the survey as the last loaded URL, and back does
        // not finish the activity while a survey page is showing.
        activity.onOptionsItemSelected(new RoboMenuItem(1623333523));
        assertEquals("https://partner.example/survey", loaded());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // With closeOnHome off, home reports the campaign as abandoned to the server, with the
        // user id unencoded, instead of closing.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(base + "/api/sdk/v1/appuser_abandoned_campaign?id=u 1", loaded());

        // A market: URL starting to load sends the web view back to the reward centre rather than
        // leaving it on the store link.
        shadowOf(activity.surveyWebView).getWebViewClient().onPageStarted(activity.surveyWebView, "market://details?id=a", null);
        assertEquals(base + "/rewardcenter?id=u%201", loaded());
        // Back on the reward-centre page itself finishes the activity and fires the close callback
        // exactly once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, closed[0]);
    }

    @Test
    public void finishPageOnTheRewardHostAndHomeWithCloseOnHomeClose() {
        // A finish path on a foreign host is ignored; only the same path on the configured base
        // host closes the activity.
        pageLoaded("https://partner.example/pulley/finish");
        assertFalse(activity.isFinishing());
        pageLoaded(base + "/pulley/finish?id=u");
        assertTrue(activity.isFinishing());
        assertEquals(1, closed[0]);

        // With closeOnHome on, home closes as well, taking the callback count from 1 to 2.
        SdkConfig.getInstance().closeOnHome = true;
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(2, closed[0]);
    }

    @Test
    public void sslErrorIsCancelledEvenWhenTheUserPressesOk() {
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // The SSL error object is null because only the handler is checked; the activity answers
        // the error by showing a dialog.
        shadowOf(activity.surveyWebView).getWebViewClient().onReceivedSslError(activity.surveyWebView, handler, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the callbacks the click posted, so the handler is checked
        // only after the dialog has acted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(handler).wasProceedCalled());
        assertTrue(shadowOf(handler).wasCancelCalled());
    }

    @Test
    public void stopChecksPendingRewardsAndMarksTheScreenInactive() throws Exception {
        // The preference is read with a false default, so true here means resuming the activity
        // set it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("elnoNoActive", false));
        // Opening a survey and then the finish page on the server as this user leaves one reward
        // pending there.
        new URL(base + "/survey?id=u%201").openStream().close();
        new URL(base + "/pulley/finish?id=u%201").openStream().close();
        SdkConfig.getInstance().checkPendingRewards();
        // checkPendingRewards works asynchronously, so this polls up to 100 times at 20 ms, about
        // two seconds, for the count to reach 1.
        for (int i = 0; i < 100 && SdkConfig.getInstance().getPendingRewardCount() != 1; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, SdkConfig.getInstance().getPendingRewardCount());
        // Requesting the reward-centre page on the server before stopping lets the check run on
        // stop bring the count back to 0.
        new URL(base + "/rewardcenter?id=u%201").openStream().close();
        controller.pause().stop();
        for (int i = 0; i < 100 && SdkConfig.getInstance().getPendingRewardCount() != 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, SdkConfig.getInstance().getPendingRewardCount());
        // Read with a true default, so false here means stopping wrote it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("elnoNoActive", true));
    }
}
