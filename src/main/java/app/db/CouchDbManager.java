package app.db;

import android.content.Context;

import app.cloudant.sync.CloudantManager;
import app.core.SessionState;
import app.net.tasks.ApiClient;

import com.cysaro.dronalite.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides utility methods for CouchDb
 * 1) map document type to couch document type
 * 2) build config
 * 3) get documents either locally or from remote URL
 * 4) build URL for document by doc type
 * 5) get API URL from config
 * 6) strip port and path from URL
 * 7) reset configs and local databases
 */
public class CouchDbManager {

  //Couch configs
  public static CouchDbManager instance;
  public JSONObject currentConfig;
  public String tag = "Couch";
  public Context context;
  public JSONArray configs;

  public CouchDbManager(Context ctx) {
    try{
      context = ctx;
      configs = DbManager.getInstance().getCouchDbDetails();
      // Uses the first stored config; on any failure the error is logged and currentConfig stays
      // null.
      currentConfig = configs.optJSONObject(0);
    }catch (Exception e){
      Utils.logException(e,"","CouchDBManager");
    }

  }

  /**
   * Synchronized so concurrent first calls build one instance; later calls ignore their context.
   */
  public synchronized static CouchDbManager getInstance(Context ctx) {
    if (instance == null) {
      instance = new CouchDbManager(ctx);
    }
    return instance;
  }

  public void reset() {
    try {
      //Delete CouchDd
      // Delete couch db details from app storage
      DbManager.getInstance().deleteCouchDbDetailsFromDb();
      //Deleted Local couch db
      CloudantManager.getInstance(context.getApplicationContext()).deleteDatabases();
      //Drop this instance's configs; the next getInstance reads the next account's saved details
      instance = null;
    } catch (Exception e) {
     Utils.logException(e,tag,"");
    }
  }

  /**
   * Maps a document type to the couch document type
   *
   * @param docType (String) The document type to be mapped
   * @return (String) mapped doc type
   */
  public String mapDocType(String docType) {
    String mappedDocType;
    switch (docType) {
      case "record":
        mappedDocType = "record";
        break;
      case "internal":
        mappedDocType = "internal";
        break;
      case "record_schema":
      case "internal_schema":
        mappedDocType = "schema";
        break;
      default:
        // Any unrecognised type maps to an empty string.
        mappedDocType = "";
    }
    return mappedDocType;
  }


  /**
   * Builds config, Includes Couch API URL and environment
   *
   */
  public JSONObject buildConfig(String env) {
    // Returns null only if creating the object fails; a later error leaves a partly filled config.
    JSONObject dbConfig = null;
    try {
      String environment = Utils.getEnvName(env);
      dbConfig = new JSONObject();
      String endPoint = getApiUrl(currentConfig);
      dbConfig.put("db_api_url", endPoint);
      dbConfig.put("env", environment);
    } catch (Exception e) {
      Utils.logException(e, tag, "");
    }
    return dbConfig;
  }

  /**
   * Builds the Couch API URL for documents of the given type
   *
   */
  public String buildDocUrl(JSONObject dbConf, String docID) {
    String endPoint = getApiUrl(dbConf);
    String dbName = dbConf.optString("database_name");
    endPoint = endPoint + "/couchdbs/" + dbName + "/documents/" + docID;
    return endPoint;
  }

  /**
   * Keeps only scheme and host when the URL has more than one colon
   */
  public final String stripPath(String endPoint) {
    String[] tempArray = endPoint.split(":");
    if (tempArray.length > 2) {
      endPoint = tempArray[0] + ":" + tempArray[1];
    }

    return endPoint;
  }

  /**
   * Gets the Couch API URL from config, falling back to the stripped config URL
   */
  public final String getApiUrl(JSONObject jsonObject) {
    String retUrl;
    if (jsonObject.has("couch_api_url")) {
      retUrl = jsonObject.optString("couch_api_url");
      // A value of five characters or fewer is treated as unset and the stripped config URL is
      // used instead.
      if (retUrl.length() <= 5) {
        retUrl = stripPath(jsonObject.optString("url"));
      }
    } else {
      retUrl = stripPath(jsonObject.optString("url"));
    }

    return retUrl;
  }

