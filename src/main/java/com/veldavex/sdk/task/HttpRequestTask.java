/*
 * Runs blocking HTTP GET requests for the loaders in this package and keeps one background task
 * that can be cancelled. fetch is static and is called from inside background tasks, while
 * cancelTask acts on the task field that a subclass assigns.
 */
package com.veldavex.sdk.task;

import android.os.AsyncTask;

import com.veldavex.sdk.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestTask {

    /**
     * The task that cancelTask stops. It stays null unless something assigns it, and cancelTask
     * then does nothing.
     */
    protected AsyncTask task;

    /** How long fetch waits to connect, and then for each read, before a SocketTimeoutException. */
    public static final int TIMEOUT_MILLIS = 10000;

    protected static String fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        conn.setRequestMethod("GET");
        StringBuffer response = new StringBuffer();
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(conn.getInputStream()))) {
            String inputLine;

            // readLine strips line terminators and the loop adds none back, so a body with the
            // lines a and b comes back as ab.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        } finally {
            conn.disconnect();
        }
        Logger.log(response.toString());
        return response.toString();
    }

    public void cancelTask() {
        // cancel(true) may interrupt the running background thread. The isCancelled check skips a
        // task that is already cancelled.
        if(task !=null && !task.isCancelled() ) {
            task.cancel(true);
        }
    }
}
