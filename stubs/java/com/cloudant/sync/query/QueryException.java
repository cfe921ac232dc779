/*
 * Stand-in for com.cloudant.sync.query.QueryException (Cloudant Sync Android, not served by any
 * registry): an invalid query, such as sorting on a field no index covers.
 */
package com.cloudant.sync.query;

public class QueryException extends Exception {

    public QueryException(String message) {
        super(message);
    }
}
