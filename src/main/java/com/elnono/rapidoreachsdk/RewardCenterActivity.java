/*
 * Hosts the reward center as a full-screen web page: it builds a toolbar, a web container and a
 * loading overlay in code, loads the configured start URL into one embedded WebView, and closes
 * itself when that view reaches a finish path on the SDK host. onCreate reads the URLs from
 * SdkConfig, builds the layout and calls loadSurvey. A configuration change rebuilds the layout
 * and moves the same WebView into the new container, so the page is not reloaded. The overlay
 * field is shared with the WebView clients: they show it when a page starts, and hide it and call
 * checkFinishUrl once progress reaches 100. onStart and onStop toggle a boolean preference, and
 * onStop also asks SdkConfig to check rewards while any are pending.
 */
package com.elnono.rapidoreachsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class RewardCenterActivity extends AppCompatActivity {
	/**
	 * Replaced on every createContentLayout call; loadSurvey adds the WebView to whichever
	 * container is current.
	 */
	protected FrameLayout webContainer;

	protected SurveyWebView surveyWebView;

	protected String startUrl;
	protected String campaignUrl;

	/**
	 * Seed for generateViewId; each call uses it once and then bumps it by one.
	 */
	private int nextViewId = 1000000;

	/**
	 * Translucent, clickable cover placed over the web area. Because it is clickable, touches do
	 * not reach the WebView while a page is loading.
	 */
	protected RelativeLayout overlayLayout;

	/**
	 * Builds the whole view tree and assigns new objects to webContainer and overlayLayout. It
	 * must run before loadSurvey, which adds the WebView to webContainer.
	 */
	private RelativeLayout createContentLayout() {
		RelativeLayout parentLayout = new RelativeLayout(this);
		parentLayout.setId(generateViewId());
		parentLayout.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		Toolbar toolbar = new Toolbar(this);
		toolbar.setId(generateViewId());
		LinearLayout.LayoutParams toolbarParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		toolbarParams.weight = 1;
		toolbarParams.gravity = Gravity.CENTER;
		toolbar.setLayoutParams(toolbarParams);

		toolbar.setPopupTheme(R.style.LibraryTheme);
		toolbar.setBackgroundColor(Color.parseColor(SdkConfig.getInstance().getToolbarColor()));
		// When the navigation inset is disabled, the title starts right after the close icon
		// instead of at the usual inset.
		if(!SdkConfig.getInstance().isNavigationInsetEnabled()) {
			toolbar.setContentInsetStartWithNavigation(0);
		}
		parentLayout.addView(toolbar, 0);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The bundled close icon is mutated before it is tinted with the toolbar text colour, so
		// the tint does not change other users of the same resource.
		final Drawable closeDrawable = getResources().getDrawable(R.drawable.ic_action_remove_white);
		//noinspection ConstantConditions
		closeDrawable.mutate();
		closeDrawable.setColorFilter(Color.parseColor(SdkConfig.getInstance().getToolbarTextColor()), PorterDuff.Mode.SRC_ATOP);

		// A custom close icon is used only when both its source and its drawable are set; it is
		// cast to BitmapDrawable and scaled to 80x80 px. With closeOnHome set, neither icon
		// replaces the default up indicator.
		if(SdkConfig.getInstance().getCloseIconSource() != null && SdkConfig.getInstance().getCloseIcon() != null ) {
			@SuppressWarnings("ConstantConditions")
			Bitmap bitmap = ((BitmapDrawable) SdkConfig.getInstance().getCloseIcon()).getBitmap();
			Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapResized);
			bitmapDrawable.mutate();
			bitmapDrawable.setColorFilter(Color.parseColor(SdkConfig.getInstance().getToolbarTextColor()), PorterDuff.Mode.SRC_ATOP);
			if(!SdkConfig.getInstance().closeOnHome) {
				getSupportActionBar().setHomeAsUpIndicator(bitmapDrawable);
			}
		} else {
			if(!SdkConfig.getInstance().closeOnHome) {
				getSupportActionBar().setHomeAsUpIndicator(closeDrawable);
			}
		}

		TextView titleView = new TextView(this);
		titleView.setId(generateViewId());
		titleView.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		titleView.setTextColor( Color.parseColor(SdkConfig.getInstance().getToolbarTextColor()));
		titleView.setText(SdkConfig.getInstance().getToolbarTitle());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setMaxLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
		// -1 is RelativeLayout.TRUE; the centring rules keep the single-line, ellipsized title in
		// the middle of the toolbar.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		titleView.setLayoutParams(layoutParams);
		titleView.setGravity(Gravity.CENTER);

		toolbar.addView(titleView);

		webContainer = new FrameLayout(this);
		webContainer.setId(generateViewId());
		webContainer.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams webContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The BELOW rule keeps the web area under the toolbar; these params replace the ones set
		// just above.
		webContainerParams.addRule(RelativeLayout.BELOW, toolbar.getId());
		webContainer.setLayoutParams(webContainerParams);
		parentLayout.addView(webContainer);

		overlayLayout = new RelativeLayout(this);
		overlayLayout.setId(generateViewId());
		overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		overlayLayoutParams.addRule(RelativeLayout.BELOW, toolbar.getId());
		overlayLayout.setLayoutParams(overlayLayoutParams);
		overlayLayout.setClickable(true);
		overlayLayout.setBackgroundColor(Color.parseColor("#b0555555"));
		overlayLayout.setVisibility(View.VISIBLE);
		// Added after webContainer, so it is drawn on top of it. It also sits below the toolbar,
		// which stays usable during loading.
		parentLayout.addView(overlayLayout);

		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams progressBarParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		overlayLayout.addView(progressBar);


		return parentLayout;
	}

	/**
	 * Returns nextViewId as it was before the increment: 1000000, then 1000001, and so on. The
	 * compare-and-set runs on a fresh local counter, so it succeeds on the first pass.
	 */
	public int generateViewId() {
		final int MAX_VALUE_ID = 0x00FFFFFF;
		final AtomicInteger nextGenerated = new AtomicInteger(nextViewId);
		this.nextViewId++;
		while (true) {
			int result = nextGenerated.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			if (newValue > MAX_VALUE_ID)
				newValue = 1; // Roll over to 1, not 0.
			if (nextGenerated.compareAndSet(result, newValue))
				return result;
		}
	}

	/**
	 * Measures the device's portrait width in dp, using the height when the device is in
	 * landscape. Example: 1080 px at density 3 gives 360 dp, which is below 760, so the activity
	 * is locked to portrait. 1600 px at density 2 gives 800 dp and leaves the orientation free.
	 */
	private void lockPortraitOnSmallScreen() {
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float dpWidth  = outMetrics.widthPixels / outMetrics.density;

		if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			dpWidth = outMetrics.heightPixels / outMetrics.density;
		}

		if ((dpWidth < 760)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void loadSurvey() {
		if(surveyWebView == null) {
			surveyWebView = new SurveyWebView(this);
			surveyWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			surveyWebView.getSettings().setJavaScriptEnabled(true);
			surveyWebView.getSettings().setUseWideViewPort(true);
			surveyWebView.getSettings().setDomStorageEnabled(true);
			surveyWebView.setWebChromeClient(new SurveyChromeClient());
			surveyWebView.setWebViewClient(new SurveyWebViewClient());
			surveyWebView.getSettings().setSupportZoom(true);
			surveyWebView.loadUrl(startUrl);
		} else {
			if(surveyWebView.getProgress() >= 100) {
				overlayLayout.setVisibility(View.INVISIBLE);
			}
			checkFinishUrl();
		}
		webContainer.addView(surveyWebView);
	}

	/**
	 * Finishes the activity and then tells SdkConfig that the reward center closed.
	 */
	protected void closeRewardCenter() {
		finish();
		SdkConfig.getInstance().onRewardCenterClosed();
	}

	/**
	 * Closes only when the current page is on SdkConfig.HOST or its staging subdomain and the path
	 * contains "pulley/finish". For example, that path on any other host returns without closing.
	 * When the current URL cannot be parsed, the start URL is loaded again.
	 */
	protected void checkFinishUrl() {
		URL url = null;
		try {
			url = new URL(surveyWebView.getUrl());
		} catch (MalformedURLException e) {
		}

		if (url != null) {
			String path = url.getPath();
			String host = url.getHost();
			if (!host.equals(SdkConfig.HOST) && !host.equals("staging." + SdkConfig.HOST)) return;
			if (path.contains("pulley/finish")) {
				closeRewardCenter();
			}
		} else {
			surveyWebView.loadUrl(startUrl);
		}
	}

	@Override
	public void onBackPressed() {
		URL url = null;
		try {
			url = new URL(surveyWebView.getUrl());
		} catch (MalformedURLException e) {
		}

		if (url != null) {
			String host = url.getHost();
			if (host.equals(SdkConfig.HOST) || host.equals("staging." + SdkConfig.HOST)) {
				closeRewardCenter();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Detaching the WebView before the layout is rebuilt lets loadSurvey add it to the new
		// container.
		if(surveyWebView != null) {
			webContainer.removeView(surveyWebView);
		}
		super.onConfigurationChanged(newConfig);
		setContentView(createContentLayout());
		loadSurvey();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features are requested before any setContentView call, which Android requires.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		RelativeLayout layout = createContentLayout();

		startUrl = SdkConfig.getInstance().getRewardCenterUrl();
		// The abandoned-campaign endpoint for the current app user; the home button loads it while
		// the user is on a page outside the SDK host.
		campaignUrl = SdkConfig.getBaseUrl() + "/api/sdk/v1/appuser_abandoned_campaign?id=" + SdkConfig.getInstance().getAppUserId();
		lockPortraitOnSmallScreen();
		loadSurvey();
		setContentView(layout);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(SdkConfig.getInstance().getRefreshIconSource() != null && SdkConfig.getInstance().getRefreshIcon() != null ) {
			@SuppressWarnings("ConstantConditions")
			Bitmap bitmap = ((BitmapDrawable) SdkConfig.getInstance().getRefreshIcon()).getBitmap();
			Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapResized);
			menu.add(0, 1623333523, 0, "Refresh").setIcon(bitmapDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			menu.add(0, 1623333523, 0, "Refresh").setIcon(R.drawable.ic_action_refresh_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		// Index 0 is the refresh item, since it is the only item added. Its icon is mutated before
		// tinting so the shared resource stays untinted.
		Drawable refreshDrawable = menu.getItem(0).getIcon();
		refreshDrawable.mutate();
		refreshDrawable.setColorFilter(Color.parseColor(SdkConfig.getInstance().getToolbarTextColor()), PorterDuff.Mode.SRC_ATOP);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				// With closeOnHome set, home closes at once. Otherwise it closes on the SDK or
				// staging host, loads campaignUrl on any other parseable host, and closes when the
				// URL cannot be parsed.
				if(SdkConfig.getInstance().closeOnHome) {
					closeRewardCenter();
					return true;
				}
				URL url = null;
				try {
					url = new URL(surveyWebView.getUrl());
				} catch (MalformedURLException e) {
				}

				if (url != null) {
					String host = url.getHost();
					if (host.equals(SdkConfig.HOST) || host.equals("staging." + SdkConfig.HOST)) {
						closeRewardCenter();
						return true;
					}
					surveyWebView.loadUrl(campaignUrl);
				} else {
					closeRewardCenter();
				}

				return true;
			case 1623333523:
				// Refresh reloads the current URL. If that throws, it falls back to
				// WebView.reload().
				try {
					surveyWebView.loadUrl(surveyWebView.getUrl());

				} catch (Exception e) {
					surveyWebView.reload();
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView's history and state in the same bundle the activity saves.
		surveyWebView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		surveyWebView.restoreState(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Rewards are checked only while SdkConfig counts any as pending.
		if(SdkConfig.getInstance().getPendingRewardCount() > 0) {
			SdkConfig.getInstance().checkPendingRewards();
		}

		setElnoNoActive(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		setElnoNoActive(true);
	}

	/**
	 * commit writes synchronously, so the "elnoNoActive" flag is stored before onStart or onStop
	 * returns.
	 */
	private void setElnoNoActive(boolean flag) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("elnoNoActive", flag);
		editor.commit();
	}

	class SurveyChromeClient extends WebChromeClient {

		@Override
		public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(view);
			resultMsg.sendToTarget();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			// Acts only on full progress with a known URL: it hides the overlay and checks whether
			// the finish page was reached.
			if(newProgress >= 100 && view.getUrl() != null) {
				overlayLayout.setVisibility(View.INVISIBLE);
				checkFinishUrl();
			}
		}
	}

	class SurveyWebView extends WebView {

		public SurveyWebView(Context context) {
			super(context);
		}

		@Override
		public void goBack() {
			super.goBack();
		}
	}

	class SurveyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			overlayLayout.setVisibility(View.VISIBLE);
			// Play Store links are not followed in the view; the reward center URL is loaded in
			// their place.
			if(url.contains("https://play.google.com/store/apps/") || url.contains("market://")) {
				view.loadUrl(SdkConfig.getInstance().getRewardCenterUrl());
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
			// Both dialog buttons cancel the load, so a page with a certificate error is never
			// shown. If building or showing the dialog throws, the reward center URL is loaded
			// instead.
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(RewardCenterActivity.this); //activity reference
				builder.setMessage("Uh oh! The survey has encountered an SSL error while loading and can't be shown securely.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
				view.loadUrl(SdkConfig.getInstance().getRewardCenterUrl());
			}
		}
	}
}
