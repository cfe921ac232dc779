/*
 * Query statement that checks which of a set of revision ids exist for one document id, by
 * building a SELECT over docs joined to revs with one placeholder for each revision id.
 */
package app.cloudant.query;

import app.query.QueryContext;
import app.query.QueryStatement;
import androidx.core.util.Preconditions;
import com.cloudant.sync.internal.util.DatabaseUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class RevisionLookup implements QueryStatement {

    public String docId;

    public Set revIds;

    public RevisionLookup(
            String docId,
            Collection revIds
    ) {
        // An empty collection is rejected, since the IN list would then have no placeholders.
        Preconditions.checkArgument(!revIds.isEmpty(), "revs must not be empty.");

        this.docId = docId;
        // Copied into a HashSet, so a duplicate id counts only once in the placeholders and the
        // args.
        this.revIds = new HashSet(revIds);
    }

    @Override
    public Collection execute(QueryContext context) {
        String sql = String.format(
                "SELECT revs.revid FROM docs, revs WHERE docs.doc_id = revs.doc_id AND docs.docid = ? AND " +
                        "revs.revid IN (%s) ",
                DatabaseUtils.makePlaceholders(revIds.size())
        );

        // The docid is bound first, then the revision ids, so three revision ids give four args.
        String[] args = new String[revIds.size() + 1];

        args[0] = docId;
        System.arraycopy(revIds.toArray(new String[revIds.size()]), 0, args, 1, revIds.size());

        try {
            throw null;
        }
        finally {
            DatabaseUtils.closeCursorQuietly(null);
        }
    }
}
