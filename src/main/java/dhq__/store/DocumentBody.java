/*
 * Contract for document content, readable as raw bytes or as a map.
 */
package dhq__.store;

import java.util.Map;

public interface DocumentBody {

    byte[] getBytes();

    Map asMap();
}
