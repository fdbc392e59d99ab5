/*
 * Fetches the offer-wall list in the background and delivers its message, count and offers to a
 * callback on the main thread. loadOffers always labels the request SDK_WALL, builds the offers
 * URL, starts an OfferListTask and returns it. The task parses the one response three times, once
 * per value, and maps each failure type to an OTException carried in an OfferListResult.
 * onPostExecute then calls onSuccess or onFailure.
 */
package com.veldavex.sdk.task;

import android.os.AsyncTask;

import com.veldavex.sdk.api.parser.OfferListParser;
import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.errors.ExceptionFactory;
import com.veldavex.sdk.exception.ErrorLevel;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.model.enums.MonetizationToolEnum;
import com.veldavex.sdk.sdk.ErrorLogger;
import com.veldavex.sdk.utils.Logger;

import java.net.UnknownServiceException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

public class OfferListLoader extends HttpRequestTask{

    private MonetizationToolEnum monetizationTool;

    /**
     * The task is returned but not stored in the inherited task field, so cancelTask on this
     * loader does not stop it. A caller that needs to cancel it must keep the returned task.
     */
    public OfferListTask loadOffers(OfferListCallback callback) throws OTException {
        monetizationTool = MonetizationToolEnum.SDK_WALL;
        // An OTException from UrlBuilder propagates to the caller, and no task is started.
        String url = UrlBuilder.buildOffersUrl(false);
        OfferListTask task = new OfferListTask(callback);
        task.execute(url);
        return task;
    }

    public interface OfferListCallback {
        void onSuccess(String message, int count, ArrayList<Offer> offers);
        void onFailure(OTException error);
    }

    public class OfferListTask extends AsyncTask<String, String,OfferListTask.OfferListResult> {

        private OfferListCallback callback;
        private String response;
        private String url;

        OfferListTask(OfferListCallback callback) {
            this.callback = callback;
        }

        @Override
        protected OfferListResult doInBackground(String... requests) {

            try {
                String request = requests[0];
                // Stored on the task before fetching so the JSONException handler, which reads the
                // fields, can log the URL and body. The body stays null when fetch itself fails.
                url = request;
                String response = HttpRequestTask.fetch(request);
                this.response = response;
                OfferListParser parser = new OfferListParser();

                // Offers are parsed first, so a response whose offers cannot be parsed fails
                // before the message or count is read.
                ArrayList<Offer> offers = parser.parseOffers(response);
                String message = parser.parseMessage(response);
                int count = parser.parseCount(response);

                return new OfferListResult(message, count, offers);
            } catch (UnknownHostException e) {
                return new OfferListResult(ExceptionFactory.create(1005, "Connection failed. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (SocketTimeoutException e) {
                return new OfferListResult(ExceptionFactory.create(1006, "Connection closed due to timeout. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (JSONException e) {
                ErrorLogger.getInstance().logError(monetizationTool, url, response);
                // Logs the SDK_WALL tool, URL and raw body before returning. Only this loader
                // words its parse error as having no offers.
                return new OfferListResult(ExceptionFactory.create(1007, "Sorry, there are no offers for your location at the moment, try again later", ErrorLevel.ERROR));
            } catch (OTException e) {
                // An OTException raised inside the try is passed on unchanged instead of being
                // replaced by the generic code 1000.
                return new OfferListResult(e);
            } catch (UnknownServiceException e) {
                // What the platform throws when its network security policy refuses cleartext.
                Logger.log(e.getMessage());
                return new OfferListResult(ExceptionFactory.create(1008, "Cleartext HTTP traffic not permitted. Please allow cleartext traffic.", ErrorLevel.CRITICAL));
            } catch (Exception e) {
                Logger.log(e.getMessage());
                return new OfferListResult(ExceptionFactory.create(1000, "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.", ErrorLevel.ERROR));
            }
        }

        @Override
        protected void onPostExecute(OfferListResult result) {
            if(result.getError() == null) {
                callback.onSuccess(result.getMessage(), result.getCount(), result.getOffers());
            } else {
                callback.onFailure(result.getError());
            }
        }

        class OfferListResult {
            private String message;
            private ArrayList<Offer> offers;
            private OTException error;
            /**
             * Defaults to 0 in an error result, where message and offers stay null, so check
             * getError before reading these.
             */
            private int count;

            public OfferListResult(String message, int count, ArrayList<Offer> offers) {
                this.message = message;
                this.count = count;
                this.offers = offers;
            }

            public OfferListResult(OTException error) {
                this.error = error;
            }

            public String getMessage() {
                return message;
            }

            public OTException getError() {
                return error;
            }

            public ArrayList<Offer> getOffers() {
                return offers;
            }

            public int getCount() {
                return count;
            }
        }
    }
}
