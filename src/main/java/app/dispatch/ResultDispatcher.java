/*
 * Contract for fetching items by query and delivering results or failures to targets.
 */
package app.dispatch;

import dhq__.result.Result;

import java.util.List;

public interface ResultDispatcher {
    List fetchItems(Query query);
    void dispatch(Target target, Result result);
    void notifyFailure(Target target, String message);
}
