/*
 * Fetches database connection details from the server in the background, then either stores them
 * or resets the local database, depending on the reply's is_wipe flag. All work and logging happen
 * in doInBackground, and the pre and post hooks only call super. Callers therefore learn that
 * details were stored only through the "actioncouchdbhitcompleted" local broadcast, which is sent
 * only after a successful insert.
 */
package app.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;

import app.db.CouchDbManager;
import app.db.DbManager;
import app.net.tasks.ApiClient;

import org.json.JSONObject;

public class CouchDbDetailsTask extends AsyncTask<Void, Void, Void>
{
    public Context context;
    public ApiClient apiClient;

    public CouchDbDetailsTask(ApiClient client,Context context)
    {
        apiClient=client;
        this.context=context;
    }
    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    public Void doInBackground(Void... params) {

        if (Utils.isSeamlessDataAllowed(context))
        {
            try
            {
                JSONObject json = Utils.buildUserJson2(context);
                // The body comes from buildUserJson2 and is sent with request code 9097. The reply
                // is either a JSON object or one of the strings "offline" or "timedout".
                String result=apiClient.sendRequest(json.toString(), "GetCouchdbDetails.aspx", 9097);

                if (result != null && !result.equals("offline") && !result.equals("timedout"))
                {

                    JSONObject jsonObject=new JSONObject(result);
                    // A "resp" key marks an error reply. Codes 0, 1 and 2 are logged with their
                    // meaning, any other value is logged as unknown, and nothing is stored or
                    // reset.
                    if(jsonObject.has("resp"))
                    {
                        String response = jsonObject.optString("resp");
                        if(response.equalsIgnoreCase("0"))
                            Utils.logMessage("e","CouchDbDetailsCallResp","0:Server Error");
                        else if(response.equalsIgnoreCase("1"))
                            Utils.logMessage("e","CouchDbDetailsCallResp","1:Invalid/Missing parameters");
                        else if(response.equalsIgnoreCase("2"))
                            Utils.logMessage("e","CouchDbDetailsCallResp","2:No Database set");
                        else
                            Utils.logMessage("e","CouchDbDetailsCallResp",response + " Unknown Response");
                    }
                    else
                    {
                        Utils.logMessage("e","CouchDbDetailsCallResp",jsonObject.toString());

                        // Only the literal "false" in any case stores the details. A missing
                        // is_wipe key gives "" from optString, so it resets the database, as does
                        // any other value.
                        if(jsonObject.optString("is_wipe").equalsIgnoreCase("false"))
                        {

                            DbManager.getInstance().insertCouchDbDetails(jsonObject);
                            Utils.sendLocalBroadcast("actioncouchdbhitcompleted", context, null);
                        }
                        else
                        {
                            CouchDbManager.getInstance(context).reset();


                        }
                    }

                }

                else if (result != null && result.equals("offline"))
                {
                    // No network connection
                    Utils.logMessage("e","HitCouchDBAPI",result);
                }
                else if (result != null && result.equals("timedout"))
                {
                    // server timed out
                    Utils.logMessage("e","HitCouchDBAPI",result);
                }
            }

            catch (Exception e)
            {
                // Exceptions, including unparseable replies, are only logged. No broadcast is
                // sent, so listeners waiting for completion are not notified.
                Utils.logException(e, "HitCouchDb", "JsonServices");
            }
        }
        else
        {
            //Device is offline
            Utils.logMessage("e","HitCouchDBAPI","offline");
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

}
