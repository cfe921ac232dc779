/*
 * Request interceptor that adds one fixed header to each outgoing HTTP request, by default an
 * Authorization header carrying the value given at construction.
 */
package app.cloudant.sync;

import com.cloudant.http.HttpConnectionInterceptorContext;
import com.cloudant.http.HttpConnectionRequestInterceptor;

public class AuthHeaderInterceptor implements HttpConnectionRequestInterceptor {
    public final String headerValue;
    public final String headerName;

    public AuthHeaderInterceptor(String headerValue) {
        this(headerValue, "Authorization");
    }

    public AuthHeaderInterceptor(String headerValue, String headerName) {
        this.headerValue = headerValue;
        this.headerName = headerName;
    }

    @Override
    public HttpConnectionInterceptorContext interceptRequest(HttpConnectionInterceptorContext request) {
            // Writes the same name and value on each call, then hands back the same context
            // object.
            request.connection.requestProperties.put(headerName, headerValue);

        return request;
    }
}
