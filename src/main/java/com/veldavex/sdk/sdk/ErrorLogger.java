/*
 * An eagerly built singleton. logError posts the request and response text as two multipart form
 * fields to the URL that UrlBuilder builds for the given tool.
 */
package com.veldavex.sdk.sdk;

import com.veldavex.sdk.api.MultipartUtility;
import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.model.enums.MonetizationToolEnum;
import com.veldavex.sdk.utils.Logger;

/**
 * Reports a request whose response could not be read to the server's error log, off the caller's
 * thread.
 */
public class ErrorLogger {
    private static final ErrorLogger instance = new ErrorLogger();

    public static ErrorLogger getInstance() {
        return instance;
    }

    public void logError(final MonetizationToolEnum tool, final String request, final String response) {
        // Each call starts its own thread and returns at once, so the caller gets no result. Any
        // failure, such as no network, only becomes a debug line through Logger.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MultipartUtility multipart = new MultipartUtility(UrlBuilder.buildLogErrorUrl(tool), "UTF-8");
                    multipart.addFormField("request", request);
                    multipart.addFormField("response", response);
                    multipart.finish();
                } catch (Exception e) {
                    Logger.log(e.getMessage());
                }
            }
        }).start();
    }
}
