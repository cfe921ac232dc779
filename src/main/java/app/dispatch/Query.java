package app.dispatch;

/**
 * What a ResultDispatcher is asked to fetch.
 */
public interface Query {
}