  /**
   * Gets documents from the local store or the remote server, depending on the fetch event
   *
   */
  public JSONObject fetchDocuments(String endpoint, String env, Context ctx, JSONArray parameters) {
    JSONObject response = null;
    String environment = Utils.getEnvName(env);
    try {
      JSONObject couchPayload = new JSONObject();
      response = new JSONObject();

      String tableName = parameters.optString(0);
      JSONObject dataSelector = parameters.optJSONObject(1);
      String apiKey = parameters.optString(2);
      String docType = parameters.optString(3, "record");
      String event = parameters.optString(4);
      boolean offline = parameters.optBoolean(5);
      int skip = parameters.optInt(6);
      int limit = parameters.optInt(7);
      JSONArray fields = parameters.optJSONArray(8);
      JSONArray sort = parameters.optJSONArray((9));
      int id = 0;
      if (!offline) {
        // Online callers pass an endpoint whose characters after the first three are parsed as the
        // numeric id; offline the id stays 0.
        id = Integer.parseInt(endpoint.substring(3));
      }
      Object data = null;
      boolean sendRequest;
      // && binds tighter than ||, so any other doc type always passes, while record and internal
      // need a non-empty table name.
      if (!docType.equalsIgnoreCase("record")
          && !docType.equalsIgnoreCase("internal") || tableName != null && !tableName.isEmpty()) {
        // Event "0" reads only locally, "1" always asks the server, "2" asks the server only when
        // the local read gives null, and "3" reads locally unless seamless data is allowed.
        switch (event) {
          case "0": {
            data = CloudantManager.getInstance(ctx.getApplicationContext()).getDocument(tableName, dataSelector
                , docType, id, skip, limit, fields, sort);
            sendRequest = false;
            break;
          }
          case "1": {
            sendRequest = true;
            break;
          }
          case "2": {
            data = CloudantManager.getInstance(ctx.getApplicationContext()).getDocument(tableName, dataSelector
                , docType, id, skip, limit, fields, sort);
            sendRequest = data == null;
            break;
          }
          case "3": {
            if(!Utils.isSeamlessDataAllowed(ctx)){
              data =   CloudantManager.getInstance(ctx.getApplicationContext()).getDocument(tableName, dataSelector
                  , docType, id, skip, limit, fields, sort);
              sendRequest = false;
              break;
            }else {
              sendRequest = true;
              break;
            }
          }
          default: {
            sendRequest = true;
          }
        }
        if (sendRequest) {
          //Get document from server
          String couchType = mapDocType(docType);
          // Build document Couch API url
          String url = buildDocUrl(currentConfig, couchType);
          //Get channel Id
          String userId = SessionState.getInstance().getDeviceId(ctx);
          String channelUUID = DbManager.getInstance().getChannelId(userId, ctx);
          // Throws NumberFormatException on a non-numeric channel id, which the outer catch turns
          // into a null response.
          int channelId = Integer.parseInt(channelUUID);
          couchPayload.put("channel_id", channelId);
          //set env
          couchPayload.put("env", environment);
          if (tableName != null && !tableName.isEmpty()) {
            couchPayload.put("table_id", tableName);
          }
          if (apiKey != null && !apiKey.isEmpty()) {
            couchPayload.put("api_key", apiKey);
          }
          if (dataSelector != null && dataSelector.length() > 0) {
            couchPayload.put("data_selector", dataSelector);
          }
          if (!docType.isEmpty()) {
            couchPayload.put("type", docType);
          }
          if (fields != null && fields.length() > 0) {
            couchPayload.put("fields", fields);
          }
          if (skip > 0) {
            couchPayload.put("skip", skip);
          }
          if (limit > 0) {
            couchPayload.put("limit", limit);
          }
          if (sort != null && sort.length() > 0) {
            couchPayload.put("sort", sort);
          }

          ApiClient client = new ApiClient(ctx);
          // Send request
          String responseStr = client.sendRequest(couchPayload.toString(), url, 9098);
          // An empty or failed server reply falls back to the local store, marking is_local only
          // when that read finds data.
          if (responseStr == null || responseStr.isEmpty()) {
            data = CloudantManager.getInstance(ctx.getApplicationContext()).getDocument(tableName, dataSelector
              , docType, id, skip, limit, fields, sort);
            if(data != null){
              response.put("is_local", true);
            }else{
              data = null;
            }
          } else {
            // A reply that does not parse as an object is parsed as an array; if that also fails
            // the whole call returns null.
            try {
              data = new JSONObject(responseStr);
            } catch (Exception e) {
              data = new JSONArray(responseStr);
            }

            response.put("is_local", false);
          }
        } else if (data != null) {
          response.put("is_local", true);
        }
        // data may be null here, so "data" can be missing from the response while no error key is
        // set.
        response.put("data", data);
      } else {
        response.put("error", "TableName parameter(i.e table_id in document) is required " +
            "when docType is record or internal");
      }
    } catch (Exception e) {
      Utils.logException(e, tag, "");
      response = null;
    }
    return response;
  }

}
