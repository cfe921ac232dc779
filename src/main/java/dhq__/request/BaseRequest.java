/*
 * Describes an HTTP-style request as url, method, body, content type, gzip flag and headers, with
 * value equality over all six.
 */
package dhq__.request;

import dhq__.store.DocumentBody;

import java.util.Map;
import java.util.Objects;

/**
 * Request description (url, method, body, content type, gzip flag, headers); two requests are equal
 * when all of these are.
 */
public class BaseRequest {
    public final String url;
    public final String method;
    public final DocumentBody body;
    public final String contentType;
    /**
     * gzip and headers can be changed after construction and are part of equals and hashCode, so a
     * request kept in a hash set or map must not have them changed afterwards.
     */
    public boolean gzip;
    public Map<String, String> headers;

    public BaseRequest(String url, String method, DocumentBody body, String contentType) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.contentType = contentType;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseRequest that = (BaseRequest) o;

        // Objects.equals treats two nulls as equal, and it uses DocumentBody's own equals to
        // compare bodies.
        return gzip == that.gzip && Objects.equals(url, that.url) && Objects.equals(method, that.method)
                && Objects.equals(body, that.body) && Objects.equals(contentType, that.contentType)
                && Objects.equals(headers, that.headers);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields equals compares, so equal requests always hash alike.
        return Objects.hash(url, method, body, contentType, gzip, headers);
    }
}
