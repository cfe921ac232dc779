/*
 * Stand-in for com.cloudant.http.HttpConnectionInterceptorContext (cloudant-http, not served by any
 * registry): hands the request being built to each interceptor.
 */
package com.cloudant.http;

public class HttpConnectionInterceptorContext {

    public final HttpConnection connection;

    public HttpConnectionInterceptorContext(HttpConnection connection) {
        this.connection = connection;
    }
}
