/*
 * Stand-in for com.cloudant.sync.event.notifications.ReplicationCompleted (Cloudant Sync Android,
 * not served by any registry): posted on a replicator's event bus when a run ends (or is stopped).
 */
package com.cloudant.sync.event.notifications;

import com.cloudant.sync.replication.Replicator;

public class ReplicationCompleted {

    public final Replicator replicator;
    public final int documentsReplicated;
    public final int batchesReplicated;

    public ReplicationCompleted(Replicator replicator, int documentsReplicated, int batchesReplicated) {
        this.replicator = replicator;
        this.documentsReplicated = documentsReplicated;
        this.batchesReplicated = batchesReplicated;
    }
}
