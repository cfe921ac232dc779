/*
 * Query statement holding a sequence number and a current flag; execute encodes the flag as 1 or 0
 * under "current" in a JsonBuilder and turns the sequence into a string.
 */
package app.cloudant.query;

import app.params.JsonBuilder;
import app.query.QueryContext;
import app.query.QueryStatement;

public class CurrentRevisionUpdate implements QueryStatement {

    public long sequence;

    public boolean current;

    public CurrentRevisionUpdate(long sequence, boolean current) {
        this.sequence = sequence;
        this.current = current;
    }

    @Override
    public Void execute(QueryContext context) {
        JsonBuilder builder = new JsonBuilder();
        builder.putInteger("current", current ? 1 : 0);

        String clause = String.valueOf(sequence);

        throw null;
    }
}
