/*
 * Stand-in for com.cloudant.sync.query.Index (Cloudant Sync Android, not served by any registry):
 * a named JSON index over a list of fields.
 */
package com.cloudant.sync.query;

import java.util.List;

public class Index {

    public final List<FieldSort> fieldNames;
    public final String indexName;

    public Index(List<FieldSort> fieldNames, String indexName) {
        this.fieldNames = fieldNames;
        this.indexName = indexName;
    }
}
