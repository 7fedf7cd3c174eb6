/*
 * Sends one POST with String.valueOf(params) as UTF-8 JSON text, using 10-second connect and read
 * timeouts and an optional SSL socket factory, and returns the response body as a string. Status
 * 500 and above raises ServiceUnavailableException, and 300 to 499 raises IOException. The
 * connection is disconnected on every path, including thrown ones.
 */
package com.dravorio.sdk.analyze.pzdatacollector.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Posts the data's text as JSON and returns the answer's body.
 */
public class HttpService implements RemoteService {

    @Override
    public String performRequest(String endpointUrl, Object params, SSLSocketFactory socketFactory)
            throws ServiceUnavailableException, IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpointUrl).openConnection();
        try {
            // The factory applies only to HTTPS connections; a null factory or a plain HTTP URL
            // keeps the platform default.
            if (socketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
            }
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(String.valueOf(params).getBytes(StandardCharsets.UTF_8));
            }
            // Reading the status after the body is written completes the request. For example, a
            // 503 becomes ServiceUnavailableException, a 404 becomes an IOException, and any 2xx
            // falls through to reading the body.
            int code = connection.getResponseCode();
            if (code >= 500) {
                throw new ServiceUnavailableException("Service unavailable, status=" + code);
            }
            if (code >= 300) {
                throw new IOException("Upload refused, status=" + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Copies 4096-byte chunks until read reports end of stream.
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }
}
