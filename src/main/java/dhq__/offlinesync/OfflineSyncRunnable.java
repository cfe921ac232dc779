/*
 * Sends one micro app's queued offline requests to their servers, one group at a time, and saves
 * each server response to a file so that later requests can use values from it. run checks
 * connectivity and hands the two-part pending list to processRequests. processRequests sends each
 * group's entries, in order, through sendRequest. sendRequest fills in placeholders, drops expired
 * entries, then uploads files as multipart through OkHttp or sends a Volley StringRequest and
 * waits on a RequestFuture. handleResponse stores the result. Another thread can set the cancelled
 * flag; the running thread checks it and then reloads the pending list through restartSync.
 */
package dhq__.offlinesync;

import android.os.Bundle;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.OfflineSyncVO;
import com.cysaro.dronalite.vo.RequestHeaderVO;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.RequestFuture;
import app.db.DbManager;
import app.core.FileUtils;
import app.core.SessionState;
import app.config.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineSyncRunnable implements Runnable
{
    /**
     * Holds two elements: index 0 is an ArrayList<String> of group IDs in send order, and index 1
     * is a HashMap from each group ID to either one OfflineSyncVO or an ArrayList of them.
     * restartSync replaces this reference and also locks on the list it holds.
     */
    public ArrayList pendingItems;
    /**
     * Checked only at the start of run and after each group finishes. A request already in flight
     * is never interrupted by it.
     */
    public boolean cancelled = false;
    public String microAppId;

    public OfflineSyncRunnable(String microAppId, ArrayList entry)
    {
        this.pendingItems = entry;
        this.microAppId = microAppId;
    }


    @Override
    public void run()
    {
        // The micro app stays marked as current in SyncTracker for the whole pass. The catch below
        // only logs, so clearCurrent and remove run even when sending throws.
        SyncTracker.getInstance().setCurrent(microAppId);

        try
        {
            // When the device is offline nothing is sent, but the tracker is still cleared and the
            // broadcast may still fire.
            if(Utils.isNetworkConnected(ApplicationController.getInstance()))
            {
                // A cancel that arrived before the pass began makes restartSync reload the list
                // from the store instead of using the list given to the constructor.
                if (cancelled)
                {
                    restartSync();
                }
                else
                {
                    processRequests(pendingItems);
                }
            }
        }
        catch (Exception e)
        {
            Utils.logException(e, "run()", "OfflineSyncRunnable");
        }
        SyncTracker.getInstance().clearCurrent();

        SyncTracker.getInstance().remove(microAppId); // notify tracker that this micro app is done


        // The completion broadcast is sent only when the cached user ID is non-empty and equal to
        // this micro app ID.
        if(Utils.cachedUserId != null && this.microAppId != null && Utils.cachedUserId.length() > 0 && Utils.cachedUserId.equals(this.microAppId))
        {
            Bundle bb = new Bundle();
            bb.putString("microAppId",this.microAppId);
            Utils.sendLocalBroadcast("microAppSyncCompleted", ApplicationController.getAppContext(),bb);
        }

    }

    /**
     * Walks the group IDs in list order. For each group it sends the single entry or the whole
     * group list, then decides whether to go on. While the device stays online, a failed group
     * does not stop the loop and the next group is tried. Losing connectivity ends the pass.
     */
    public final void processRequests(ArrayList items)
    {
        // These are unchecked casts. A list of the wrong shape throws a ClassCastException, which
        // reaches the catch in run.
        ArrayList<String> groupIDs = (ArrayList<String>)items.get(0);
        HashMap<String, Object> itemsMap = (HashMap<String, Object>) items.get(1);

        int size = groupIDs.size();

        for (int i = 0; i < size; i++)
        {
            String groupID = groupIDs.get(i);
            boolean status = false;

            // A group ID with no entry in the map leaves status false, so it is handled the same
            // way as a failed send.
            if(itemsMap.containsKey(groupID))
            {
                Object obj = itemsMap.get(groupID);

                if(obj instanceof OfflineSyncVO)
                {
                    status = sendRequest((OfflineSyncVO)obj, null, 0);
                }
                else if(obj instanceof ArrayList)
                {
                    status = sendRequests((ArrayList)obj);
                }
            }

            if(!status)
            {
                if (Utils.isNetworkConnected(ApplicationController.getInstance()))
                {
                    // try again. can be error in respose or error in connectivity.
                }
                else
                {
                    break;     // we exit the loop as the device is no longr connected.
                }
            }

            // Checked after every group, including the last one. restartSync starts a fresh
            // processRequests pass on the reloaded list, and the break then ends this older pass.
            if (cancelled)      // checking if a cancel was requested
            {
                restartSync();
                break;
            }
        }
    }


    /**
     * Sends a group's entries in order and passes the list and the index, so each entry can
     * resolve $n$ references to earlier responses and so handleResponse can spot the last one. It
     * stops at the first failure, so no entry is sent after one that failed. It returns the status
     * of the last attempt, and false for a null or empty list.
     */
    public boolean sendRequests(ArrayList items)
    {
        boolean status = false;
        if(items != null && items.size() > 0)
        {
            int size = items.size();

            for (int j = 0; j < size; j++)
            {
                OfflineSyncVO entry = (OfflineSyncVO)items.get(j);

                status = sendRequest(entry, items, j);

                if(!status)
                {
                    break;
                }
            }
        }
        return status;
    }

    /**
     * Returns true once a response has been handled, or at once for an entry that already has a
     * saved response. It returns false for an expired entry, for a body whose placeholders fail to
     * parse, or for a failed send. Only paths that reach the end stamp lastSyncOn and write the
     * entry back to the database.
     */
    public boolean sendRequest(OfflineSyncVO entry, ArrayList items, int itemIndex)
    {
        boolean reqstatus = false;

        try
        {
            String postData = entry.getRequestData();
            // Replaces the token marker in the body before any JSON parsing.
            postData = replaceDatePlaceholder(postData);

            // An entry with a saved response counts as done and is not sent again. A group can
            // therefore pick up again after a partial failure, and later entries can still read
            // the earlier response. The expiry check still runs first.
            boolean hasResponsePath = hasResponsePath(entry, items);

            if(discardIfExpired(entry,items))
            {
                return  false;
            }

            if(hasResponsePath)
            {
                return  true;
            }


            // $1$ means requestData has placeholder like this, so we must resolve it.

            try
            {
                if (postData != null && postData.length() > 0  )
                {
                    // The body is parsed only when a reference marker may be present, and it must
                    // then be a JSON object. A parse failure returns false without counting a
                    // retry or updating the database.
                    if(postData.contains("$") || postData.contains("#") ) {
                        JSONObject jo = new JSONObject(postData);
                        jo = resolveJsonObject(jo, items);
                        // resolveJsonObject returns null when it fails internally. In that case
                        // the body is sent with its references still unresolved.
                        if (jo != null) {
                            postData = jo.toString();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                return false;
            }

            String method = entry.getRequestMethod();
            // Maps the method name to Volley's Request.Method codes: GET 0, POST 1, PUT 2, DELETE
            // 3. Any other name falls back to GET.
            int requestMethod = 0; // GET
            if(method.equalsIgnoreCase("POST"))
            {
                requestMethod = 1; // POST
            }
            else if(method.equalsIgnoreCase("PUT"))
            {
                requestMethod = 2; // PUT
            }
            else if(method.equalsIgnoreCase("DELETE"))
            {
                requestMethod = 3; // DELETE
            }

            // requestTimeout is in seconds. A value of 30 gives 30000 ms, and 0 selects the
            // default of 2 × 60 × 1000 = 120000 ms.
            long timeout = 0;
            if (entry.getRequestTimeout() == 0) {
                timeout = 2 /* minutes */ * 60 * 1000;
            } else {
                timeout = entry.getRequestTimeout() * 1000L;
            }

            // The length check sends an empty array text "[]" (two characters) down the
            // non-multipart branch.
            if (entry.getUploadImagePath() != null && entry.getUploadImagePath().length() > 2) { // When images are Present

                try
                {
                    JSONArray filesArray = new JSONArray(entry.getUploadImagePath());

                    int noOfFiles = filesArray.length();

                    // A value longer than two characters that parses to no elements, such as "[
                    // ]", marks the entry corrupted. reqstatus stays false, and the flag is saved
                    // further down.
                    if (noOfFiles <= 0)
                    {
                        entry.setCorrupted(true);
                    }
                    else
                    {
                        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        // Parts are named by their index in the array, and files that do not exist
                        // are skipped without changing that numbering. If the second of three
                        // paths is missing, the parts are file1 and file3. The sent filename is
                        // the last path segment, or the part name when the path has no slash.
                        for (int i = 0; i < noOfFiles; i++) {
                            String fp = filesArray.optString(i);
                            fp = FileUtils.stripFileScheme(fp);
                            File file = new File(fp);
                            if (file.exists()) {
                                MediaType mt = MediaType.parse("*");
                                String finame = "file" + (i + 1);
                                if (fp.contains("/")) {
                                    finame = fp.substring(fp.lastIndexOf("/") + 1);
                                }
                                builder.addFormDataPart("file" + (i + 1), finame, RequestBody.create(mt, file));
                            }
                        }

                        // Each top-level body key becomes a text form field through optString, so
                        // a nested object or array is sent as its JSON text.
                        if (postData != null && postData.length() > 0)
                        {
                            JSONObject postdataobj = new JSONObject(postData);

                            Iterator keys = postdataobj.keys();
                            while (keys.hasNext()) {

                                String key = (String) keys.next();
                                builder.addFormDataPart(key, postdataobj.optString(key));
                            }

                            RequestBody.create(Utils.JSON_MEDIA_TYPE, postData);

                        }

                        // A multipart upload is always sent as POST, whatever requestMethod says.
                        Request.Builder req = new Request.Builder().url(entry.getRemoteUrl()).post(builder.build());

                        if (entry.getRequestHeaders() != null && entry.getRequestHeaders().length() > 0) {

                            // resolve header placeholder
                            String resolvedHeaders = replaceDatePlaceholder(entry.getRequestHeaders());
                            JSONObject headersObj = new JSONObject(resolvedHeaders); // this code will get the headers and assigns it to req object
                            Iterator keys = headersObj.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                req.addHeader(key, headersObj.optString(key));
                            }
                        }

                        req.addHeader("Accept", "application/json");
                        req.post(builder.build());

                        // A new client is built for each upload, and the entry's timeout applies
                        // to both connecting and reading.
                        OkHttpClient client = new OkHttpClient.Builder()
                                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                                .build();

                        Response response = client.newCall(req.build()).execute();
                        String respStr = response.body().string();

                        handleResponse(respStr, entry, items, itemIndex);
                        reqstatus = true;
                    }
                }
                catch (Exception e)
                {
                    Utils.logException(e, "uploadFile", "OfflineSyncRunnnable");
                    // The increased retry count is saved by updateOfflineSync below. It feeds
                    // discardIfExpired and the Volley retry policy on later attempts.
                    entry.setNumberOfRetries(entry.getNumberOfRetries() + 1);
                }

            } else /* when there is no image in the request */ {

                // RequestFuture serves as both the success listener and the error listener.
                // future.get below blocks the calling thread until Volley finishes the request or
                // the timeout runs out.
                RequestFuture future = RequestFuture.newFuture();
                final String headers = entry.getRequestHeaders();
                final String requestContent = postData;

                com.android.volley.Request jsonObjectRequest = null;


                // The content-type choice is a plain substring test on the raw header JSON. A null
                // header string throws here, and the outer catch returns false without updating
                // the entry.
                String headersString = entry.getRequestHeaders();
                // check for Content-Type header in the String

                if (headersString.contains("x-www-form-urlencoded")) {
                    // this if case is to handle x-www-form-urlencoded requests

                    jsonObjectRequest = new StringRequest(requestMethod, entry.getRemoteUrl(), future, future) {
                        @Override
                        public String getBodyContentType() {
                            // The body content type comes from the header JSON, read through Gson
                            // into RequestHeaderVO.
                            Gson gson = new Gson();
                            RequestHeaderVO vObject = gson.fromJson(headers, RequestHeaderVO.class);
                            return vObject.getContentType();
                        }

                        @Override
                        public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError
                        {
                            // Volley's base getHeaders returns an immutable empty map. It is
                            // swapped for a HashMap so that put calls work.
                            Map<String, String> params = super.getHeaders();
                            if (params == null
                                    || params.equals(Collections.emptyMap())) {
                                params = new HashMap<String, String>();
                            }

                            // add headers <key,value>
                            try {
                                // The stored headers get their marker replaced at send time. If
                                // parsing fails, the stack trace is printed and the request goes
                                // out without these headers.
                                if (entry.getRequestHeaders() != null && entry.getRequestHeaders().length() > 0) {
                                    String resolvedHeaders = entry.getRequestHeaders();
                                    resolvedHeaders = replaceDatePlaceholder(resolvedHeaders);
                                    JSONObject jsonHeaders = new JSONObject(resolvedHeaders);
                                    Iterator keys = jsonHeaders.keys();
                                    while (keys.hasNext()) {
                                        String skey = (String) keys.next();
                                        params.put(skey, jsonHeaders.getString(skey));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return params;
                        }

                        @Override
                        public Map getParams() {
                            ObjectMapper mapper = new ObjectMapper();
                            Map<String, String> myObject = null;
                            try {
                                myObject = mapper.readValue(requestContent, new TypeReference<Map<String, String>>() {
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            System.out.println(myObject);
                            return myObject;
                        }
                    };

                } else {
                    /* when other headers will be present like application/json are there*/


                    jsonObjectRequest = new StringRequest(requestMethod, entry.getRemoteUrl(), future, future) {
                        @Override
                        public String getBodyContentType() {
                            Gson gson = new Gson();
                            RequestHeaderVO vObject = gson.fromJson(headers, RequestHeaderVO.class);
                            return vObject.getContentType();
                        }

                        @Override
                        public byte[] getBody() {
                            // Sends the resolved body text as raw bytes in the platform default
                            // charset.
                            return requestContent.getBytes();
                        }

                        @Override
                        public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                            Map<String, String> params = super.getHeaders();
                            if (params == null
                                    || params.equals(Collections.emptyMap())) {
                                params = new HashMap<String, String>();
                            }

                            // add headers <key,value>
                            try
                            {
                                if (entry.getRequestHeaders() != null && entry.getRequestHeaders().length() > 0) {
                                    String resolvedHeaders = entry.getRequestHeaders();

                                    resolvedHeaders = replaceDatePlaceholder(resolvedHeaders);
                                    JSONObject jsonHeaders = new JSONObject(resolvedHeaders);
                                    Iterator keys = jsonHeaders.keys();
                                    while (keys.hasNext()) {
                                        String skey = (String) keys.next();
                                        params.put(skey, jsonHeaders.getString(skey));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return params;
                        }
                    };
                }


                // Each attempt may take up to 120000 ms. The number of Volley retries equals the
                // entry's failure count so far, and a backoff of 1.0 keeps the timeout from
                // growing. future.get still waits only the entry's own timeout; with a 30 s
                // timeout it gives up after 30 s even while Volley is retrying.
                int retry = entry.getNumberOfRetries();
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(2 /* minutes */ * 60 * 1000, retry, 1.0f));

                ApplicationController.getInstance().addRequest(jsonObjectRequest);

                try {
                    // ExecutionException wraps a Volley error response. On any of these exceptions
                    // the queued request is cancelled and one more retry is counted.
                    String respStr = (String) future.get(timeout, TimeUnit.MILLISECONDS);

                    handleResponse(respStr, entry, items, itemIndex);
                    reqstatus = true;
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    jsonObjectRequest.cancel();
                    entry.setNumberOfRetries(entry.getNumberOfRetries() + 1);

                }
            }// no image if

            // Stamped after every attempt that gets this far, whether it succeeded or failed, and
            // saved together with the retry count and completion flags.
            entry.setLastSyncOn(System.currentTimeMillis());


            DbManager.getInstance().updateOfflineSync(entry);
        }
        catch (Exception e)
        {
            // to handle some error in parsing value
        }

        return reqstatus;
    }

    /**
     * Writes the response to <filesDir>/dhq/OfflineSync/<requestID>.json and records that path.
     * lookupResponseValue reads it for references, and hasResponsePath uses it to skip a resend.
     * The entry's upload files are then removed. An ungrouped entry is complete at once; a grouped
     * entry waits until the group's last entry is handled.
     */
    public final void handleResponse(String respStr, OfflineSyncVO entry, ArrayList items, int itemIndex)
    {
        int requestID = entry.getRequestID();

        Utils.logMessage("e", "Response volly:", respStr + " " + requestID);

        Utils.createDirectory(ApplicationController.getInstance(), "/dhq/OfflineSync");

        String fileName = requestID + ".json";
        String path = ApplicationController.getInstance().getFilesDir() + "/dhq/OfflineSync" + "/" + fileName;
        FileUtils.writeFile(path, respStr, true);

        entry.setResponsePath(path);

        deleteUploadedFiles(entry);

        if(entry.getGroupId() != null && entry.getGroupId().length() > 0)
        {
            // Takes effect only when this is the last index and the last element's requestID
            // matches. In a group of three, handling index 0 or 1 sets only the response path.
            // Handling index 2 marks indexes 0 and 1 complete, saves them here, and marks itself
            // complete, which sendRequest then saves.
            if(items != null && itemIndex == items.size() - 1 && items.size() > 0 && ((OfflineSyncVO)items.get(items.size() - 1)).getRequestID() == entry.getRequestID())
            {
                for (int j = 0; j < items.size() -1; j++)
                {
                    OfflineSyncVO e = (OfflineSyncVO)items.get(j);
                    e.setComplete(true);

                    DbManager.getInstance().updateOfflineSync(e);
                }
                entry.setComplete(true);
            }
        }
        else
        {
            entry.setComplete(true);
        }
    }

    /**
     * The flag is cleared first, so the new pass is not cancelled again straight away unless a new
     * cancel arrives. The lock is held on the list that pendingItems referenced on entry, and that
     * reference is replaced inside the block.
     */
    public void restartSync()
    {
        if(cancelled)
        {
            cancelled = false;
            synchronized (pendingItems)
            {
                // The store returns the two-element group-ID and map structure that
                // processRequests expects.
                ArrayList items = OfflineSyncStore.getInstance().getPendingItems(microAppId);   // this items are to be uploaded
                pendingItems = items;
                processRequests(pendingItems);
            }
        }
    }


    /**
     * Takes effect at the next check, either at the start of run or after the current group
     * finishes.
     */
    public void setCancelled(boolean cancel)
    {
        this.cancelled = cancel;
    }

    public String getMicroAppId()
    {
        return microAppId;
    }

    /**
     * Deletes only the listed paths that contain the app's /dhq/OfflineSync/upload folder; other
     * listed files are kept. A value that is not a JSON array is logged and nothing is deleted.
     */
    public static void deleteUploadedFiles(OfflineSyncVO entry)
    {
        String uploadedFiles = entry.getUploadImagePath();
        try
        {
            if(uploadedFiles != null && uploadedFiles.length() > 0)
            {
                JSONArray filesArray = new JSONArray(uploadedFiles);

                if(filesArray.length() > 0)
                {
                    int size = filesArray.length();
                    for (int i = 0; i < size; i++)
                    {
                        String path = filesArray.optString(i);

                        if(path.contains("/dhq/OfflineSync/upload")) // delete only the files store in this folder
                        {
                            File file = new File(path);

                            if(file.exists())
                            {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Utils.logException(e, "fnDeleteFileToUploadFromLocal", "OfflineSyncRunnable");
        }
    }

    /**
     * Returns the texts between the first and second separators and between the second and third,
     * or null when there are fewer than three separators. Text before the first and after the
     * third separator is ignored. For "$3$tags[2].displayId$" it returns ["3",
     * "tags[2].displayId"].
     */
    public static ArrayList splitBetweenDelimiters(String arg1, String seperator)
    {
        ArrayList resVal = null;
        if (arg1 != null && arg1.contains(seperator)) {
            int start = arg1.indexOf(seperator);
            if (start < arg1.length()) {
                String substval = arg1.substring(start + 1);
                String formno = null;
                String dval = "";
                if (substval.contains(seperator)) {

                    start = substval.indexOf(seperator);
                    if (start < substval.length()) {
                        formno = substval.substring(0, start);
                        dval = substval.substring(start + 1);

                        if (dval.contains(seperator)) {
                            start = dval.indexOf(seperator);
                            if (start < dval.length()) {
                                dval = dval.substring(0, start);
                                resVal = new ArrayList();
                                resVal.add(formno);
                                resVal.add(dval);
                            }
                        }

                    }
                }
            }
        }
        return  resVal;
    }

    /**
     * Replaces every occurrence of StoragePaths.nonceMarker with the first 10 characters of the
     * device's access token. With no app context, no marker, or a token that is null or shorter
     * than 10 characters, the text comes back unchanged with the marker still in it.
     */
    public final String replaceDatePlaceholder(String requestData)
    {
        if(ApplicationController.getAppContext() != null && requestData != null && requestData.contains(StoragePaths.nonceMarker))
        {
            String deviceID = SessionState.getInstance().getDeviceId(ApplicationController.getAppContext());
            String token = DbManager.getInstance().getAccessToken(deviceID);
            if(token != null && token.length() >= 10)
            {
                token = token.substring(0,10);

                requestData = requestData.replace(StoragePaths.nonceMarker, token);
            }
        }

        return requestData;
    }

    /**
     * True when the entry has a non-empty saved response path.
     */
    public final boolean hasResponsePath(OfflineSyncVO entry, ArrayList items)
    {
        boolean status = false;

        if(entry.getResponsePath() != null && entry.getResponsePath().length() > 0)
        {
            status = true;
        }

        return status;
    }

    public boolean matchesMicroAppId(String id)
    {
        return microAppId != null && id != null && microAppId.equals(id);
    }

    /**
     * Chooses a walker based on the first '.' and the first '['. Take "tags[2].displayId": '['
     * comes first at 4, so getJsonObjectValue is called with -1. It reads "tags" and passes
     * "[2].displayId" back in. getJsonArrayValue then takes element 2 and resolves ".displayId" on
     * it. Any JSONException, such as a path that continues past a plain string, gives null; other
     * parse errors reach the caller.
     */
    public final Object getJsonPathValue(String requestPath,Object value)
    {
        Object resVal = null;

        try
        {
            //products[0].addresses[0].address
            //product[1].tags[0].displayName
            //tags[2].displayId
            //categorie.categoryName

            int ofpos = requestPath.indexOf(".");
            int afpos = requestPath.indexOf("[");

            if(ofpos != -1 && afpos != -1)
            {
                if(ofpos < afpos)
                {
                    resVal = getJsonObjectValue(requestPath, value, ofpos);
                }
                else
                {
                    if(afpos == 0)
                    {
                        resVal = getJsonArrayValue(requestPath,value,afpos);
                    }
                    else
                    {
                        resVal = getJsonObjectValue(requestPath, value, -1);
                    }
                }
            }
            else if(afpos != -1)
            {
                resVal = getJsonArrayValue(requestPath,value,afpos);
            }
            else if(ofpos != -1)
            {
                resVal = getJsonObjectValue(requestPath, value, ofpos);
            }
            else
            {
                resVal = getJsonObjectValue(requestPath, value, requestPath.length());
                // A path with no delimiters is a single key looked up on the value's JSON text,
                // and an empty path returns the value itself.
                if(requestPath.length() > 0)
                {
                    JSONObject jo2 = new JSONObject(value + "");
                    resVal = jo2.opt(requestPath);
                }
                else
                {
                    resVal = value;
                }
            }
        }
        catch (JSONException e)
        {
            resVal = null;
        }

        return resVal;
    }

    /**
     * The path must begin with "[n]" here. The value is parsed again from its text form, and opt
     * returns null for an index outside the array.
     */
    public final Object getJsonArrayValue(String requestPath,Object value,int afpos) throws  JSONException
    {
        Object resVal  = null;

        if(afpos == 0)
        {
            JSONArray ja = new JSONArray(value + "");
            String strIndex = null;

            int arrayEndPos = requestPath.indexOf("]");
            strIndex = requestPath.substring(afpos + 1, arrayEndPos);

            int pos = Integer.parseInt(strIndex);
            resVal = ja.opt(pos);     // the element could be a leaf node / string value
            if(arrayEndPos + 1 < requestPath.length())  // more path follows after the closing bracket
            {
                String cutitem = requestPath.substring(arrayEndPos + 1);
                resVal = getJsonPathValue(cutitem, resVal);     // cutItem are objects contained in it
            }
        }
        else
        {
            resVal = getJsonObjectValue(requestPath, value, -1);
        }
        return resVal;
    }

    /**
     * ofpos 0 means a leading dot to strip. -1 means the key is followed by '['. A positive value
     * marks where the key ends. The value is parsed again from its text, so it must print as a
     * JSON object.
     */
    public final Object getJsonObjectValue(String requestPath,Object value,int ofpos) throws  JSONException
    {
        Object resVal = null;
        JSONObject joobj = new JSONObject(value + "");

        if(ofpos == 0 && requestPath.length() > 1)      // Ofpos is .
        {
            String cutitem = requestPath.substring(1);
            int cutofpos = cutitem.indexOf(".");
            resVal = getJsonObjectValue(cutitem,value,cutofpos);
        }
        else
        {
            String strIndex = null;

            if(ofpos == -1)     // ofpos = product[1].tags
            {
                int arrayStartPos = requestPath.indexOf("[");

                if(arrayStartPos > 0)   // key is directly at the root of json
                {
                    strIndex = requestPath.substring(0, arrayStartPos);
                    resVal = joobj.opt(strIndex);

                    if(arrayStartPos + 1 < requestPath.length())
                    {
                        String cutitem = requestPath.substring(arrayStartPos);
                        resVal = getJsonPathValue(cutitem, resVal);
                    }
                }
                else
                {
                    // With no bracket after the first character, the whole remaining path is used
                    // as the key.
                    ofpos = requestPath.length();
                }
            }

            if(ofpos != -1)
            {
                strIndex = requestPath.substring(0, ofpos);
                resVal = joobj.opt(strIndex);

                if(ofpos + 1 < requestPath.length())
                {
                    String cutitem = requestPath.substring(ofpos + 1);
                    resVal = getJsonPathValue(cutitem, resVal);
                }
            }
        }
        return resVal;
    }

    /**
     * Resolves "$n$path$" against the response of the group's n-th entry, counted from 1, and
     * "#id#path#" against the saved response of the database row with that id. For "$1$token$",
     * where the first response is {"token":"abc"}, it returns "abc". A failed lookup or parse
     * returns the key string unchanged, and '$' is tested before '#'.
     */
    public final Object resolveReference(String key,ArrayList items)
    {
        Object resolvedObject = key;

        try
        {
            if(key.contains("$"))
            {
                ArrayList values = splitBetweenDelimiters(key, "$");

                if(values != null)
                {
                    //values.get(0) = "3" and values.get(1) = "responsePolicies[1].breachRiskLevel";

                    String strIntPos = (String) values.get(0);
                    String rkey = (String) values.get(1);

                    int index = Integer.parseInt(strIntPos);

                    // Index 3 reads items.get(2). An index larger than the list size leaves the
                    // key unchanged.
                    if (items != null && index <= items.size())
                    {
                        OfflineSyncVO entry = (OfflineSyncVO) items.get(index - 1);

                        Object respObj = lookupResponseValue(rkey, entry);

                        if (respObj != null)
                        {
                            resolvedObject = respObj;
                        }
                    }
                }
            }
            else if(key.contains("#"))
            {
                ArrayList values = splitBetweenDelimiters(key, "#");

                if(values != null)
                {   //#2#referrer.roleName#
                    String id = (String) values.get(0);
                    String rkey = (String) values.get(1);

                    String where = "id = ?";
                    String[] args = {id};
                    ArrayList results = DbManager.getInstance().getOfflineSyncRequests(where, args);

                    if(results.size() > 0)
                    {
                        OfflineSyncVO entry = (OfflineSyncVO) results.get(0);

                        Object respObj = lookupResponseValue(rkey, entry);

                        if (respObj != null)
                        {
                            resolvedObject = respObj;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

        return resolvedObject;
    }

    /**
     * Reads the response file written by handleResponse in the platform charset and applies the
     * path to it. It returns null when no response has been saved or when reading or parsing
     * fails.
     */
    public final Object lookupResponseValue(String rkey,OfflineSyncVO entry)
    {
        Object resolvedObject = null;

        try
        {
            if(entry != null)
            {
                String path = entry.getResponsePath();

                if(path != null && path.length() > 0)
                {
                    byte[] bytes = FileUtils.readFile(path);
                    if(bytes != null)
                    {
                        String dataContent = new String(bytes);
                        resolvedObject = getJsonPathValue(rkey, dataContent);
                    }
                }
            }
        }
        catch (Exception e)
        {
            resolvedObject = null;
        }

        return resolvedObject;
    }

    /**
     * Replaces elements in place. Unlike resolveJsonObject, it stores a resolved string element as
     * the raw value, which may be a number or a nested object.
     */
    public final JSONArray resolveJsonArray(JSONArray jarray,ArrayList items) throws JSONException
    {

        for (int i = 0; i < jarray.length(); i++)
        {

            Object jobj = jarray.opt(i);

            if (jobj instanceof JSONObject)
            {
                JSONObject jsonObject = (JSONObject) jobj;
                jsonObject = resolveJsonObject(jsonObject, items);
                jarray.put(i, jsonObject);
            }
            else if(jobj instanceof JSONArray)
            {
                JSONArray ja = (JSONArray) jobj;
                ja = resolveJsonArray(ja, items);
                jarray.put(i, ja);
            }
            else if(jobj instanceof String)
            {
                String cvalue = (String) jobj;
                Object rval = resolveReference(cvalue, items);
                if(rval != null)
                {
                    jarray.put(i, rval);
                }
            }
        }
        return  jarray;


    }

    /**
     * Resolves values in place. put only replaces values under keys that already exist, so the key
     * iteration is not disturbed. A string whose text looks like a JSON array or object is parsed,
     * resolved and stored back as JSON text. If that parse fails, rval stays null and the original
     * string is kept. Any other exception returns null.
     */
    public final JSONObject resolveJsonObject(JSONObject jsonObject , ArrayList items)
    {
        try
        {
            Iterator jkeys = jsonObject.keys();

            while (jkeys.hasNext())
            {
                String ckey = (String) jkeys.next();
                Object cvalue = jsonObject.opt(ckey);

                if (cvalue instanceof JSONObject)
                {
                    JSONObject jo = (JSONObject) cvalue;
                    jo = resolveJsonObject(jo, items);
                    jsonObject.put(ckey, jo);
                }
                else    if (cvalue instanceof JSONArray)
                {

                    JSONArray ja = (JSONArray) cvalue;
                    ja = resolveJsonArray(ja, items);
                    jsonObject.put(ckey, ja);
                }

                else if (cvalue instanceof String)
                {
                    String  dvalue = (String)cvalue;
                    Object rval = null;//null value because if you initialise it with cvalue we cant check the condition is_String
                    if(dvalue.startsWith("[")){
                    try {
                        rval = resolveJsonArray(new JSONArray(dvalue), items);//resolving array
                    }
                    catch(JSONException e){}         // could be combnation of String and JSONArray
                    }

                else if(dvalue.startsWith("{"))
                    {
                        try
                        {
                            rval = resolveJsonObject(new JSONObject(dvalue), items);
                        }
                        catch (JSONException e) {}   // could be combnaion of String and JSONOBJECT
                    }
                    else{
                        rval = resolveReference((String) cvalue, items);}


                    // Resolved values are stored as strings, so a number 5 taken from a response
                    // goes into the body as "5".
                    if (rval != null)
                    {
                        rval = rval.toString();
                    }
                    if(rval != null)
                    {
                        jsonObject.put(ckey, rval);
                    }
                }
            }
            return  jsonObject;
        }
        catch (Exception e)
        {
        }
         return  null;
    }

    /**
     * Discards an entry only after 20 or more failed attempts, and then only once its time to live
     * or five days (432000000 ms) has passed since the request was made. With a ttl of 3600 and a
     * request two hours old, 20 failures discard it and 19 do not. A ttl of 0 leaves only the
     * five-day limit.
     */
    public final boolean discardIfExpired(OfflineSyncVO entry, ArrayList items)
    {
        long logTime = entry.getRequestTime();
        long lastSyncOn = entry.getLastSyncOn();
        long ttl = entry.getTimeToLive(); //in secs

        int tryStrategy = entry.getNumberOfRetries();

        long currentTime = System.currentTimeMillis();

        long timeElapsedSinceRequest = currentTime - logTime;

        boolean maxAgeExceeded = false;

        if(timeElapsedSinceRequest > 0)
        {
            long fiveDays = (5 * 24 * 60 * 60 * 1000);

            if(timeElapsedSinceRequest > fiveDays)
            {
                maxAgeExceeded = true;
            }
        }

        boolean discardRequest = false;

        // discard after 20 retries once the time to live (in secs) or five days have passed since the request
        if(tryStrategy >= 20 && ((ttl > 0 && timeElapsedSinceRequest > ttl*1000 ) || maxAgeExceeded))
        {
            discardRequest = true;

            // For a grouped entry the whole group list is marked corrupted and for deletion,
            // saved, and has its upload files removed, not just this entry.
            if (entry.getGroupId() != null && entry.getGroupId().length() > 0 && items != null)
            {
                for (int k = 0; k < items.size(); k++)
                {
                    OfflineSyncVO offlineSyncVO = (OfflineSyncVO) items.get(k);
                    offlineSyncVO.setCorrupted(true);
                    offlineSyncVO.setDelete(true);

                    DbManager.getInstance().updateOfflineSync(offlineSyncVO);

                    deleteUploadedFiles(offlineSyncVO);
                }
            }
            else
            {
                entry.setCorrupted(true);
                entry.setDelete(true);

                DbManager.getInstance().updateOfflineSync(entry);

                deleteUploadedFiles(entry);
            }
        }
        return discardRequest;
    }

}
