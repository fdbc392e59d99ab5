/*
 * Shows a web page in the base shell. initViews switches to the PLAIN_WHITE bar, binds the views,
 * configures the WebView and attaches the progress and navigation clients. loadContent then loads
 * the "url" extra and shows the "title" extra. Back steps through page history first, and the
 * lifecycle methods pause, resume and tear down the WebView.
 */
package net.youmi.overseas.android.base;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import offerwall.ProgressChromeClient;
import offerwall.NavigationClient;

import net.youmi.overseas.android.R;

/**
 * 通用的WebView Activity.
 *
 */
public class YoumiWebActivity extends YoumiBaseActivity {

	public WebView webView;
	public ProgressBar progressBar;
	public TextView titleView;

	@Override
	public void initViews() {
		// Overrides the PLAIN_GRAY default that the base onCreate applied just before.
		setStatusBarStyle(StatusBarStyle.PLAIN_WHITE);
		webView = findViewById(R.id.webView);
		progressBar = findViewById(R.id.progressBar);
		titleView = findViewById(R.id.tv_title);
		findViewById(R.id.fl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YoumiWebActivity.this.finish();
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Lets an https page load some http resources.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		webView.setWebChromeClient(new ProgressChromeClient(this));
		webView.setWebViewClient(new NavigationClient(this));
	}

	@Override
	public void onBackPressed() {
		boolean handle = true;
		// Back goes to the previous page while one exists; only then does it close the activity.
		if (webView.canGoBack()) {
			Log.d("acmeOffersWall", "WebView goBack()");
			webView.goBack();
			handle = false;
		}
		if (handle) {
			super.onBackPressed();
		}
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_youmi_web;
	}

	@Override
	public void loadContent() {
		String url = getIntent().getStringExtra("url");
		// With no url extra nothing loads, but the title is still set, and a null title shows as
		// empty.
		if (url != null) {
			webView.loadUrl(url);
		}
		titleView.setText(getIntent().getStringExtra("title"));
	}

	@Override
	public void onDestroy() {
		// The page is blanked, its history cleared and the view detached from its parent before
		// destroy().
		webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		webView.clearHistory();
		ViewGroup parent = (ViewGroup) webView.getParent();
		parent.removeView(webView);
		webView.destroy();
		webView = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		webView.onPause();
		// pauseTimers pauses JavaScript timers for every WebView in the process, and onResume
		// restarts them.
		webView.pauseTimers();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
	}
}
