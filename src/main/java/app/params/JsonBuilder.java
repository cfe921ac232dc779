/*
 * Collects typed values under string keys through chainable put methods and renders them as
 * space-separated key=value text. Equality and hash come from the map, so two builders with the
 * same entries are equal.
 */
package app.params;

import java.util.HashMap;
import java.util.Set;
import java.util.logging.Logger;

public class JsonBuilder {
    public static final Logger logger = Logger.getLogger(JsonBuilder.class.getCanonicalName());

    /**
     * A second put with the same key replaces the earlier value, whatever its type.
     */
    public HashMap values;

    public JsonBuilder() {
        values = new HashMap(8);
    }

    public JsonBuilder putBoolean(String key, Boolean value) {
        values.put(key, value);
        return this;
    }

    public JsonBuilder putBytes(String key, byte[] value) {
        values.put(key, value);
        return this;
    }

    public JsonBuilder putInteger(String key, Integer value) {
        values.put(key, value);
        return this;
    }

    public JsonBuilder putLong(String key, Long value) {
        values.put(key, value);
        return this;
    }

    public JsonBuilder putString(String key, String value) {
        values.put(key, value);
        return this;
    }

    public String getString(String key) {
        Object obj = values.get(key);
        // Returns null both for a missing key and for a stored null.
        return (obj != null) ? obj.toString() : null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof JsonBuilder)) return false;
        // Byte arrays compare by identity inside the map, so equal array contents alone do not
        // make two builders equal.
        return values.equals(((JsonBuilder) obj).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        // Entries appear in HashMap iteration order, not insertion order.
        StringBuilder sb = new StringBuilder();
        Set<String> keys = values.keySet();
        for (String key : keys) {
            String value = getString(key);
            if (sb.length() > 0) sb.append(" ");
            sb.append(key + "=" + value);
        }
        return sb.toString();
    }

}
