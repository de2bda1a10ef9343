/*
 * Turns the Bundle into a URL-encoded form. The form is appended to the URL unless the method is
 * POST, in which case it becomes the request body. read then takes the whole response into memory
 * and turns a status of 400 or more into IOException. Every connection is disconnected in a
 * finally block, on failure too.
 */
package mobi.talbevik.swipepad.android.widget;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's HTTP helper: a request with form parameters, which go into the query of a GET and
 * the body of a POST, and a download. Failures, an error status among them, throw IOException.
 */
public final class NetworkHelper {

    public static String request(String url, String method, Bundle params) throws IOException {
        String form = encode(params);
        boolean post = "POST".equals(method);
        if (!post && form.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            if (post) {
                // Must be set before getOutputStream, which is how the body is sent.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // The response is decoded as UTF-8 whatever charset the server declares.
            return new String(read(connection), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return read(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request if it has not been sent yet. Checking the status
        // before getInputStream gives an error that names the status and the URL.
        int status = connection.getResponseCode();
        if (status >= 400) {
            throw new IOException("HTTP " + status + " from " + connection.getURL());
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0;) {
                data.write(buffer, 0, n);
            }
            return data.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String encode(Bundle params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            // Each key and value is UTF-8 URL-encoded. Values go through String.valueOf, so a null
            // value is sent as "null". Pairs follow the order of the Bundle's key set.
            for (String key : params.keySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
        }
        return form.toString();
    }
}
