/*
 * Stand-in for com.cloudant.sync.query.FieldSort (Cloudant Sync Android, not served by any
 * registry): a field name with a sort direction, used for index fields and query sorting.
 */
package com.cloudant.sync.query;

public class FieldSort {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    public final String field;
    public final Direction sort;

    public FieldSort(String field) {
        this(field, Direction.ASCENDING);
    }

    public FieldSort(String field, Direction sort) {
        this.field = field;
        this.sort = sort;
    }
}
