/*
 * Stand-in for com.cloudant.http.HttpConnection (cloudant-http, not served by any registry): one
 * HTTP request over HttpURLConnection. Request interceptors run before it is sent and may change
 * requestProperties (the request headers).
 */
package com.cloudant.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpConnection {

    public final String requestMethod;
    public final URL url;
    public final String contentType;
    public final HashMap<String, String> requestProperties = new HashMap<>();
    public final List<HttpConnectionRequestInterceptor> requestInterceptors = new ArrayList<>();
    public String requestBody;
    public HttpURLConnection connection;

    public HttpConnection(String requestMethod, URL url, String contentType) {
        this.requestMethod = requestMethod;
        this.url = url;
        this.contentType = contentType;
    }

    public HttpConnection setRequestBody(String body) {
        this.requestBody = body;
        return this;
    }

    /**
     * Sends the request and returns the response body; a status of 400 or more throws an
     * IOException carrying the status and the error body.
     */
    public String responseAsString() throws IOException {
        // Request interceptors run once each, in list order, before the connection opens; this
        // stub runs no response interceptors and never retries a request, unlike cloudant-http's
        // HttpConnection.
        HttpConnectionInterceptorContext context = new HttpConnectionInterceptorContext(this);
        for (HttpConnectionRequestInterceptor interceptor : requestInterceptors) {
            context = interceptor.interceptRequest(context);
        }
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(requestMethod);
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        for (Map.Entry<String, String> header : requestProperties.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (requestBody != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(requestBody.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        int code = connection.getResponseCode();
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        connection.disconnect();
        String text = body.toString("UTF-8");
        if (code >= 400) {
            throw new IOException("HTTP " + code + " from " + url + ": " + text);
        }
        return text;
    }
}
