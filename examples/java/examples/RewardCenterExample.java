/*
 * Drives RewardCenterActivity under Robolectric against a local HTTP server and prints what each
 * step shows. The shadow web view fetches nothing, so run() steers it with loadUrl, client
 * callbacks and menu items. After each navigation, load() reads the shadow's last loaded url,
 * fetches that page itself, reports progress 100 to the chrome client and idles the main looper.
 * The activity and its web view sit in fields so every helper acts on the same screen, and
 * waitForCount polls the SdkConfig singleton for the count its background check writes.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import com.elnono.rapidoreachsdk.RewardCenterActivity;
import com.elnono.rapidoreachsdk.SdkConfig;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import rewardcenter.RewardCenterServer;

/**
 * Starts the reward centre as a host app would, against the server stand-in, and plays the web
 * view's part: Robolectric's WebView loads nothing, so each page it is sent to is fetched here and
 * its load reported to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardCenterExample {
    private RewardCenterActivity activity;
    private WebView webView;

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line so every
        // url below points at this server.
        HttpServer server = RewardCenterServer.start(0);
        int port = server.getAddress().getPort();
        SdkConfig config = SdkConfig.getInstance();
        // The settings go on the singleton before the activity is built; the toolbar line printed
        // below shows the title, close icon and menu the built screen took from them.
        SdkConfig.setBaseUrl("http://localhost:" + port);
        config.setAppUserId("user-1");
        config.setToolbar("#1B5E20", "#FFFFFF", "My rewards");
        config.setOnRewardCenterClosed(() -> System.out.println("host: reward centre closed"));

        ActivityController<RewardCenterActivity> controller = Robolectric.buildActivity(RewardCenterActivity.class).setup();
        activity = controller.get();
        // find searches depth first and returns the first match, so the TextView read from the
        // toolbar below is its first TextView in that order.
        webView = find(activity.getWindow().getDecorView(), WebView.class);
        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
        System.out.println("toolbar: \"" + find(toolbar, TextView.class).getText() + "\", close icon set: "
                + (toolbar.getNavigationIcon() != null) + ", menu: " + toolbar.getMenu().getItem(0).getTitle());
        System.out.println("overlay shown before the page loads: " + overlayShown());
        // The overlay is checked before and after this first load, so the two prints show what
        // reporting progress 100 did to the ProgressBar.
        load();
        System.out.println("overlay shown after: " + overlayShown());

        System.out.println("user opens a survey on a partner host");
        webView.loadUrl("http://127.0.0.1:" + port + "/survey?id=user-1&n=1");
        load();
        // The item id is passed to the activity unchanged; the printed last loaded url shows which
        // page the activity loaded in answer.
        activity.onOptionsItemSelected(new RoboMenuItem(1623333523));
        System.out.println("refresh reloads " + shadowOf(webView).getLastLoadedUrl());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        System.out.println("home on the partner host loads the campaign page");
        load();

        System.out.println("a store link starts loading");
        // Only onPageStarted is called with the store url; the load() that follows fetches
        // whatever url the shadow recorded last, so it shows where the activity sent the web view
        // in answer.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "market://details?id=com.example", null);
        load();

        System.out.println("an SSL error");
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // The error argument is null; the dialog the client raises is then taken as the latest
        // dialog, and its positive button is pressed.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted before the handler's shadow is asked whether
        // proceed or cancel was called.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("asked, OK pressed, proceeded: " + shadowOf(handler).wasProceedCalled() + ", cancelled: " + shadowOf(handler).wasCancelCalled());

        webView.loadUrl("http://127.0.0.1:" + port + "/survey?id=user-1&n=1");
        load();
        System.out.println("the survey's finish link leads to the reward host");
        // The finish link is on localhost, the base url's host, unlike the survey page loaded just
        // before it.
        webView.loadUrl("http://localhost:" + port + "/pulley/finish?id=user-1&n=1");
        load();
        System.out.println("screen finishing: " + activity.isFinishing());

        config.checkPendingRewards();
        // The check runs on a thread of its own, so the count is polled here rather than read at
        // once.
        waitForCount(1);
        // With a default of false, this prints true only if the key was stored as true.
        System.out.println("host: pending rewards " + config.getPendingRewardCount() + ", screen active: "
                + PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("elnoNoActive", false));
        System.out.println("the rewards are delivered when the user opens the reward centre: " + fetch(config.getRewardCenterUrl()));
        // Pausing and stopping the screen starts another pending rewards check, and the wait below
        // expects it to come back with 0.
        controller.pause().stop();
        waitForCount(0);
        // Here the default is true, so false prints only if the key was stored as false; with the
        // earlier read, this shows the flag set while the screen ran and cleared by the stop.
        System.out.println("on stop: pending rewards checked again: " + config.getPendingRewardCount() + ", screen active: "
                + PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("elnoNoActive", true));
        server.stop(0);
    }

    /** What the real web view does: fetches the page and reports it loaded. */
    private void load() throws Exception {
        // The url is whatever the last loadUrl recorded, including loads the activity made itself
        // in answer to a callback or menu item.
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("  web view loads " + url + " -> " + fetch(url));
        ShadowWebView shadow = shadowOf(webView);
        // Progress 100 is the only sign of a finished page this screen gets, since no real load
        // happens.
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        // Idling runs whatever the activity posted in answer before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // \A matches only at the start of input, so next() returns the whole stream as one
            // token; an empty body makes Scanner throw NoSuchElementException.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // For "<html><body><h1>Hi</h1><p>there</p></body></html>", the head, the tail and each
            // tag become spaces, leaving "Hi there"; because . does not cross line breaks,
            // ".*<body>" removes only the part of its own line.
            return page.replaceAll(".*<body>|</body>.*|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        }
    }

    private boolean overlayShown() {
        // isShown is true only if the bar and all its ancestors are visible; with no ProgressBar
        // in the tree, find returns null and this call throws.
        return find(activity.getWindow().getDecorView(), android.widget.ProgressBar.class).isShown();
    }

    private void waitForCount(int count) throws InterruptedException {
        // It polls at most 100 times, 50 ms apart, for about 5 s, and returns quietly either way,
        // so the printed count shows whether the value was reached.
        for (int i = 0; i < 100 && SdkConfig.getInstance().getPendingRewardCount() != count; i++) {
            Thread.sleep(50);
        }
    }

    /**
     * A pre-order depth-first search: the view itself is returned if it matches, else the first
     * match among its descendants, else null.
     */
    private static <T extends android.view.View> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
