/*
 * Exposes a key-value store and database lookups to the Cordova web layer, answering every call
 * through its CallbackContext. execute refreshes the user id, device id and activity into fields,
 * then branches on the action name. The get, set, clearAll and getAll actions run on the plugin
 * thread pool, while remove and the four database reads run on the calling thread. Success replies
 * come back as a JSONObject such as {"value": ...} or as raw JSON, and failures come back as
 * {"error_message": ...} or as the number 0.
 */
package com.cysaro.cordova.dronahq;

import android.content.Context;
import android.util.Log;

import com.cysaro.dronalite.Utils.Utils;
import com.drona5.R;

import app.cloudant.sync.CloudantManager;
import app.db.CouchDbManager;
import app.db.DbManager;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DronaHQStorage extends CordovaPlugin {

  public static final String TAG = "DronaHQStorage";
  /**
   * These fields are overwritten at the start of every execute call, and the pooled runnables read
   * these fields rather than copies of them.
   */
  Context context;
  String catId;
  String envType;
  /**
   * Public wrapper that only forwards to handleException.
   */
  public static void handleError(final Exception e, final String methodName, final CallbackContext callbackContext) {
    handleException(e, methodName, callbackContext);
  }

  /**
   * Sends the numeric error 0 first, then logs the exception under the tag DronaHQStorage-Cordova.
   */
  private static void handleException(Exception e, final String methodName, final CallbackContext callbackContext) {

    callbackContext.error(0);
    Utils.logException(e, methodName, TAG + "-Cordova");

  }

  /**
   * The reply is a JSON string such as {"error_message":"..."}. If building it throws, the caller
   * receives 0 instead.
   */
  public static void sendError(final String value, final CallbackContext callbackContext) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("error_message", value);
      callbackContext.error(jsonObject.toString());
    } catch (Exception e) {
      handleException(e, "sendError", callbackContext);
    }
  }

  /**
   * The reply is a JSONObject such as {"value":"abc"}, not a bare string.
   */
  public static void sendSuccess(String value, final CallbackContext callbackContext) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("value", value);

      callbackContext.success(jsonObject);
    } catch (Exception e) {
      handleException(e, "sendSuccess", callbackContext);
    }
  }

  /**
   * Returns true for all nine known actions, even when their work is still queued, and returns
   * false only for an unknown action so that Cordova reports it.
   */
  @Override
  public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
    catId = Utils.cachedUserId;
    envType = Utils.cachedDeviceId;
    context = cordova.getActivity();
    if (action.equals("get")) {
      cordova.getThreadPool().execute(new Runnable() {
        public void run() {
          // Do your heavy task
          try {
            Log.e("kv", "inside get kv");
            // args[0] is the key. getString throws if the key is absent, and that exception
            // reaches handleError.
            String key = args.getString(0);
            // The optional args[1] sets the type: 1 checks the global key store, while any other
            // value, including the default 0, checks the local store under catId and envType.
            int type = 0;
            if (args.length() > 1) {
              type = args.optInt(1);
            }
            boolean isKeyPresent;
            if (type == 1) {
              isKeyPresent = DbManager.getInstance().isGlobalKeyExists(key);
            } else {
              isKeyPresent = DbManager.getInstance().isLocalKeyExists(catId, key, envType);
            }

            // An empty key or an absent key both reply with no_key_present and return before any
            // value is read.
            if (key.isEmpty() || !isKeyPresent) {
              Log.e("kv", "inside get kv");
              String value = context.getResources().getString(R.string.no_key_present);
              if (key.isEmpty()) {
                value = context.getResources().getString(R.string.no_key_present);
              }
              if (!isKeyPresent) {
                value = context.getResources().getString(R.string.no_key_present);
              }

              sendError(value, callbackContext);
              return;
            }
            String value = DbManager.getInstance().getLocalStorageValue(catId, key, context, callbackContext, envType, type);

            // An empty stored string is reported as no_value_present instead of as a success.
            if (value.equals("")) {
              Log.e("kv", "no value for that");
              String errorValue = context.getResources().getString(R.string.no_value_present);
              sendError(errorValue, callbackContext);

            } else {
              Log.e("kv succeses: ", value);
              sendSuccess(value, callbackContext);
            }
          } catch (Exception e) {
            Log.e("kv exception", e.getMessage());
            handleError(e, "get", callbackContext);
          }
        }
      });


    } else if (action.equals("set")) {
      cordova.getThreadPool().execute(new Runnable() {
        public void run() {

          try {
            // The expected args are [key, value, type?, upsert?], and both key and value must be
            // non-empty.
            String key = args.getString(0);

            if (key.isEmpty()) {
              String value = context.getResources().getString(R.string.no_key_present);

              sendError(value, callbackContext);
              return;
            }
            String value = args.getString(1);
            String message;
            if (value.isEmpty()) {
              message = context.getResources().getString(R.string.no_value_present);
              sendError(message, callbackContext);
              return;
            }

            int type = 0;
            if (args.length() > 2) {
              type = args.optInt(2);
            }
            boolean upsertRequired = false;

            // Upsert is on only when args[3] is exactly 1. For example, ["k","v",0,1] gives true
            // and ["k","v",0,2] gives false.
            if (args.length() > 3) {
              upsertRequired = args.optInt(3) == 1;
            }
            // No reply is sent here after the save, but saveLocalStorageData receives the
            // callbackContext.
            DbManager.getInstance().saveLocalStorageData(catId, key, value, type, context, callbackContext, upsertRequired, envType);
          } catch (Exception e) {
            handleError(e, "set", callbackContext);
          }
        }
      });

    } else if (action.equals("remove")) {
      // Unlike get and set, this runs on the calling thread, and the only reply from this method
      // comes on failure.
      try {
        String key = args.getString(0);
        int type = 0;
        if (args.length() > 1) {
          type = args.optInt(1);
        }
        DbManager.getInstance().removeFromLocalStorage(catId, key, context, callbackContext, envType, type);

      } catch (Exception e) {
        handleException(e, "remove", callbackContext);
      }

    } else if (action.equals("clearAll")) {
      cordova.getThreadPool().execute(new Runnable() {
        public void run() {
          try {
            int type = 0;
            // For clearAll the type comes from args[0], and it defaults to 0 when args is null or
            // empty.
            if (args != null && args.length() > 0)
              type = args.optInt(0);
            DbManager.getInstance().deleteAllValuesFromLocalStorage(type, catId, context, callbackContext, envType);
            // A success message is sent after deleteAllValuesFromLocalStorage returns, even though
            // that call was also handed the callbackContext.
            String value = context.getResources().getString(R.string.value_removed_successfully);
            sendSuccess(value, callbackContext);

          } catch (Exception e) {
            handleError(e, "clearAll", callbackContext);
          }
        }
      });
    } else if (action.equals("getAll")) {
      cordova.getThreadPool().execute(new Runnable() {
        public void run() {
          try {
            // Each string is copied into a JSONArray. An empty result is reported as
            // no_value_present rather than as an empty array.
            ArrayList<String> allValues = DbManager.getInstance().getAllLocalStorageValues(catId, envType);

            JSONObject responseData = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < allValues.size(); i++) {
              jsonArray.put(allValues.get(i));
            }

            if (jsonArray.length() == 0) {
              String value = context.getResources().getString(R.string.no_value_present);
              sendError(value, callbackContext);

            } else {
              responseData.put("values", jsonArray);
              callbackContext.success(responseData);
            }

          } catch (Exception e) {
            handleError(e, "getAll", callbackContext);
          }
        }
      });
    } else if (action.equals("getChannelDB")) {
      try {
        // The cast requires getChannelData to return a JSONArray, and any other type throws into
        // the catch below. A null result becomes no_value_present.
        JSONArray response = (JSONArray) CloudantManager.getInstance(context.getApplicationContext()).getChannelData();

        if (response == null) {
          String value = context.getResources().getString(R.string.no_value_present);
          sendError(value, callbackContext);
        } else {
          callbackContext.success(response);
        }
      } catch (Exception e) {
        // The exception text is sent through sendError first, and handleException then also calls
        // error with 0 and logs it.
        sendError(e.toString(), callbackContext);
        handleException(e, "getChannelDB", callbackContext);
      }

    } else if (action.equals("getAppDB")) {
      try {

        // This drops the first three characters of catId, so "abc123" becomes "123". An id shorter
        // than three characters throws and lands in the catch.
        String catId1 = catId.substring(3);
        JSONArray response = (JSONArray) CloudantManager.getInstance(context.getApplicationContext()).getMicroAppData(catId1);

        if (response == null) {
          String value = context.getResources().getString(R.string.no_value_present);
          sendError(value, callbackContext);
        } else {
          callbackContext.success(response);
        }
      } catch (Exception e) {
        sendError(e.toString(), callbackContext);
        handleException(e, "getAppDB", callbackContext);
      }

    } else if (action.equals("getDBDetails")) {
      try {
        // The configuration is built for the current envType, and a null result becomes
        // couch_db_details_not_found.
        JSONObject response = CouchDbManager.getInstance(context.getApplicationContext()).buildConfig(envType);
        if (response == null) {
          String value = context.getResources().getString(R.string.couch_db_details_not_found);
          sendError(value, callbackContext);
        } else {
          callbackContext.success(response);
        }
      } catch (Exception e) {
        sendError(e.toString(), callbackContext);
        handleException(e, "getDBDetails", callbackContext);
      }
    } else if (action.equals("getDocument")) {
      try {
        // The raw args are passed through unchanged to choose the documents, and a null result
        // becomes requested_document_not_found.
        JSONObject response = CouchDbManager.getInstance(context.getApplicationContext()).fetchDocuments(catId, envType, context, args);
        if (response == null) {
          String value = context.getResources().getString(R.string.requested_document_not_found);
          sendError(value, callbackContext);
        } else {
          callbackContext.success(response);
        }
      } catch (Exception e) {
        sendError(e.toString(), callbackContext);
        handleException(e, "getDocument", callbackContext);
      }
    } else {
      return false;
    }

    return true;
  }
}
