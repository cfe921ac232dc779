/*
 * Stand-in for com.cloudant.sync.replication.PullSelector (Cloudant Sync Android, not served by any
 * registry): the Mango selector body ({"selector": {...}}) sent to the source's _changes feed.
 */
package com.cloudant.sync.replication;

public class PullSelector {

    public final String selector;

    public PullSelector(String selector) {
        this.selector = selector;
    }

    public String getSelector() {
        return selector;
    }
}
