/*
 * Loads a user's offer title and click records in the background and hands them to a callback on
 * the main thread. loadDetails cancels any earlier load, builds the user-info URL and starts an
 * OfferDetailsTask. The task fetches once, parses both values from the same response, and wraps
 * either them or an OTException in an OfferDetailsResult; onPostExecute turns that result into one
 * callback call. The monetization tool lives on the loader, not the task, and is read only when a
 * response fails to parse.
 */
package com.veldavex.sdk.task;

import android.os.AsyncTask;

import com.veldavex.sdk.api.parser.UserInfoParser;
import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.errors.ExceptionFactory;
import com.veldavex.sdk.exception.ErrorLevel;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.ClickRecord;
import com.veldavex.sdk.model.enums.MonetizationToolEnum;
import com.veldavex.sdk.sdk.ErrorLogger;
import com.veldavex.sdk.utils.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

public class OfferDetailsLoader extends HttpRequestTask {

    /**
     * Read by the task's parse-failure handler. Each loadDetails call overwrites it.
     */
    private MonetizationToolEnum monetizationTool;

    public void loadDetails(OfferDetailsCallback callback, String applicationId, String secretKey, String userId, MonetizationToolEnum monetizationTool) throws OTException {
        // Cancelling first keeps a load that a newer one replaced from delivering its result,
        // because AsyncTask skips onPostExecute for a cancelled task.
        cancelTask();
        this.monetizationTool = monetizationTool;
        // UrlBuilder may throw OTException here, before any task is created, so the earlier task
        // stays cancelled and no callback runs.
        String fetchUrl = UrlBuilder.buildUserInfoUrl(applicationId, secretKey, userId);
        task = new OfferDetailsTask(callback);
        ((OfferDetailsTask) task).execute(fetchUrl);
    }

    public interface OfferDetailsCallback {
        void onSuccess(String offerTitle, ArrayList<ClickRecord> records);
        void onFailure(OTException error);
    }

    public class OfferDetailsTask extends AsyncTask<String, String, OfferDetailsTask.OfferDetailsResult> {

        private OfferDetailsCallback callback;
        private String url;
        private String response;

        public OfferDetailsTask(OfferDetailsCallback callback) {
            this.callback = callback;
        }

        @Override
        protected OfferDetailsResult doInBackground(String... urls) {

            try {
                String url = urls[0];
                // Saved on the task so the JSONException handler, which sees these fields and not
                // the try block's locals, can report them. If fetch throws, response stays null.
                this.url = url;
                String response = HttpRequestTask.fetch(url);
                this.response = response;

                UserInfoParser parser = new UserInfoParser();

                String title = parser.parseTitle(response);
                ArrayList<ClickRecord> details = parser.parseClickRecords(response);

                return new OfferDetailsResult(title, details);
            } catch (UnknownHostException e) {
                // Network failures get their own codes and are not logged: 1005 for an unresolved
                // host, 1006 for a timeout. Other failures give 1000.
                return new OfferDetailsResult(ExceptionFactory.create(1005, "Connection failed. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (SocketTimeoutException e) {
                return new OfferDetailsResult(ExceptionFactory.create(1006, "Connection closed due to timeout. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (JSONException e) {
                // Reports the request URL and the raw body under the loader's tool, then returns
                // the parse error.
                ErrorLogger.getInstance().logError(monetizationTool, url, response);
                return new OfferDetailsResult(ExceptionFactory.create(1007, "The request did not succeed, unable to parse the response", ErrorLevel.ERROR));
            } catch (Exception e) {
                Logger.log(e.getMessage());
                return new OfferDetailsResult(ExceptionFactory.create(1000, "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.", ErrorLevel.ERROR));
            }
        }

        @Override
        protected void onPostExecute(OfferDetailsResult result) {

            // A null error marks a result from the success constructor. The error constructor
            // leaves title and details null.
            if(result.getError() == null) {
                callback.onSuccess(result.getTitle(), result.getDetails());
            } else {
                callback.onFailure(result.getError());
            }
        }

        public class OfferDetailsResult {
            private String title;
            private ArrayList<ClickRecord> details;
            private OTException error;

            public OfferDetailsResult(String title, ArrayList<ClickRecord> details) {
                this.title = title;
                this.details = details;
            }

            public OfferDetailsResult(OTException error) {
                this.error = error;
            }

            public String getTitle() {
                return title;
            }

            public OTException getError() {
                return error;
            }

            public ArrayList<ClickRecord> getDetails() {
                return details;
            }
        }
    }
}
