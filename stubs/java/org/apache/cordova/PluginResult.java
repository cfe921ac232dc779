/*
 * Stand-in for org.apache.cordova.PluginResult (cordova-android): a status and a JSON-encoded
 * message sent back to the page's callback.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {

    /**
     * The cordova-android statuses between CLASS_NOT_FOUND_EXCEPTION and INVALID_ACTION are
     * absent, so getStatus gives 3, 4 and 5 for INVALID_ACTION, JSON_EXCEPTION and ERROR, where
     * cordova-android gives 7, 8 and 9.
     */
    public enum Status {
        NO_RESULT,
        OK,
        CLASS_NOT_FOUND_EXCEPTION,
        INVALID_ACTION,
        JSON_EXCEPTION,
        ERROR
    }

    private final int status;
    private final String encodedMessage;

    public PluginResult(Status status) {
        this(status, "null");
    }

    public PluginResult(Status status, String message) {
        this.status = status.ordinal();
        this.encodedMessage = message == null ? "null" : JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status.ordinal();
        this.encodedMessage = String.valueOf(message);
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status.ordinal();
        this.encodedMessage = String.valueOf(message);
    }

    public PluginResult(Status status, int i) {
        this.status = status.ordinal();
        this.encodedMessage = "" + i;
    }

    public PluginResult(Status status, boolean b) {
        this.status = status.ordinal();
        this.encodedMessage = "" + b;
    }

    public int getStatus() {
        return status;
    }

    /** The message as JSON text: an object, array, quoted string or number. */
    public String getMessage() {
        return encodedMessage;
    }
}
