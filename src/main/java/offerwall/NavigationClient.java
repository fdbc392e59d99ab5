/*
 * Logs page loads in the offer-wall WebView and reroutes navigation. Store and app links go to an
 * external opener. URLs whose path ends in .apk start a download. Every other URL loads back into
 * the same WebView. A successful hand-off or download finishes the hosting activity.
 */
package offerwall;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.youmi.overseas.android.base.YoumiWebActivity;
import net.youmi.overseas.android.utils.DownloadUtils;

import app.offers.util.OfferLinkOpener;

public class NavigationClient extends WebViewClient {

    private static final String TAG = "youmiOffersWall";

    public final YoumiWebActivity activity;
    public NavigationClient(YoumiWebActivity activity){

        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        Log.d(TAG, "WebView onPageFinished: " + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        Log.d(TAG, "WebView onPageStarted: " + url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Log.d(TAG, "WebView shouldOverrideUrlLoading: " + url);

        try {

            // Store links are matched by prefix. If the opener handles one, the activity closes.
            // Otherwise the default WebViewClient decision is returned.
            if(url.startsWith("market://details?") ||
                    url.startsWith("https://play.google.com/store/apps/details?") ||
                    url.startsWith("android-app://") ||
                    url.startsWith("intent://")){

                if(OfferLinkOpener.openUrl(activity.activityContext, url)){
                    activity.finish();
                }else{
                    return super.shouldOverrideUrlLoading(webView, url);
                }
                return true;
            }

            boolean isLoadAppFile = false;
            int apkIdx = url.lastIndexOf("?");

            String apkUrl;
            if(apkIdx != -1){
                apkIdx = url.lastIndexOf("?");
                apkUrl = url.substring(0, apkIdx);
            }else{
                apkUrl = url;
            }

            if(apkUrl.toLowerCase().endsWith(".apk")){

                try {
                    isLoadAppFile = DownloadUtils.startApkDownload(activity.activityContext, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(isLoadAppFile){
                    activity.finish();
                }
            }
            // The URL is loaded here even after a download starts. Returning true stops the
            // WebView from loading it a second time, and an exception also just returns true.
            activity.webView.loadUrl(url);
        } catch (Exception e) {
            return true;
        }
        return true;
    }
}
