/*
 * Stand-in for com.cloudant.sync.query.Query (Cloudant Sync Android, not served by any registry).
 * Plainest working form of Cloudant Query over a store: find() matches every current document's
 * JSON body against a Mango selector ($and, $or, $nor, $not, $eq, $ne, $gt, $gte, $lt, $lte,
 * $exists, $in, $nin, $size, $mod, $regex; dotted paths; implicit $eq, where an array field
 * matches if an element does), sorts by the given fields (each must be covered by an index made
 * with createJsonIndex, as in Cloudant Query), then applies skip, limit (0 = no limit) and the
 * field projection. Indexes are kept in memory; documents are scanned rather than looked up.
 */
package com.cloudant.sync.query;

import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.internal.documentstore.BasicDocumentBody;
import com.cloudant.sync.internal.documentstore.DatabaseImpl;
import com.cloudant.sync.internal.documentstore.InternalDocumentRevision;

import dhq__.store.Revision;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class Query {

    public static final Object MISSING = new Object();

    public final DatabaseImpl database;
    public final List<Index> indexes = new CopyOnWriteArrayList<>();

    public Query(DatabaseImpl database) {
        this.database = database;
    }

    /**
     * Creates the index, replacing an earlier one of the same name.
     */
    public Index createJsonIndex(List<FieldSort> fields, String indexName) throws QueryException {
        if (fields == null || fields.isEmpty()) {
            throw new QueryException("An index needs at least one field");
        }
        // A same-named index is simply replaced here, whereas Cloudant Query refuses to redefine
        // an existing index name with different fields.
        for (Index index : indexes) {
            if (index.indexName.equals(indexName)) {
                indexes.remove(index);
            }
        }
        Index index = new Index(fields, indexName);
        indexes.add(index);
        return index;
    }

    public QueryResult find(Map<String, Object> query, long skip, long limit, List<String> fields,
                            final List<FieldSort> sortDocument) throws QueryException {
        if (query == null) {
            throw new QueryException("The query selector must not be null");
        }
        if (sortDocument != null) {
            for (FieldSort sort : sortDocument) {
                if (!isIndexed(sort.field)) {
                    throw new QueryException("Cannot sort on field " + sort.field + ", it is not indexed");
                }
            }
        }
        List<Revision> found = new ArrayList<>();
        try {
            for (Object revision : database.getAll()) {
                if (matches(((Revision) revision).getBody().asMap(), query)) {
                    found.add((Revision) revision);
                }
            }
        } catch (DocumentStoreException e) {
            throw new QueryException(String.valueOf(e.getCause()));
        } catch (ClassCastException e) {
            throw new QueryException("Invalid selector: " + e.getMessage());
        }
        if (sortDocument != null && !sortDocument.isEmpty()) {
            Collections.sort(found, new Comparator<Revision>() {
                @Override
                public int compare(Revision a, Revision b) {
                    for (FieldSort sort : sortDocument) {
                        int c = compareValues(valueAt(a.getBody().asMap(), sort.field),
                                valueAt(b.getBody().asMap(), sort.field));
                        if (c != 0) {
                            return sort.sort == FieldSort.Direction.DESCENDING ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        int from = (int) Math.min(Math.max(skip, 0), found.size());
        int to = limit > 0 ? (int) Math.min(found.size(), from + limit) : found.size();
        List<Revision> page = new ArrayList<>();
        for (Revision revision : found.subList(from, to)) {
            page.add(fields == null || fields.isEmpty() ? revision : project(revision, fields));
        }
        return new QueryResult(page);
    }

    public boolean isIndexed(String field) {
        for (Index index : indexes) {
            for (FieldSort indexed : index.fieldNames) {
                if (indexed.field.equals(field)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Revision project(Revision revision, List<String> fields) {
        Map body = revision.getBody().asMap();
        Map projected = new HashMap();
        for (String field : fields) {
            if (body.containsKey(field)) {
                projected.put(field, body.get(field));
            }
        }
        return new InternalDocumentRevision(revision.getId(), revision.getRev(), revision.isDeleted(),
                ((InternalDocumentRevision) revision).getSequence(), new BasicDocumentBody(projected));
    }

    public static boolean matches(Map doc, Map selector) throws QueryException {
        for (Object entryObject : selector.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            String key = String.valueOf(entry.getKey());
            Object arg = entry.getValue();
            if (key.equals("$and") || key.equals("$or") || key.equals("$nor")) {
                int matched = 0;
                for (Object clause : (List) arg) {
                    if (matches(doc, (Map) clause)) {
                        matched++;
                    }
                }
                if (key.equals("$and") ? matched < ((List) arg).size() : key.equals("$or") ? matched == 0 : matched > 0) {
                    return false;
                }
            } else if (key.equals("$not")) {
                if (matches(doc, (Map) arg)) {
                    return false;
                }
            } else if (key.startsWith("$")) {
                // $text, which Cloudant Query accepts over a text index, lands here and is
                // rejected like any other unlisted operator.
                throw new QueryException("Unsupported operator " + key);
            } else if (!matchesField(valueAt(doc, key), arg)) {
                return false;
            }
        }
        return true;
    }

    public static boolean matchesField(Object value, Object condition) throws QueryException {
        if (!(condition instanceof Map)) {
            return operator(value, "$eq", condition);
        }
        Map conditions = (Map) condition;
        boolean operators = !conditions.isEmpty();
        for (Object key : conditions.keySet()) {
            operators &= String.valueOf(key).startsWith("$");
        }
        if (!operators) {
            // A sub-selector on an embedded object.
            return value instanceof Map && matches((Map) value, conditions);
        }
        for (Object entryObject : conditions.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            if (!operator(value, String.valueOf(entry.getKey()), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    public static boolean operator(Object value, String op, Object arg) throws QueryException {
        boolean present = value != MISSING;
        switch (op) {
            case "$eq":
                if (present && value instanceof List && !(arg instanceof List)) {
                    for (Object element : (List) value) {
                        if (compareValues(element, arg) == 0) {
                            return true;
                        }
                    }
                    return false;
                }
                return present && compareValues(value, arg) == 0;
            case "$ne":
                return !operator(value, "$eq", arg);
            case "$gt":
                return present && rank(value) == rank(arg) && compareValues(value, arg) > 0;
            case "$gte":
                return present && rank(value) == rank(arg) && compareValues(value, arg) >= 0;
            case "$lt":
                return present && rank(value) == rank(arg) && compareValues(value, arg) < 0;
            case "$lte":
                return present && rank(value) == rank(arg) && compareValues(value, arg) <= 0;
            case "$exists":
                return present == Boolean.TRUE.equals(arg);
            case "$in":
                for (Object candidate : (List) arg) {
                    if (operator(value, "$eq", candidate)) {
                        return true;
                    }
                }
                return false;
            case "$nin":
                return !operator(value, "$in", arg);
            case "$not":
                return !matchesField(value, arg);
            case "$size":
                return value instanceof List && ((List) value).size() == ((Number) arg).intValue();
            case "$mod":
                return value instanceof Number && ((Number) value).longValue() % ((Number) ((List) arg).get(0)).longValue()
                        == ((Number) ((List) arg).get(1)).longValue();
            case "$regex":
                return value instanceof String && Pattern.compile(String.valueOf(arg)).matcher((String) value).find();
            default:
                throw new QueryException("Unsupported operator " + op);
        }
    }

    /**
     * The value at a dotted path such as "address.city", or MISSING.
     */
    public static Object valueAt(Map doc, String path) {
        Object value = doc;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map) || !((Map) value).containsKey(part)) {
                return MISSING;
            }
            value = ((Map) value).get(part);
        }
        return value;
    }

    /**
     * Orders missing < null < booleans < numbers < strings < arrays < objects.
     */
    public static int rank(Object value) {
        if (value == MISSING) return -1;
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        if (value instanceof List) return 4;
        return 5;
    }

    public static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return a == null || a == MISSING || a.equals(b) ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
    }
}
