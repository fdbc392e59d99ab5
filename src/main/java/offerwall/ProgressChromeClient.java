/*
 * Mirrors WebView load progress on the hosting activity's progress bar and hides the bar once
 * loading completes.
 */
package offerwall;

import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import net.youmi.overseas.android.base.YoumiWebActivity;

public class ProgressChromeClient extends WebChromeClient {

    public final YoumiWebActivity activity;
    public ProgressChromeClient(YoumiWebActivity activity){
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {

        // Any value below 100 shows the bar again, so a new load after completion makes it
        // visible.
        if(newProgress == 100){
            activity.progressBar.setVisibility(View.GONE);
        }else{
            activity.progressBar.setVisibility(View.VISIBLE);

            // The animated setProgress overload needs API 24 (N), so older devices set the value
            // without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                activity.progressBar.setProgress(newProgress,true);
            } else {
                activity.progressBar.setProgress(newProgress);
            }
        }


    }
}
