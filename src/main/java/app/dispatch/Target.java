package app.dispatch;

/**
 * Where a ResultDispatcher delivers a result or a failure.
 */
public interface Target {
}
