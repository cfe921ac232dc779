/*
 * Runs one piece of work against a QueryContext's database and returns its result.
 */
package app.query;

/**
 * One unit of database work; implementations narrow the result type.
 */
public interface QueryStatement {

    Object execute(QueryContext context);
}
