/*
 * Holds the host app's reward-centre settings on one eagerly created instance and builds the
 * server urls from a static base url. HOST is parsed from the base url when the class loads and
 * again on each setBaseUrl. checkPendingRewards runs its request on a new thread and leaves the
 * answer in a volatile field that getPendingRewardCount reads, so callers poll for it rather than
 * wait on it.
 */
package com.elnono.rapidoreachsdk;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * What the host app sets for the reward centre, and the calls it makes to the reward centre
 * server. The server's address is a setting: the system property rewardcenter.url or
 * setBaseUrl(..); HOST is the host part of it.
 */
public class SdkConfig {

	private static final SdkConfig instance = new SdkConfig();

	/**
	 * The property is read once, at class load; later changes to it have no effect, and only
	 * setBaseUrl changes the url afterwards.
	 */
	private static String baseUrl = System.getProperty("rewardcenter.url", "http://localhost:8090");

	public static String HOST = Uri.parse(baseUrl).getHost();

	/** Home closes the reward centre instead of leading back to the campaign. */
	public boolean closeOnHome;

	private String appUserId;
	private String toolbarColor = "#3F51B5";
	private String toolbarTextColor = "#FFFFFF";
	private String toolbarTitle = "Reward Center";
	private boolean navigationInsetEnabled = true;
	private Drawable closeIcon;
	private String closeIconSource;
	private Drawable refreshIcon;
	private String refreshIconSource;
	private volatile int pendingRewardCount;
	private Runnable rewardCenterClosedListener;

	public static SdkConfig getInstance() {
		return instance;
	}

	public static String getBaseUrl() {
		return baseUrl;
	}

	public static void setBaseUrl(String url) {
		baseUrl = url;
		// HOST is reparsed here, so it always matches the latest base url.
		HOST = Uri.parse(url).getHost();
	}

	public String getRewardCenterUrl() {
		// Uri.encode percent-escapes the id, so "user 1" becomes user%201.
		return baseUrl + "/rewardcenter?id=" + Uri.encode(appUserId);
	}

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public String getToolbarColor() {
		return toolbarColor;
	}

	public String getToolbarTextColor() {
		return toolbarTextColor;
	}

	public String getToolbarTitle() {
		return toolbarTitle;
	}

	/** Colours as Color.parseColor reads them, e.g. "#3F51B5". */
	public void setToolbar(String color, String textColor, String title) {
		toolbarColor = color;
		toolbarTextColor = textColor;
		toolbarTitle = title;
	}

	public boolean isNavigationInsetEnabled() {
		return navigationInsetEnabled;
	}

	public void setNavigationInsetEnabled(boolean enabled) {
		navigationInsetEnabled = enabled;
	}

	public Drawable getCloseIcon() {
		return closeIcon;
	}

	public String getCloseIconSource() {
		return closeIconSource;
	}

	/** The icon must be a BitmapDrawable; source tells where it came from. */
	public void setCloseIcon(Drawable icon, String source) {
		closeIcon = icon;
		closeIconSource = source;
	}

	public Drawable getRefreshIcon() {
		return refreshIcon;
	}

	public String getRefreshIconSource() {
		return refreshIconSource;
	}

	/** The icon must be a BitmapDrawable; source tells where it came from. */
	public void setRefreshIcon(Drawable icon, String source) {
		refreshIcon = icon;
		refreshIconSource = source;
	}

	/** The count the last check got from the server. */
	public int getPendingRewardCount() {
		return pendingRewardCount;
	}

	/** Asks the server, on a thread of its own, how many rewards the app user has pending. */
	public void checkPendingRewards() {
		// The url is built on the calling thread, so a base url or user id set after this call
		// does not affect this check.
		final String url = baseUrl + "/api/sdk/v1/appuser_pending_rewards?id=" + Uri.encode(appUserId);
		// Each call starts its own thread; when two checks overlap, the one that finishes last
		// sets the count.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					StringBuilder body = new StringBuilder();
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					for (String line; (line = reader.readLine()) != null; ) {
						body.append(line);
					}
					reader.close();
					// The body must be a JSON object with an integer count, so {"count":1} sets 1;
					// a network error, an error status or a parse failure lands in the catch,
					// which logs it and keeps the previous count.
					pendingRewardCount = new JSONObject(body.toString()).getInt("count");
				} catch (Exception e) {
					android.util.Log.w("SdkConfig", "pending rewards check failed: " + e);
				}
			}
		}).start();
	}

	public void setOnRewardCenterClosed(Runnable listener) {
		rewardCenterClosedListener = listener;
	}

	public void onRewardCenterClosed() {
		// The listener runs on the caller's thread; with none set, nothing happens.
		if (rewardCenterClosedListener != null) {
			rewardCenterClosedListener.run();
		}
	}
}
