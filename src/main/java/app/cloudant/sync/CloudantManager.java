/*
 * Keeps one encrypted local Cloudant document store filled by a pull replicator, and answers
 * JSON-selector queries against it. getInstance returns a shared instance; startPullReplication
 * opens the store and builds the replicator through initialize on first use, clears pendingDocs
 * and starts the pull. PullListener adds each created or updated revision to the static
 * pendingDocs list. When the pull ends, onReplicationCompleted broadcasts those that match the
 * current environment as channel or micro-app updates, then wakes the thread waiting on the object
 * given to setLock. Query methods turn selectors into maps, run them through the store's query
 * engine and return non-deleted documents as a JSONArray.
 */
package app.cloudant.sync;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.documentstore.DocumentStoreNotOpenedException;
import com.cloudant.sync.query.FieldSort;
import com.cloudant.sync.query.QueryException;
import com.cloudant.sync.replication.PullSelector;
import com.cloudant.sync.replication.Replicator;
import com.cloudant.sync.replication.ReplicatorBuilder;
import com.cysaro.dronalite.vo.CategoryVO;

import com.cloudant.sync.datastore.encryption.AndroidKeyProvider;
import com.cloudant.sync.query.Index;
import com.cloudant.sync.query.Query;
import com.cloudant.sync.query.QueryResult;
import app.core.SessionState;
import app.db.DbManager;
import app.config.StoragePaths;
import dhq__.store.DocumentStore;
import dhq__.store.Revision;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudantManager {

    /**
     * Revisions stored during the current pull, filled by PullListener and read by
     * sendChangeBroadcasts; it is static, so every instance shares it, and each
     * startPullReplication clears it.
     */
    public static ArrayList pendingDocs = new ArrayList<>();

    /**
     * Shared instance, assigned only in getInstance.
     */
    public static CloudantManager instance;
    public com.cloudant.sync.documentstore.DocumentStore documentStore;
    public Replicator replicator;
    public Context context;
    /**
     * Set true just before a pull starts, and false on completion, error, reset or a failed setup.
     */
    public boolean replicationActive = false;
    public PullListener pullListener;
    public Handler mainHandler;
    /**
     * Must hold an integer string for broadcasts to be sent; null, the value after reset, makes
     * sendChangeBroadcasts return at once.
     */
    public String microAppPluginId = null;
    /**
     * Object another thread waits on; notifyLock wakes one waiter after each pull that completes,
     * fails or is reset.
     */
    public Object lock;
    /**
     * Seconds passed to the last restartReplication call.
     */
    public int retryDelay;
    public Index index;
    public boolean paused=false;

    /**
     * Only stores the context; the store is opened later by initialize.
     */
    public CloudantManager(Context context) {
        this.context = context;
    }

    /**
     * Builds "Bearer " plus the access_token of the first CouchDB detail entry. A missing token
     * gives "Bearer " alone, while any exception, such as null or empty details, gives the empty
     * string.
     */
    public static String authorizationHeader() {
         String authHeader= "";
        try {
            String access_token =  DbManager.getInstance().getCouchDbDetails().getJSONObject(0).optString("access_token");
            authHeader = "Bearer "+ access_token;
        }catch (Exception e){}

        return authHeader;
    }

    /**
     * Synchronized so that concurrent first calls create just one instance; later calls ignore
     * their context argument and keep the first one.
     */
    public static synchronized CloudantManager getInstance(Context context) {
        if (instance == null) {
            instance = new CloudantManager(context);
        }

        return instance;
    }

    public boolean isActive() {
        return replicationActive;
    }

    /**
     * Needs documentStore open and mainHandler set, which initialize does before calling it. A bad
     * remote URL throws URISyntaxException after the old replicator is stopped but before a new
     * one is built, and a non-numeric channel id from buildFilterJson propagates the same way.
     */
    public void setUpReplicator() throws URISyntaxException {

        // Stops any earlier replicator before the field is replaced by a new one.
        stopReplicator();

        URI uri = buildRemoteUri();

        // The replicator selector wraps the filter as {"selector": filter}.
        JSONObject selector = new JSONObject();
        try {
            selector.put("selector", buildFilterJson());
        } catch (JSONException e) {

        }

        com.cysaro.dronalite.Utils.Utils.logMessage("e", "CloudantManager", "selector query: " + selector.toString());

        // May be the empty string when the details cannot be read; the interceptor still sets it.
        String authHeader = authorizationHeader();

        replicator = ReplicatorBuilder.pull()
                .from(uri)
                .to(documentStore)
                .selector(new PullSelector(selector.toString()))
                .addRequestInterceptors(new AuthHeaderInterceptor(authHeader))
                .build();

        // Registers this manager so that onReplicationCompleted and onReplicationErrored receive
        // the replicator's events.
        replicator.getEventBus().register(this);

        // No CloudantListener is passed; the listener only collects documents into pendingDocs.
        pullListener = new PullListener(
                documentStore.database(),
                mainHandler,
                null
        );

        documentStore.database().query().register(pullListener);

        com.cysaro.dronalite.Utils.Utils.logMessage("e", "CloudantManager", "Set up replicators for URI:" + uri.toString());
    }

    public void setPaused(boolean isPaused) {
        paused = isPaused;
    }

    /**
     * Acts only when reback is non-null. It first broadcasts what pendingDocs holds, then
     * schedules a new pull on the main looper after delay seconds, so a delay of 5 posts it 5000
     * ms later. mainHandler must already exist, which initialize ensures.
     */
    public void restartReplication(String reback, int delay) {
        retryDelay = delay;

        if (reback != null) {
            sendChangeBroadcasts();

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPullReplication();
                }
            }, delay * 1000);

            com.cysaro.dronalite.Utils.Utils.logMessage("e", "CloudantManager", "Restarting "
                    + "replication in " + delay + " secs");
        }
    }

    /**
     * Start the replication
     */
    public void startPullReplication() {

        // Nothing happens when no CouchDB details exist; any exception in setup or start is only
        // logged.
        try {

            JSONArray data = DbManager.getInstance().getCouchDbDetails();
            if (data != null && data.length() > 0) {
                // Opens the store and builds the replicator; if setUpReplicator fails, initialize
                // closes the store and leaves replicator null, so the else branch below marks
                // replication inactive.
                if (isNotInitialized()) {
                    initialize();
                }

                // Cleared before each pull so that the broadcast after it covers only this pull's
                // documents; any documents not yet broadcast are dropped.
                pendingDocs.clear();


                if (replicator != null ) {
                    // Marked active before the start, so a pull that ends at once is not left marked active.
                    setReplicationActive(true);
                    replicator.start();

                    com.cysaro.dronalite.Utils.Utils.logMessage("e", "CloudantManager",
                            "Cloudant Pull replication started");
                } else {
                    setReplicationActive(false);
                    com.cysaro.dronalite.Utils.Utils.logMessage("e", "CloudantManager", "Pull replication not set up correctly");
                }
            }
        } catch (Exception ex) {
            com.cysaro.dronalite.Utils.Utils.logException(ex, "startPullReplication()", "CloudantManager");
        }
    }

    /**
     * Stops the replicator but keeps the field set; setUpReplicator later replaces it.
     */
    public void stopReplicator() {
        if (replicator != null) {
            replicator.stop();
        }
    }

    /**
     * Splits the stored url at "://" into scheme and host, rebuilds an optional port from its
     * number and appends database_name as the path, so a port written "0080" comes out as ":80".
     * Without "://" the scheme stays https and the host stays null, so the URI text contains
     * "null"; with no details the database is null as well.
     */
    public final URI buildRemoteUri() throws URISyntaxException {
        String block_protocol = "https";
        JSONArray data = DbManager.getInstance().getCouchDbDetails();
        String url = null;
        String db = null;
        if (data != null && data.length() > 0) {
            JSONObject obj = data.optJSONObject(0);
            if (obj != null) {
                db = obj.optString("database_name");
                String rawUrl = obj.optString("url");
                if (rawUrl.contains("://")) {
                    String[] urls = rawUrl.split("://");
                    if (urls.length > 1) {
                        block_protocol = urls[0];
                        url = urls[1];
                        // Text after a second colon is dropped; a path after the port, as in
                        // h:80/x, leaves the port text non-numeric.
                        if (url.contains(":")) {
                            String[] urlAndPort = url.split(":");
                            if (urlAndPort.length > 1) {
                                url = urlAndPort[0];
                                // A non-number throws NumberFormatException.
                                int port = Integer.parseInt(urlAndPort[1]);
                                url = url + ":" + port;
                            }
                        }
                    }
                }
            }
        }

        if (block_protocol.equals("http")) {

        }
        String urls = block_protocol + "://" + url + "/" + db;
        URI uri = new URI(urls);

        return uri;
    }

    /**
     * Order matters: reset stops the pull and wakes any waiter, closeStore nulls the store so the
     * next start reopens it, and only then is the CloudantDB directory deleted recursively.
     * Failures are logged, not thrown.
     */
    public void deleteDatabases() {
        try {
            reset();
            closeStore();
            File dbDirectory = context.getApplicationContext().getDatabasePath("CloudantDB");
            com.cysaro.dronalite.Utils.Utils.deleteRecursively(dbDirectory);
        } catch (Exception e) {
            com.cysaro.dronalite.Utils.Utils.logException(e, "deleteAllCouchBaseDatabases", "CloudantManager");
        }
    }

    /**
     * Stops the pull and marks it inactive, but leaves the store open and the replicator field
     * set; clearing microAppPluginId stops further broadcasts until it is set again.
     */
    public void reset() {
        stopReplicator();
        setReplicationActive(false);
        //need to unblock all threads waiting for the document updates
        notifyLock();

        setMicroAppPluginId(null);
    }

    /**
     * Returns null for null, empty or unparsable text, in which case the query runs with a null
     * selector.
     */
    public final Map jsonToMap(String jsonString) {
        Map convertedMap = null;
        try {
            if (jsonString != null && jsonString.length() > 0) {
                JSONObject jsonObject = new JSONObject(jsonString);
                convertedMap = jsonToMap(jsonObject);
            }
        } catch (JSONException e) {

        }
        return convertedMap;
    }

    /**
     * Returns what runQuery builds: a JSONArray of documents, or a JSONObject with a "data"
     * message when the query is rejected.
     */
    public Object queryDocuments(String selector_query, int offset, int size, String table_type, JSONArray fields, JSONArray sorting_field) {
        Object result = null;

        Map selector = jsonToMap(selector_query);
        result = runQuery(selector, offset, size, table_type, fields, sorting_field);

        return result;
    }

    /**
     * Field and sort lists are null when none are requested. A QueryException yields {"data":
     * message}, while a DocumentStoreException leaves foundDocs null and gives an empty array.
     * Deleted revisions are skipped, and an error while iterating keeps the documents converted so
     * far.
     */
    public Object runQuery(Map selector_data, int offset, int size, String table_type, JSONArray fields, JSONArray sorting_field) {
        List fields_data = getListOfFields(table_type, fields);
        List sorting_data = getListOfFieldsToBeSorted(sorting_field);
        JSONObject results = new JSONObject();

        QueryResult foundDocs = null;
        try {

            // The count is only logged.
            long total = documentStore.database().count();
            com.cysaro.dronalite.Utils.Utils.logMessage("e", "CloudantManager", "Total Docs " + total);

            com.cysaro.dronalite.Utils.Utils.logMessage("e", "CloudantManager", "QueryStart");
            foundDocs = documentStore.query().find(selector_data, offset, size, fields_data, sorting_data);
            com.cysaro.dronalite.Utils.Utils.logMessage("e", "CloudantManager", "QueryStop");
        } catch (QueryException qe) {
            com.cysaro.dronalite.Utils.Utils.logException(qe, "fnGetCloudantDBData", "CloudantManager");
            try {
                results.put("data", "Please check the sorting keys, requested field not indexed");
                return results;
            } catch (JSONException e) {

            }
        } catch (DocumentStoreException e) {

        }

        JSONArray resultsJsonArray = new JSONArray();
        if (foundDocs != null) {
            try {
                for (Revision r : foundDocs) {
                    if (!r.isDeleted()) {
                        JSONObject json = DocumentJsonConverter.toJson(r);

                        if (json != null) {
                            resultsJsonArray.put(json);
                        }
                    }
                }
            } catch (Exception e) {
                com.cysaro.dronalite.Utils.Utils.logException(e, "fnGetCloudantDBData", "CloudantManager");
            }
        }

        return resultsJsonArray;
    }

    /**
     * Builds {"channel_id": id, "sync": true, "$or": [...]}: one plugin_id 0 filter for each beta
     * suffix, then filters for each category, where a "folderview" category contributes its
     * children instead of itself. An exception inside the try returns the keys put so far,
     * possibly without "$or".
     */
    public final JSONObject buildFilterJson() {

        SessionState state = SessionState.getInstance();
        String deviceId = state.getDeviceId(context);
        // Parsed outside the try, so a non-numeric channel id is thrown out of this method to
        // setUpReplicator's caller.
        int channelId = Integer.parseInt(DbManager.getInstance().getChannelId(deviceId, context));

        JSONObject json = new JSONObject();
        try {
            json.put("channel_id", channelId);
            json.put("sync", true);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < StoragePaths.getBetaSuffixes().length; i++) {
                jsonArray.put(buildPluginFilter("0", StoragePaths.getBetaSuffixes()[i]));
            }

            ArrayList<CategoryVO> actionarray = SessionState.getInstance().getMeta().getActionarray();
            for (int j = 0; j < actionarray.size(); j++) {

                // Compared case-insensitively; only one level of children is expanded.
                if (actionarray.get(j).getDescription().equalsIgnoreCase("folderview")) {

                    ArrayList<CategoryVO> subActionarray = actionarray.get(j).getActionarray();
                    for (int k = 0; k < subActionarray.size(); k++) {
                        addCategoryFilters(subActionarray.get(k), jsonArray);
                    }
                } else {
                    addCategoryFilters(actionarray.get(j), jsonArray);
                }
            }

            json.put("$or", jsonArray);

        } catch (Exception ex) {

            com.cysaro.dronalite.Utils.Utils.logException(ex, "fnGetFilterJsonObject()", "CloudantManager");
        }

        return json;
    }


    /**
     * Returns {"plugin_id": int, "env": name}; a non-numeric pluginId fails before env is set, so
     * an empty object is returned and still added to the filter list.
     */
    public final JSONObject buildPluginFilter(String pluginId, String environment) {
        JSONObject json = new JSONObject();
        try {
            json.put("plugin_id", Integer.parseInt(pluginId));
            json.put("env", com.cysaro.dronalite.Utils.Utils.getEnvName(environment));
        } catch (Exception ex) {
            com.cysaro.dronalite.Utils.Utils.logException(ex, "fnGetIndividualPluginFilterObject", "Utils");
        }
        return json;
    }

    public final boolean isNotInitialized() {
        return (documentStore == null);
    }

    /**
     * Nulling the field makes isNotInitialized true, so the next startPullReplication reopens the
     * store.
     */
    private void closeStore() {
        if (documentStore != null) {
            documentStore.close();
            documentStore = null;
        }
    }

    /**
     * Returns at once when the store is already open. Otherwise it creates mainHandler on the main
     * looper and loads the SQLCipher native libraries before the encrypted store is opened at
     * CloudantDB/couchdb under the app database path. It then creates the JSON index and sets up
     * the replicator. Each failure ends in the logging catches below, so nothing is thrown to the
     * caller.
     */
    public final void initialize() {
        try {
            if (!isNotInitialized()) {
                return;
            }
            com.cysaro.dronalite.Utils.Utils.logMessage("e", "CloudantManager", "Starting Initialize");
            mainHandler = new Handler(Looper.getMainLooper());

            File path = context.getApplicationContext().getDatabasePath("CloudantDB");

            SQLiteDatabase.loadLibs(context);

            AndroidKeyProvider storeConfig = new AndroidKeyProvider(context, "CloudantDB", "CloudantDBIdentifier");

            documentStore = com.cloudant.sync.documentstore.DocumentStore.getInstance(new File(path,"couchdb"), storeConfig);
            Query queryResult = documentStore.query();
            try {

                // Index over table_id, table_type, plugin_id and row_seq; a failure is logged and
                // initialization goes on without it.
                index = queryResult.createJsonIndex(Arrays.asList(
                        new FieldSort("table_id"),
                        new FieldSort("table_type"),
                        new FieldSort("plugin_id"),
                        new FieldSort("row_seq")),"cloudantIndex_new");
            } catch (Exception ex) {
                com.cysaro.dronalite.Utils.Utils.logException(ex, "fnInitialize", "CloudantManager");
            }

            com.cysaro.dronalite.Utils.Utils.logMessage("e", "CloudantManager", "Set up database at " + path.getAbsolutePath());
            // mainHandler exists before the replicator is set up; a failed setup closes the store so
            // the next start opens it again.
            try {
                setUpReplicator();
            } catch (Exception ex) {
                replicator = null;
                closeStore();
                // Rethrown only to reach the logging catches below.
                throw ex;
            }
            com.cysaro.dronalite.Utils.Utils.logMessage("e", "CloudantManager", "CloudantManager set up " + path.getAbsolutePath());
        } catch (URISyntaxException ex) {
            com.cysaro.dronalite.Utils.Utils.logException(ex, "CloudantManager()", "CloudantManager");
        } catch (DocumentStoreNotOpenedException ex) {
            com.cysaro.dronalite.Utils.Utils.logException(ex, "CloudantManager()", "CloudantManager");
        } catch (Exception e) {
            com.cysaro.dronalite.Utils.Utils.logException(e, "CloudantManager()", "CloudantManager");
        }
    }


    /**
     * Synchronizes on lock because Object.notify requires holding its monitor; does nothing before
     * setLock has been called.
     */
    public void notifyLock() {
        if (lock != null) {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    /*
    Checks the pending documents for channel and microapp changes;
    if update happened for any of them, broadcast is send so that corresponding updates are shown on ui
     */
    public final void sendChangeBroadcasts() {
        // Without a micro-app id nothing is broadcast, channel documents included.
        if (microAppPluginId == null) {
            return;
        }

        //env name to be converted to cloudant env
        String env = com.cysaro.dronalite.Utils.Utils.getEnvName(com.cysaro.dronalite.Utils.Utils.cachedDeviceId);
        // A null environment name for the cached device id also sends nothing.
        if (env == null) {
            return;
        }

        try {
            // A non-numeric id throws here and is logged by the catch below, so no broadcast goes
            // out.
            int microAppId = Integer.parseInt(microAppPluginId);

            JSONArray channelDocs = new JSONArray();
            JSONArray microAppDocs = new JSONArray();

            ArrayList revs = pendingDocs;

            //extract JSON from documents. Split them into channel and microapp documents
            if (revs != null && revs.size() > 0) {

                for (int i = 0; i < pendingDocs.size(); i++) {
                    JSONObject rev = DocumentJsonConverter.toJson((Revision) pendingDocs.get(i));
                    if (rev != null) {
                        // Documents lacking plugin_id or env are skipped; env is matched
                        // case-insensitively.
                        if (rev.has("plugin_id") && rev.has("env")) {
                            int plugin_id = rev.optInt("plugin_id");
                            String environment = rev.optString("env");

                            if (env.equalsIgnoreCase(environment)) {
                                // optInt gives 0 for a non-numeric plugin_id, so such documents
                                // count as channel documents; if the micro-app id is 0, the
                                // channel check wins and the micro-app list stays empty.
                                if (plugin_id == Integer.parseInt("0")) {
                                    channelDocs.put(rev);
                                } else if (plugin_id == microAppId) {
                                    microAppDocs.put(rev);
                                }
                            }
                        }
                    }
                }
            }

            // The payload is the JSON array text under "changed_data". pendingDocs is not cleared
            // here, so a second call before the next start sends the same documents again.
            if (channelDocs.length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("changed_data", String.valueOf(channelDocs));
                com.cysaro.dronalite.Utils.Utils.sendLocalBroadcast("channeldocumentupdated", context, bundle);

                com.cysaro.dronalite.Utils.Utils.logMessage("e", "CloudantManager", "Channel document update " +
                        "BroadCast " +
                        "sent," +
                        " Total Document changed: " + channelDocs.length());
            }


            if (microAppDocs.length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("changed_data", String.valueOf(microAppDocs));
                com.cysaro.dronalite.Utils.Utils.sendLocalBroadcast("currentmicroappdocumentupdated", context, bundle);

                com.cysaro.dronalite.Utils.Utils.logMessage("e", "CloudantManager", "MicroApp document " +
                        "update BroadCast sent," +
                        " Total Document changed: " + microAppDocs.length());
            }

            if (channelDocs.length() == 0 && microAppDocs.length() == 0) {
                com.cysaro.dronalite.Utils.Utils.logMessage("e", "CloudantManager", "No update trigger sent");
            }

        } catch (Exception ex) {
            com.cysaro.dronalite.Utils.Utils.logException(ex, "fnProcessDocsForTriggerOnSyncCompletion", "CouchDBManager");
        }
    }

    /**
     * Adds one filter for each environment in the category's list. With no list, it adds one
     * filter with an empty environment when the category id is non-empty; otherwise it adds
     * nothing.
     */
    public final void addCategoryFilters(CategoryVO categoryVO, JSONArray jsonArray) {

        if (categoryVO != null && jsonArray != null) {

            if (categoryVO.getEnvList() != null && !categoryVO.getEnvList().isEmpty()) {
                for (int i = 0; i < categoryVO.getEnvList().size(); i++) {
                    jsonArray.put(buildPluginFilter(categoryVO.getCategoryId(),
                            categoryVO.getEnvList().get(i)));
                }
            } else if (categoryVO.getCategoryId() != null && !categoryVO.getCategoryId().isEmpty()) {
                jsonArray.put(buildPluginFilter(categoryVO.getCategoryId(), ""));
            }

        }
    }

    /**
     * The waiter woken by notifyLock must wait on this same object.
     */
    public void setLock(Object lock) {
        this.lock = lock;
    }

    public void setReplicationActive(boolean replicationActive) {
        this.replicationActive = replicationActive;
    }

    /**
     * Nested objects and arrays are converted; plain values in the array are kept as they are.
     */
    public final List jsonArrayToList(JSONArray jsonArray) {
        List data = new ArrayList();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Object object = jsonArray.opt(i);

                // Recurses into jsonToMap for objects and into itself for arrays; JSONObject.NULL
                // is not a Java null, so JSON nulls pass the check below and are kept.
                if (object instanceof JSONObject) {
                    data.add(jsonToMap((JSONObject) object));
                } else if (object instanceof JSONArray) {
                    data.add(jsonArrayToList((JSONArray) object));
                } else if (object != null) {
                    data.add(object);
                }
            }
        }
        return data;
    }


    /**
     * Copies every key, converting nested objects and arrays recursively, while JSON nulls stay as
     * JSONObject.NULL. Any exception, including one from a null argument, returns the map built so
     * far.
     */
    public final Map jsonToMap(JSONObject jsonObject) {
        Map map = new HashMap();
        try {
            Iterator<String> keysItr = jsonObject.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                Object value = jsonObject.opt(key);

                if (value instanceof JSONObject) {
                    value = jsonToMap((JSONObject) value);
                } else if (value instanceof JSONArray) {
                    value = jsonArrayToList((JSONArray) value);
                }

                map.put(key, value);
            }
        } catch (Exception e) {

        }
        return map;
    }

    public void setMicroAppPluginId(String microAppPluginId) {
        this.microAppPluginId = microAppPluginId;
    }

    /**
     * Queries the first 15 documents matching {"plugin_id": 0}, with no field list or sorting;
     * returns null only if building the query throws.
     */
    public Object getChannelData() {
        Object result = null;
        try {

            JSONObject selector_data = new JSONObject();
            selector_data.put("plugin_id", Integer.parseInt("0"));
            String selector = selector_data.toString();
            int offset = 0;
            int size = 15;
            String table = null;
            JSONArray fields = null;
            JSONArray sorting = null;
            result = queryDocuments(selector, offset, size, table, fields, sorting);
        } catch (Exception e) {
            com.cysaro.dronalite.Utils.Utils.logException(e, "getChannelData", "CouchDBManager");
        }
        return result;
    }

    /**
     * When data is non-empty it is changed in place, so the caller's object gains table_id,
     * table_type and plugin_id. For "record" and "internal" the result is {"data": documents,
     * "schema": first schema document or a message}; other table types return the plain query
     * result.
     */
    public Object getDocument(String table_id, JSONObject data, String microAppTableName, int activePluginId, int offset, int size, JSONArray fields, JSONArray sorting) {

        Object result = null;
        try {

            JSONObject query = data != null && data.length() > 0 ? data : null;
            query = query == null ? new JSONObject() : query;

            if (table_id != null && table_id.length() > 0) {
                query.put("table_id", table_id);
            }
            query.put("table_type", microAppTableName);
            query.put("plugin_id", activePluginId);

            if (microAppTableName.equalsIgnoreCase("record") ||
                    microAppTableName.equalsIgnoreCase("internal")) {

                JSONObject record = new JSONObject();
                result = queryDocuments(query.toString(), offset, size, microAppTableName, fields, sorting);

                record.put("data", result);

                if (microAppTableName.equalsIgnoreCase("record")) {
                    query.put("table_type", "record_schema");
                } else if (microAppTableName.equalsIgnoreCase("internal")) {
                    query.put("table_type", "internal_schema");
                }

                // The schema lookup drops sorting and starts at offset zero, keeping the same size.
                Object schema = queryDocuments(query.toString(), 0, size, microAppTableName, fields, null);

                if (schema != null) {
                    // If the schema query returned its {"data": message} object, this cast throws,
                    // and the catch below retries without fields, or returns null if fields were
                    // already null.
                    JSONArray schemaData = (JSONArray) schema;
                    if (schemaData.length() != 0) {
                        record.put("schema", schemaData.opt(0));
                    } else {
                        record.put("schema", "Schema document not found. Probably it is not synced yet.");
                    }
                } else {
                    record.put("schema", "Schema document not found. Probably it is not synced yet.");
                }

                result = record;

            } else {
                result = queryDocuments(query.toString(), offset, size, microAppTableName, fields, sorting);
            }

        } catch (Exception e) {
            // The retry passes fields as null, so a second failure returns null instead of
            // recursing again.
            com.cysaro.dronalite.Utils.Utils.logException(e, "getDocument", "CouchDBManager");
            // retry once without the requested fields
            result = fields != null
                    ? getDocument(table_id, data, microAppTableName, activePluginId, offset, size, null, sorting)
                    : null;
        }

        return result;
    }

    /**
     * Returns null, which is passed on to find as is, unless a table type and a non-empty fields
     * array are given. Each entry is turned into a string, and "record" or "internal" adds
     * "schema", so ["name"] with record gives [name, schema]. An exception returns the list built
     * so far.
     */
    public final List getListOfFields(String table_type, JSONArray fields) {
        List list = null;


        try {
            if (!TextUtils.isEmpty(table_type) && fields != null && fields.length() > 0) {
                list = new ArrayList();

                for (int i = 0; i < fields.length(); i++) {
                    String data = String.valueOf(fields.get(i));
                    list.add(data);
                }

                if (table_type.equalsIgnoreCase("record") ||
                        table_type.equalsIgnoreCase("internal")) {
                    list.add("schema");
                }
            }
        } catch (Exception e) {
            com.cysaro.dronalite.Utils.Utils.logException(e, "getListOfFields", "CloudantManager");
        }
        return list;
    }

    /**
     * Matching is exact: only "DESC" and "desc" give descending, and any other text, such as
     * "Desc", sorts ascending.
     */
    public final FieldSort.Direction toSortDirection(String direction) {
        FieldSort.Direction order;

        switch (direction) {
            case "DESC":
            case "desc":
                order = FieldSort.Direction.DESCENDING;
                break;
            case "ASC":
            case "asc":
                order = FieldSort.Direction.ASCENDING;
                break;
            default:
                order = FieldSort.Direction.ASCENDING;
                break;
        }
        return order;
    }

    /**
     * Each array entry is an object whose keys are field names and whose values are directions,
     * and each key gives one FieldSort, so [{"row_seq": "desc"}] sorts row_seq descending. Returns
     * null for a null or empty array; an exception returns the sorts built so far.
     */
    public final List getListOfFieldsToBeSorted(JSONArray sorting_field) {
        List list = null;

        try {
            if (sorting_field != null && sorting_field.length() > 0) {
                list = new ArrayList();
                for (int i = 0; i < sorting_field.length(); i++) {

                    JSONObject obj = sorting_field.getJSONObject(i);
                    Iterator<String> sortKeysIterator = obj.keys();
                    String direction = null;
                    while (sortKeysIterator.hasNext()) {
                        String key = sortKeysIterator.next();
                        direction = obj.getString(key);
                        list.add(new FieldSort(key, toSortDirection(direction)));
                    }

                }

            }
        } catch (Exception e) {

            com.cysaro.dronalite.Utils.Utils.logException(e, "getListOfFieldsToBeSorted", "CloudantManager");
        }

        return list;
    }

    /**
     * Same as getChannelData with the given plugin id; a non-numeric id is logged and null is
     * returned.
     */
    public Object getMicroAppData(String microAppId) {
        Object result = null;
        try {

            JSONObject selector_data = new JSONObject();
            selector_data.put("plugin_id", Integer.parseInt(microAppId));
            String selector = selector_data.toString();
            int offset = 0;
            int size = 15;
            String table = null;
            JSONArray fields = null;
            JSONArray sorting = null;
            result = queryDocuments(selector, offset, size, table, fields, sorting);
        } catch (Exception e) {
            com.cysaro.dronalite.Utils.Utils.logException(e, "getMicroAppData", "CouchDBManager");
        }
        return result;
    }

    // Micro apps: the end of a pull reports its documents to the page and frees the waiting worker
    @com.cloudant.sync.event.Subscribe
    public void onReplicationCompleted(com.cloudant.sync.event.notifications.ReplicationCompleted event) {
        // Marked inactive before broadcasting and waking the waiter, so a thread woken by
        // notifyLock already sees isActive false.
        setReplicationActive(false);
        sendChangeBroadcasts();
        notifyLock();
    }

    @com.cloudant.sync.event.Subscribe
    public void onReplicationErrored(com.cloudant.sync.event.notifications.ReplicationErrored event) {
        // No broadcast on failure; pendingDocs keeps its documents until the next start clears
        // them.
        com.cysaro.dronalite.Utils.Utils.logMessage("e", "CloudantManager", "Pull replication failed: " + event.errorInfo);
        setReplicationActive(false);
        notifyLock();
    }

    /**
     * Static nested listener that writes the outer static pendingDocs list; the loader argument is
     * not stored.
     */
    public static class PullListener {
        public DocumentStore source;

        public Handler handler;

        public long lastSeq = -1;

        public PullListener(DocumentStore source, Handler handler, CloudantListener loader) {
            this.source = source;
            this.handler = handler;
        }

        // Micro apps: each document the pull stores is kept for sendChangeBroadcasts
        @com.cloudant.sync.event.Subscribe
        public void onDocumentCreated(com.cloudant.sync.event.notifications.DocumentCreated event) {
            pendingDocs.add(event.newDocument);
        }

        /**
         * A document created and then updated in the same pull is added twice.
         */
        @com.cloudant.sync.event.Subscribe
        public void onDocumentUpdated(com.cloudant.sync.event.notifications.DocumentUpdated event) {
            pendingDocs.add(event.newDocument);
        }
    }
}
