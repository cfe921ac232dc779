package dhq__.store;

import app.util.EmptyBody;
import dhq__.request.DefaultDocumentBody;

import java.util.Map;

public abstract class DocumentBodies {

    /**
     * Shared empty body, reused instead of building new empty instances.
     */
    public static final DocumentBody EMPTY = new DefaultDocumentBody(EmptyBody.empty());

    /**
     * Both factories wrap their input in DefaultDocumentBody.
     */
    public static DocumentBody fromMap(Map map) {
        return new DefaultDocumentBody(map);
    }

    public static DocumentBody fromBytes(byte[] bytes) {
        return new DefaultDocumentBody(bytes);
    }
}
