/*
 * Turns a revision's body map into an org.json JSONObject, used for query results and change
 * broadcasts.
 */
package app.cloudant.sync;

import dhq__.store.Revision;

import java.util.Map;

import org.json.JSONObject;

public abstract class DocumentJsonConverter {

    public static JSONObject toJson(Revision rev) {
        return new JSONObject((Map) rev.getBody().asMap());
    }
}
