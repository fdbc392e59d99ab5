/*
 * Sends one JSON POST over HttpURLConnection on the calling thread and wraps the outcome. Every
 * failure becomes a response instead of an exception, so callers only check isSuccess and read
 * getData.
 */
package com.kochava.core.network.internal;

import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.json.internal.JsonValue;
import com.kochava.core.json.internal.JsonValueFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The answer to one request: whether it succeeded, and the JSON object it brought back.
 */
@AnyThread
public final class ApiResponse
{
    private final boolean success;
    @NonNull private final JsonObject data;

    private ApiResponse(final boolean success, @NonNull final JsonObject data)
    {
        this.success = success;
        this.data = data;
    }

    /**
     * Posts the body as JSON. Success means a 2xx answer; a failed connection, another status or
     * an invalid url is a failure with empty data.
     */
    @NonNull
    @WorkerThread
    public static ApiResponse post(@NonNull final Uri url, @NonNull final JsonObject body)
    {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            // Connecting and reading each wait at most ten seconds; running out throws and ends in
            // the failure branch.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body.toString().getBytes("UTF-8"));
            }
            final int status = connection.getResponseCode();
            final boolean ok = status >= 200 && status < 300;
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A non-2xx answer reads the error stream, so a failure can still carry the server's
            // JSON body, such as an error object on a 404.
            try (InputStream input = ok ? connection.getInputStream() : connection.getErrorStream()) {
                final byte[] buffer = new byte[4096];
                // The error stream can be null when the server sent no body; the null check then
                // leaves bytes empty.
                for (int read; input != null && (read = input.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, read);
                }
            }
            // An empty or non-object body, as with a 204 answer, parses to an empty object while
            // success stays true.
            return new ApiResponse(ok, JsonParser.parse(bytes.toString("UTF-8")));
        } catch (final Exception e) {
            // Covers a malformed url, a non-HTTP scheme that fails the cast, timeouts and other
            // I/O errors.
            return new ApiResponse(false, JsonParser.build());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public boolean isSuccess()
    {
        return success;
    }

    @NonNull
    public JsonValue getData()
    {
        return JsonValueFactory.fromJsonObject(data);
    }
}
