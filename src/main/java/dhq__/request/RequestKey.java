/*
 * Request key that extends BaseRequest with a DocumentStore payload, so two keys are equal only
 * when the base request and the payload both match.
 */
package dhq__.request;

import java.util.Map;
import java.util.logging.Logger;

import dhq__.store.DocumentBody;
import dhq__.store.DocumentStore;

public class RequestKey extends BaseRequest {
    public static final Logger logger = Logger.getLogger(RequestKey.class.getCanonicalName());
    public DocumentStore payload;

    public RequestKey(String url, String method, boolean gzip, Map<String,String> headers, DocumentBody body, DocumentStore payload) {
        // The base request is created with null as its fourth argument; gzip and headers are
        // applied through setters afterwards.
        super(url, method, body, null);
        super.setGzip(gzip);
        super.setHeaders(headers);
        this.payload = payload;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RequestKey that = (RequestKey) o;

        // Payload comparison is null-tolerant: two null payloads match, and a null and a non-null
        // one never do.
        return payload != null ? payload.equals(that.payload) : that.payload == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes in the payload hash with the usual 31 multiplier, using 0 for null so hashCode
        // stays consistent with equals.
        result = 31 * result + (payload != null ? payload.hashCode() : 0);
        return result;
    }
}
