/*
 * Stand-in for com.cloudant.http.HttpConnectionRequestInterceptor (cloudant-http, used by Cloudant
 * Sync Android, not served by any registry): may change a request before it is sent.
 */
package com.cloudant.http;

public interface HttpConnectionRequestInterceptor {

    HttpConnectionInterceptorContext interceptRequest(HttpConnectionInterceptorContext context);
}
