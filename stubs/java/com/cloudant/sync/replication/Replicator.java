/*
 * Stand-in for com.cloudant.sync.replication.Replicator (Cloudant Sync Android, not served by any
 * registry). Plainest working pull: start() reads the source database's _changes feed with
 * include_docs=true from the last checkpoint (POST with filter=_selector and the selector body when
 * one is set, else GET), through the request interceptors, stores each changed document's current
 * revision in the target store, saves last_seq as the checkpoint and posts ReplicationCompleted
 * (or ReplicationErrored) on its event bus. Attachments and revision histories are not pulled.
 */
package com.cloudant.sync.replication;

import com.cloudant.http.HttpConnection;
import com.cloudant.http.HttpConnectionRequestInterceptor;
import com.cloudant.sync.event.EventBus;
import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;
import com.cloudant.sync.internal.documentstore.BasicDocumentBody;
import com.cloudant.sync.internal.documentstore.DatabaseImpl;

import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Here this is a class that runs one pull directly, while in the library Replicator is an
 * interface whose implementation tracks a replication state and exposes getState and getId.
 */
public class Replicator {

    public final URI source;
    public final DatabaseImpl target;
    public final PullSelector selector;
    public final List<HttpConnectionRequestInterceptor> requestInterceptors;
    public final EventBus eventBus = new EventBus();
    public volatile Thread running;
    public volatile boolean stopping;

    public Replicator(URI source, DatabaseImpl target, PullSelector selector,
                      List<HttpConnectionRequestInterceptor> requestInterceptors) {
        this.source = source;
        this.target = target;
        this.selector = selector;
        this.requestInterceptors = requestInterceptors;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Starts a run in the background unless one is running already.
     */
    public synchronized void start() {
        if (running != null) {
            return;
        }
        stopping = false;
        running = new Thread(new Runnable() {
            @Override
            public void run() {
                pull();
            }
        }, "cloudant-pull");
        running.start();
    }

    public void stop() {
        stopping = true;
    }

    public void pull() {
        int documents = 0;
        try {
            String checkpointId = source + "|" + (selector == null ? "" : selector.getSelector());
            String since = target.getCheckpoint(checkpointId);
            String url = source + "/_changes?include_docs=true"
                    + (since == null ? "" : "&since=" + URLEncoder.encode(since, "UTF-8"))
                    + (selector == null ? "" : "&filter=_selector");
            HttpConnection connection = new HttpConnection(selector == null ? "GET" : "POST", new URL(url),
                    "application/json");
            connection.requestProperties.put("Accept", "application/json");
            connection.requestInterceptors.addAll(requestInterceptors);
            if (selector != null) {
                connection.setRequestBody(selector.getSelector());
            }
            Map changes = BasicDocumentBody.MAPPER.readValue(connection.responseAsString(), Map.class);
            List results = (List) changes.get("results");
            for (int i = 0; results != null && i < results.size() && !stopping; i++) {
                Map change = (Map) results.get(i);
                Map doc = (Map) change.get("doc");
                if (doc == null) {
                    continue;
                }
                Map body = new HashMap(doc);
                // _id, _rev, _deleted and the other reserved fields are not part of the body.
                for (Iterator keys = body.keySet().iterator(); keys.hasNext(); ) {
                    if (String.valueOf(keys.next()).startsWith("_")) {
                        keys.remove();
                    }
                }
                if (target.forceInsert(String.valueOf(doc.get("_id")), String.valueOf(doc.get("_rev")),
                        Boolean.TRUE.equals(doc.get("_deleted")) || Boolean.TRUE.equals(change.get("deleted")),
                        new BasicDocumentBody(body)) != null) {
                    documents++;
                }
            }
            if (!stopping && changes.get("last_seq") != null) {
                target.putCheckpoint(checkpointId, String.valueOf(changes.get("last_seq")));
            }
            running = null;
            // The batch count is always 1 here, while the library reports how many batches of
            // changes it actually pulled.
            eventBus.post(new ReplicationCompleted(this, documents, 1));
        } catch (Exception e) {
            running = null;
            eventBus.post(new ReplicationErrored(this, e));
        }
    }
}
