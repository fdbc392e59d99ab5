/*
 * Sends a support request as a multipart upload in the background: the form fields from a
 * SupportFormData plus any images it points to. The outcome goes to a callback on the main thread.
 * send starts a SupportRequestTask with the form and returns it without storing it, so cancelTask
 * on the sender does not reach it. doInBackground builds the request, loads and shrinks the
 * images, sends it, and parses the first response line as JSON. Failures become an OTException in
 * a SupportResult, which onPostExecute routes to onFailure.
 */
package com.veldavex.sdk.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.veldavex.sdk.api.MultipartUtility;
import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.errors.ExceptionFactory;
import com.veldavex.sdk.exception.ErrorLevel;
import com.veldavex.sdk.exception.OTException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldavex.sdk.model.SupportFormData;
import com.veldavex.sdk.model.enums.MonetizationToolEnum;
import com.veldavex.sdk.sdk.ErrorLogger;
import com.veldavex.sdk.utils.BitmapUtils;
import com.veldavex.sdk.utils.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportRequestSender extends HttpRequestTask {

    public SupportRequestTask send(SupportFormData supportFormData, SupportCallback callback) {
        SupportRequestTask task = new SupportRequestTask(callback);
        task.execute(supportFormData);
        return task;
    }

    public interface SupportCallback{
        void onSuccess(String title);
        void onFailure(OTException error);
    }

    public class SupportRequestTask extends AsyncTask<SupportFormData, String, SupportRequestTask.SupportResult> {

        private SupportCallback callback;
        private String response;
        private String url;

        public SupportRequestTask(SupportCallback callback){
            this.callback = callback;
        }

        @Override
        protected SupportResult doInBackground(SupportFormData... forms) {
            try {
                SupportFormData data = forms[0];
                // Built inside the try, so an OTException from UrlBuilder ends as the generic code
                // 1000.
                url = UrlBuilder.buildMissingUrl();
                MultipartUtility multipart = new MultipartUtility(url, "UTF-8");
                multipart.addHeaderField("User-Agent", "VeldaVexAndroidSdk");

                multipart.addFormField("wU", data.getUserId());
                multipart.addFormField("app_id", data.getAppId());
                multipart.addFormField("offer_id", Long.toString(data.getOfferId()));
                multipart.addFormField("username", data.getUsername());
                multipart.addFormField("email", data.getEmail());
                multipart.addFormField("description", data.getDescription());
                // Only the url variable changes. It gains the form fields as a query string, and
                // the parse-failure handler logs it. The MultipartUtility already holds the
                // earlier string, so the request target stays the same.
                url += multipart.getQueryString();
                // A null path list throws at paths.size() and ends as code 1000.
                ArrayList<String> paths = data.getImagePaths();
                for (int i=0; i<paths.size(); i++) {
                    String path = paths.get(i);
                    // loadImageSync blocks this background thread while the image loads. A null
                    // bitmap is skipped without any error.
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(path);
                    if(bitmap != null) {
                        // Downscale large images before upload
                        if (bitmap.getHeight() > 1200 || bitmap.getWidth() > 1200) {
                            bitmap = BitmapUtils.scaleToMaxSize(1200, bitmap);
                        }
                        // The part name keeps the image's index in the path list even when earlier
                        // images were skipped. For example, if image 0 fails to load, the first
                        // part sent is photo_file+1.
                        multipart.addFilePart("photo_files[]", "photo_file+" + i, bitmap);
                    }
                }
                // finish sends the request and returns the response lines. A null list ends as
                // code 1000.
                List<String> lines = multipart.finish();
                if(lines != null) {
                    if (lines.size() >= 0) {
                        // Stored before parsing so the JSONException handler can log the unparsed
                        // body together with the query-string URL.
                        response = lines.get(0);
                        JSONObject object = new JSONObject(lines.get(0));
                        String error = object.optString("error_desc");
                        if(!TextUtils.isEmpty(error)) {
                            return new SupportResult(error);
                        } else {
                            throw new Exception();
                        }
                    } else {
                        throw new Exception();
                    }
                } else {
                    throw new Exception();
                }
            } catch (UnknownHostException e) {
                return new SupportResult(ExceptionFactory.create(1005, "Connection failed. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (SocketTimeoutException e) {
                return new SupportResult(ExceptionFactory.create(1006, "Connection closed due to timeout. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (JSONException e) {
                // Parse failures are reported under the REWARDED_VIDEO tool, because this sender
                // is given no tool.
                ErrorLogger.getInstance().logError(MonetizationToolEnum.REWARDED_VIDEO, url, response);
                return new SupportResult(ExceptionFactory.create(1007, "The request did not succeed, unable to parse the response", ErrorLevel.ERROR));
            } catch (Exception e) {
                Logger.log(e.getMessage());
                return new SupportResult(ExceptionFactory.create(1000, "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.", ErrorLevel.ERROR));
            }
        }

        @Override
        protected void onPostExecute(SupportResult result) {

            if(result.getError() == null) {
                callback.onSuccess(result.getMessage());
            } else {
                callback.onFailure(result.getError());
            }
        }

        class SupportResult {
            private String message;
            private OTException error;

            public SupportResult(String message) {
                this.message = message;
            }

            public SupportResult(OTException error) {
                this.error = error;
            }

            public OTException getError() {
                return error;
            }

            public String getMessage() {
                return message;
            }
        }
    }
}
