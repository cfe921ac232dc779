/*
 * Reads a value out of a document body by a dot-separated path, stepping through nested maps one
 * key at a time, and lets revision lookups treat "_id" and "_rev" as fields beside the body's own.
 */
package app.document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import dhq__.store.DocumentBody;
import dhq__.store.Revision;

public abstract class FieldExtractor {

    public static final Logger logger = Logger.getLogger(FieldExtractor.class.getName());

    public static Object extractField(String key, DocumentBody body) {
        List<String> keys = key.contains(".") ? new ArrayList<>(Arrays.asList(key.split("\\."))) : new ArrayList<>(Arrays.asList(key));
        // The last segment is the key read from the innermost map, and the segments before it name
        // the maps to descend through. So "a.b.c" walks into "a", then "b", and returns the "c"
        // entry; a key with no dot leaves the path empty and reads the top level.
        String lastKey = keys.remove(keys.size() - 1);
        Map<String, Object> map = body.asMap();

        for (String nextKey : keys) {
            if (map.containsKey(nextKey)) {
                if (map.get(nextKey) != null && map.get(nextKey) instanceof Map) {
                    map = (Map) map.get(nextKey);
                } else {
                    String warning = String.format("Could not extract field %s from document.", key);
                    logger.log(Level.FINE, warning);
                    return null;
                }
            } else {
                String warning = String.format("Could not extract field %s from document.", key);
                logger.log(Level.FINE, warning);
                return null;
            }
        }

        return map.get(lastKey);
    }

    /**
     * Returns the value of the given field of a revision; "_id" and "_rev" map to the
     * revision's id and revision, anything else is looked up in its body.
     */
    public static Object getRowField(String field, Revision rev) {
        if (field.equals("_id")) {
            return rev.getId();
        } else if (field.equals("_rev")) {
            return rev.getRev();
        } else {
            return extractField(field, rev.getBody());
        }
    }
}
