/*
 * Static factories that produce DocumentBody values from a map or from raw bytes, plus one shared
 * empty body.
 */
package dhq__.store;

import com.cloudant.sync.internal.documentstore.BasicDocumentBody;

import java.util.Collections;
import java.util.Map;

public abstract class DocumentBodies {

    /**
     * Built from the immutable Collections.emptyMap, so every caller shares the same empty
     * instance.
     */
    public static final DocumentBody EMPTY = new BasicDocumentBody(Collections.emptyMap());

    /**
     * Both factories wrap their input in BasicDocumentBody.
     */
    public static DocumentBody fromMap(Map map) {
        return new BasicDocumentBody(map);
    }

    public static DocumentBody fromBytes(byte[] bytes) {
        return new BasicDocumentBody(bytes);
    }
}
