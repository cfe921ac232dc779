/*
 * Exposes a sequence number together with an untyped list of items.
 */
package dhq__.store;

import java.util.List;

public interface ChangesFeed {

    long getSequence();

    List getItems();
}
