/*
 * Stand-in for com.cloudant.sync.event.notifications.ReplicationErrored (Cloudant Sync Android,
 * not served by any registry): posted on a replicator's event bus when a run fails.
 */
package com.cloudant.sync.event.notifications;

import com.cloudant.sync.replication.Replicator;

public class ReplicationErrored {

    public final Replicator replicator;
    public final Throwable errorInfo;

    public ReplicationErrored(Replicator replicator, Throwable errorInfo) {
        this.replicator = replicator;
        this.errorInfo = errorInfo;
    }
}
