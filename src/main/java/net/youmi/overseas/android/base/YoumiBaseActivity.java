/*
 * Base activity that inflates a shared LinearLayout shell and appends the subclass's content
 * layout. onCreate then applies the PLAIN_GRAY status bar style and calls initViews and
 * loadContent in that order. Subclasses supply the layout id and both hooks, and may call
 * setStatusBarStyle again in initViews to replace the default. It also offers a no-network dialog
 * and a centered long toast.
 */
package net.youmi.overseas.android.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import net.youmi.overseas.android.R;

import app.offers.util.StatusBarTint;

import app.dialog.LoadingDialog;
import app.dialog.NetErrorDialog;

/**
 * Activity基类 <br> 1.统一状态栏样式 <br> 2.没网时统一的显示.
 */
public abstract class YoumiBaseActivity extends AppCompatActivity {

	public LoadingDialog loadingDialog;
	/**
	 * Set to this in onCreate; null before, so showNoNetworkToast needs onCreate to have run.
	 */
	public Context activityContext;


	public void showNoNetworkToast() {
		// Skips the dialog while the activity is finishing or destroyed, when it has no usable
		// window.
		if (isDestroyed() || isFinishing()) {
			return;
		}
		NetErrorDialog dialog = new NetErrorDialog(activityContext);
		dialog.tipsView.setText(dialog.context.getString(R.string.youmi_common_no_network));
		dialog.show();
	}

	public void setStatusBarStyle(int style) {
		// On API 21 and up the bar is drawn transparent with content laid out behind it. API 19
		// and 20 use the translucent flag, and lower versions get no window change.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 取消设置透明状态栏,使ContentView内容不再覆盖状态栏
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);// 需要设置这个flag contentView才能延伸到状态栏
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);// 设置状态栏颜色
			window.setStatusBarColor(Color.TRANSPARENT);// 设置状态栏颜色使其透明
		} else if (android.os.Build.VERSION.SDK_INT >= 19) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// The spacer view must be in the content view, so this only works after onCreate has
		// called setContentView.
		View statusBarView = findViewById(R.id.status_bar_view_id);
		ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
		int statusBarHeight;
		// Looks up the platform's status_bar_height dimen; when it is missing the id is 0 and the
		// spacer collapses to height 0.
		int resourceId = this.getBaseContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) { // 根据资源ID获取响应的尺寸值
			statusBarHeight = this.getBaseContext().getResources().getDimensionPixelSize(resourceId);
		} else {
			statusBarHeight = 0;
		}
		// For example, GRADIENT_BLUE gives a blue spacer of full bar height with dark icons, and
		// PLAIN_GRAY gives dark icons with height 0. GRADIENT_WHITE and unknown values keep the
		// height and change no colors.
		switch (style) {
			case StatusBarStyle.GRADIENT_WHITE:
				break;
			case StatusBarStyle.GRADIENT_BLUE:
				statusBarView.setBackgroundColor(getResources().getColor(R.color.youmi_blue_5D5FEF));
				StatusBarTint.setStatusBarDarkIcons(this);
				break;
			case StatusBarStyle.PLAIN_WHITE:
				statusBarView.setBackgroundColor(getResources().getColor(R.color.youmi_white));
				StatusBarTint.setStatusBarDarkIcons(this);
				break;
			case StatusBarStyle.PLAIN_GRAY:
				StatusBarTint.setStatusBarDarkIcons(this);
				// 此样式不占用状态栏高度
				statusBarHeight = 0;
				break;
			default:
				break;
		}
		layoutParams.height = statusBarHeight;
		statusBarView.setLayoutParams(layoutParams);
	}

	public void showToast(int resId) {
		// Builds a toast from the common_toast layout, shown long and centered.
		Toast toast = new Toast(getApplicationContext());
		View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_toast, null);
		TextView textView = layout.findViewById(R.id.textView);
		textView.setText(resId);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * For onCreate func, layout = {@code activity_youmi_base}.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		LinearLayout baseView = (LinearLayout) View.inflate(this, R.layout.activity_youmi_base, null);
		setContentView(baseView);
		// A layout id of 0 means the subclass adds no content, and only the shell is shown.
		if (this.getContentLayoutId() != 0) {
			View relativeLayout = View.inflate(this, getContentLayoutId(), null);
			// Appended after the shell's own children, filling both width and height.
			baseView.addView(relativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Applied before initViews, so a style set by a subclass there takes effect last.
		setStatusBarStyle(StatusBarStyle.PLAIN_GRAY);
		initViews();
		loadContent();
	}

	public abstract void initViews();

	public abstract int getContentLayoutId();

	public abstract void loadContent();

	/**
	 * Constants passed to setStatusBarStyle; they matter only to its switch.
	 */
	public interface StatusBarStyle {
		/**
		 * 不设置背景色
		 */
		int GRADIENT_WHITE = 2;
		/**
		 * 蓝色背景
		 */
		int GRADIENT_BLUE = 0;
		/**
		 * 白色背景
		 */
		int PLAIN_WHITE = 1;
		/**
		 * 无状态栏占位
		 */
		int PLAIN_GRAY = 3;
	}
}
