/*
 * Pairs a JSON description with an int type; fromJson only calls the constructor and keeps the
 * given object itself.
 */
package app.slideshow;

import org.json.JSONObject;

/**
 * An app entry read from its JSON description, with the kind of entry it was read as.
 */
public class AppObject {

    public final JSONObject json;
    public final int type;

    public AppObject(JSONObject json, int type) {
        this.json = json;
        this.type = type;
    }

    public static AppObject fromJson(JSONObject json, int type) {
        return new AppObject(json, type);
    }
}
