/*
 * Builds a multipart/form-data POST as it goes. The constructor configures the connection, and the
 * first added part opens the output stream; from then on, text goes through a PrintWriter over
 * that stream while image bytes go to the stream directly. Each form field is also recorded in a
 * query builder that getQueryString reads. finish writes the closing boundary, checks for a 200
 * status and reads the body line by line.
 */
package com.veldavex.sdk.api;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.veldavex.sdk.task.HttpRequestTask;

/**
 * A multipart/form-data POST: fields and JPEG images are written as they are added, finish()
 * sends the request and gives back the response lines.
 */
public class MultipartUtility {
    private static final String LINE = "\r\n";

    /**
     * The boundary is fixed per instance and is used both in the Content-Type header and between
     * the parts.
     */
    private final String boundary = "----VeldaVex" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection connection;
    private OutputStream output;
    private PrintWriter writer;
    private final Uri.Builder query = new Uri.Builder();

    /**
     * Only configures the connection; nothing is sent until the first part opens the output
     * stream.
     */
    public MultipartUtility(String requestUrl, String charset) throws IOException {
        this.charset = charset;
        // Both timeouts come from HttpRequestTask.TIMEOUT_MILLIS.
        connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        connection.setConnectTimeout(HttpRequestTask.TIMEOUT_MILLIS);
        connection.setReadTimeout(HttpRequestTask.TIMEOUT_MILLIS);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    /** Headers must be added before the first part. */
    public void addHeaderField(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    /**
     * Opening the output stream connects the HttpURLConnection, and request properties cannot be
     * set after that, which is why headers must come first.
     */
    private PrintWriter writer() throws IOException {
        if (writer == null) {
            output = connection.getOutputStream();
            writer = new PrintWriter(new OutputStreamWriter(output, charset), true);
        }
        return writer;
    }

    public void addFormField(String name, String value) throws IOException {
        // The field also goes into the query builder, so getQueryString repeats every form field
        // sent so far.
        query.appendQueryParameter(name, value);
        // The part is the boundary line, a disposition naming the field, a text/plain type in the
        // request charset, a blank line and the value. A null value is written as an empty string.
        writer().append("--").append(boundary).append(LINE)
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE)
                .append("Content-Type: text/plain; charset=").append(charset).append(LINE)
                .append(LINE).append(value == null ? "" : value).append(LINE).flush();
    }

    public void addFilePart(String fieldName, String fileName, Bitmap bitmap) throws IOException {
        // The whole image is compressed to JPEG at quality 90 in memory before any of its bytes
        // are sent.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The part headers are flushed through the writer first so that they reach the stream
        // before the raw image bytes.
        writer().append("--").append(boundary).append(LINE)
                .append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE)
                .append("Content-Type: image/jpeg").append(LINE)
                .append(LINE).flush();
        // The bytes go to the stream directly, not through the character writer, so they are not
        // re-encoded.
        output.write(jpeg.toByteArray());
        output.flush();
        // The line break after the image ends the part before the next boundary.
        writer.append(LINE).flush();
    }

    /** The form fields added so far, as a query string ("?name=value&..."). */
    public String getQueryString() {
        return query.build().toString();
    }

    /** Sends the request; a status other than 200 throws. */
    public List<String> finish() throws IOException {
        // The final boundary ends in "--". Closing the writer also closes the output stream, so no
        // part can be added after this.
        writer().append("--").append(boundary).append("--").append(LINE).close();
        // The request is sent and the status is awaited here.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server returned status " + status);
        }
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
        // Each line is added without its line terminator.
        for (String line; (line = reader.readLine()) != null; ) {
            lines.add(line);
        }
        reader.close();
        connection.disconnect();
        return lines;
    }
}
