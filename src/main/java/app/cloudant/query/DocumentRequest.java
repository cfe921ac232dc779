/*
 * Query statement that pairs a document id with a document body; execute puts the id under "docid"
 * and the body's bytes under "json" in a JsonBuilder.
 */
package app.cloudant.query;

import app.params.JsonBuilder;
import app.query.QueryContext;
import app.query.QueryStatement;
import com.cloudant.sync.internal.documentstore.DatabaseImpl;
import dhq__.store.BodyHolder;
import dhq__.store.DocumentBody;

import java.util.logging.Logger;

public class DocumentRequest implements QueryStatement {

    /**
     * The logger is named after DatabaseImpl's canonical class name, so it is the same logger that
     * name would give anywhere else.
     */
    public static final Logger LOG = Logger.getLogger(DatabaseImpl.class.getCanonicalName());

    public String docId;
    public DocumentBody jsonSource;

    public DocumentRequest(String docId, DocumentBody jsonSource) {
        this.docId = docId;
        this.jsonSource = jsonSource;
    }

    @Override
    public BodyHolder execute(QueryContext context) {
        JsonBuilder builder = new JsonBuilder();

        builder.putString("docid", docId);
        builder.putBytes("json", jsonSource.getBytes());

        throw null;
    }
}
