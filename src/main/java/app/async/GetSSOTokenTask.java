/*
 * Requests an SSO token for the current user and device, and hands the outcome to a Cordova
 * callback. doInBackground builds a JSON body with uid, channel_id and device_id and sends it, or
 * returns "offline" when data is not allowed. onPostExecute delegates to handleResponse on the
 * main thread. That method turns "offline" and "timedout" into a system notification plus a
 * callback error, and forwards any other reply to the callback as success or error.
 */
package app.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;
import com.drona5.R;

import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DbManager;
import app.net.tasks.ApiClient;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class GetSSOTokenTask extends AsyncTask<Void, Void, String> {
    public ApiClient apiClient;
  public  Activity activity;
    public Context context;
    public String result;
    public CallbackContext callbackContext;

    public GetSSOTokenTask(Activity activity,Context context,CallbackContext callbackContext) {
        this.apiClient = new ApiClient(context);
this.activity=activity;
this.context=context;
this.callbackContext=callbackContext;
    }
    @Override
    public String doInBackground(Void... voids) {
        try {
            if (Utils.isSeamlessDataAllowed(context)) {
                JSONObject reqJson = buildRequestJson();
                // If building or sending throws, the exception is logged and the result field
                // stays null, so handleResponse does nothing.
                result=requestToken(reqJson);
            } else {
                result = "offline";
            }
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "GetSSOTokenTask");
        }
        return result;
    }

    /*
        * Method to build request json
        */
    public JSONObject buildRequestJson() {
        JSONObject json=  new JSONObject();
        try {
            String deviceId = SessionState.getInstance().getDeviceId(context);
            json.put("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(context)));
            json.put("channel_id", DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(context), context));
            json.put("device_id", deviceId);
            Utils.logMessage("e", "Request:", json.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
return json;
    }


    public final String  requestToken( JSONObject req){
        final String jsonRequest=req.toString();

        // The request goes through a fresh ApiClient with request code 9100, not through the
        // apiClient field.
        return new ApiClient(context).sendRequest(jsonRequest, "GetSSOToken.aspx", 9100);



    }

    /*
     * Method to handle response json
     */
    public void handleResponse(String result) {
        super.onPostExecute(result);
        super.onPostExecute(result);
        try {
            JSONObject resetLinkJson = new JSONObject(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result !=null && result.equalsIgnoreCase("offline")) {
            // Offline is reported with notification id 1 and the no_connectivity text. A timeout
            // uses id 11 and the connection_timeout_exception text.
            NotificationHandler.routeNotification(context, activity.getResources().getString(R.string.systemmessage ), activity.getResources().getString(R.string.no_connectivity), 1, 0,false,"");
            if(callbackContext!=null) callbackContext.error(result);


        } else if (result !=null && result.equalsIgnoreCase("timedout")) {
            NotificationHandler.routeNotification(context, activity.getResources().getString(R.string.systemmessage ), activity.getResources().getString(R.string.connection_timeout_exception), 11, 0,false,"");
            if(callbackContext!=null) callbackContext.error(result);

        } else if (result !=null && !result.equalsIgnoreCase("activitydestroyed")) {



                // Any other non-null reply except "activitydestroyed" reaches the callback.
                // Without a callback the reply is dropped.
                if(callbackContext!=null)
                {




                    // A reply starting exactly with {"resp" is treated as a server error. For
                    // example, {"resp":"3"} goes to error, while any other text goes to success.
                    if(result.startsWith("{\"resp\""))
                    {
                        callbackContext.error(result);
                    }else {
                        callbackContext.success(result);
                    }

                }



        }

    }

    @Override
    public void onPostExecute(String result) {
        handleResponse(result);
    }

}
