/*
 * Stand-in for com.cloudant.sync.query.QueryResult (Cloudant Sync Android, not served by any
 * registry): the revisions a query found, in result order.
 */
package com.cloudant.sync.query;

import dhq__.store.Revision;

import java.util.Iterator;
import java.util.List;

public class QueryResult implements Iterable<Revision> {

    public final List<Revision> revisions;

    public QueryResult(List<Revision> revisions) {
        this.revisions = revisions;
    }

    @Override
    public Iterator<Revision> iterator() {
        return revisions.iterator();
    }
}
