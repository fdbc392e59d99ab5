/*
 * Posts a request, its response and an offer id as a multipart form to the URL that
 * UrlBuilder.buildLogErrorUrl gives for a monetization tool, then reports whether the server
 * answered with a success status. sendStatus stores the inputs on the reporter and starts a
 * StatusTask, which snapshots them. doInBackground sends the form, reads the status field from the
 * first response line, and returns either it or an OTException in a StatusResult. onPostExecute
 * passes that result to the callback on the main thread.
 */
package com.veldavex.sdk.task;

import android.os.AsyncTask;

import com.veldavex.sdk.api.MultipartUtility;
import com.veldavex.sdk.api.parser.ResponseParser;
import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.errors.ExceptionFactory;
import com.veldavex.sdk.exception.ErrorLevel;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.enums.MonetizationToolEnum;
import com.veldavex.sdk.utils.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;

/**
 * The public fields are the task's inputs. sendStatus writes them before execute, and each task
 * takes its own copy when it is made, so a second sendStatus on the same reporter does not change
 * what an earlier task sends.
 */
public class OfferStatusReporter extends HttpRequestTask{

    public String request;
    public String response;
    public String offerId;

    /**
     * Written by sendStatus and copied by each StatusTask when it is constructed, like the public
     * fields.
     */
    private MonetizationToolEnum monetizationTool;

    public StatusTask sendStatus(MonetizationToolEnum monetizationTool, String request,String response, String offerId, StatusCallback callback) {
        this.offerId = offerId;
        this.request = request;
        this.response = response;
        this.monetizationTool = monetizationTool;
        StatusTask task = new StatusTask(callback);
        // No parameters are passed; the task copies the inputs from the outer fields.
        task.execute();
        return task;
    }

    public interface StatusCallback{
        void onSuccess();
        void onFailure(OTException error);
    }

    public class StatusTask extends AsyncTask<Void, String, StatusTask.StatusResult> {

        private StatusCallback callback;
        private final String request = OfferStatusReporter.this.request;
        private final String response = OfferStatusReporter.this.response;
        private final String offerId = OfferStatusReporter.this.offerId;
        private final MonetizationToolEnum monetizationTool = OfferStatusReporter.this.monetizationTool;

        public StatusTask(StatusCallback callback){
            this.callback = callback;
        }

        @Override
        protected StatusResult doInBackground(Void... params) {
            try {
                // The URL is built on the background thread, so an OTException from UrlBuilder
                // does not reach the caller of sendStatus. It falls into the generic handler as
                // code 1010, with its own message.
                String url = UrlBuilder.buildLogErrorUrl(monetizationTool);
                MultipartUtility multipart = new MultipartUtility(url, "UTF-8");
                multipart.addFormField("request", request);
                multipart.addFormField("response", response);
                multipart.addFormField("offer_id", offerId);
                // finish sends the form and returns the response as lines. Only the first line is
                // parsed, for its status field.
                List<String> lines = multipart.finish();
                // A null or empty line list throws an Exception that has no message.
                if(lines != null) {
                    if (lines.size() > 0) {
                        String result = new ResponseParser().getValue(lines.get(0), "status");
                        return new StatusResult(result);
                    } else {
                        throw new Exception();
                    }
                } else {
                    throw new Exception();
                }
            } catch (UnknownHostException e) {
                return new StatusResult(ExceptionFactory.create(1005, "Connection failed. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (SocketTimeoutException e) {
                return new StatusResult(ExceptionFactory.create(1006, "Connection closed due to timeout. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (JSONException e) {
                // A parse failure here is only returned as code 1007 and is not sent to
                // ErrorLogger.
                return new StatusResult(ExceptionFactory.create(1007, "The request did not succeed, unable to parse the response", ErrorLevel.ERROR));
            } catch (Exception e) {
                Logger.log(e.getMessage());
                // Any other failure keeps its own message as the error text, all under code 1010.
                // Only a null message, such as from the bare throws above, gets the default
                // wording.
                String message = e.getMessage();
                if(message == null) {
                    message = "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.";
                }
                return new StatusResult(ExceptionFactory.create(1010, message, ErrorLevel.ERROR));
            }
        }

        @Override
        protected void onPostExecute(StatusResult result) {
            if(result.getError() == null) {
                // Calling equals on the literal keeps a null status from throwing.
                if ("success".equals(result.getMessage())) {
                    callback.onSuccess();
                }
            } else {
                callback.onFailure(result.getError());
            }
        }

        class StatusResult {
            private String message;
            private OTException error;

            public StatusResult(String message) {
                this.message = message;
            }

            public StatusResult(OTException error) {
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
