/*
 * Requests the URL that UrlBuilder.buildRegisterImpressionUrl derives from a given URL and tool,
 * in the background, and reports either the body or a failure through a callback. load builds the
 * URL and starts a ResponseTask. loadSilently does the same with callbacks that ignore both
 * outcomes. The task never throws: every failure becomes the string error, which onPostExecute
 * uses to choose onError.
 */
package com.veldavex.sdk.task;

import android.os.AsyncTask;

import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.enums.MonetizationToolEnum;
import com.veldavex.sdk.sdk.ErrorLogger;
import com.veldavex.sdk.utils.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class ResponseLoader {

    private MonetizationToolEnum monetizationTool;

    public ResponseTask load(ResponseCallback callback, String url, MonetizationToolEnum monetizationTool) throws OTException {
        // Built before the field is set, so an OTException here leaves the previous tool in place
        // and starts no task.
        String fetchUrl = UrlBuilder.buildRegisterImpressionUrl(url, monetizationTool);
        this.monetizationTool = monetizationTool;
        ResponseTask task = new ResponseTask(callback);
        task.execute(fetchUrl);
        return task;
    }

    public void loadSilently(String url, MonetizationToolEnum monetizationTool) {
        this.monetizationTool = monetizationTool;
        // An OTException from URL building is only printed, so callers of loadSilently never see a
        // failure.
        try {
            load(new ResponseCallback() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onError(String response) {

                }
            }, url, monetizationTool);
        } catch (OTException e) {
            e.printStackTrace();
        }
    }

    public interface ResponseCallback {
        void onSuccess(String response);
        void onError(String response);
    }

    class ResponseTask extends AsyncTask<String, String, String> {

        private ResponseCallback callback;
        private String response;
        private String url;

        ResponseTask(ResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... urls) {

            try {
                url = urls[0];
                // fetch is reachable without extending HttpRequestTask because protected members
                // are visible within the same package. The body is kept in the field as it is
                // returned, and stays null when fetch throws.
                return response = HttpRequestTask.fetch(url);

            } catch (UnknownHostException | SocketTimeoutException e) {
                return "error";
            }  catch (JSONException e) {
                // Report the unparseable response together with its request
                ErrorLogger.getInstance().logError(monetizationTool, url, response);
                return "error";
            } catch (OTException e) {
                return "error";
            } catch (Exception e) {
                Logger.log(e.getMessage());
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // result is never null, because every path of doInBackground returns a string, so
            // calling equals on it cannot throw.
            if(!result.equals("error")) {
                callback.onSuccess(result);
            } else {
                callback.onError(result);
            }

        }
    }
}
