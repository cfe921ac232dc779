/*
 * Contract for a document store: counting and listing documents, fetching documents for a given
 * list, reading a changes feed, exposing an event bus and its file path.
 */
package dhq__.store;

import com.cloudant.sync.documentstore.DocumentStoreException;

import com.cloudant.sync.event.EventBus;

import java.io.File;
import java.util.List;

public interface DocumentStore {

    int count() throws DocumentStoreException;

    List getAll() throws DocumentStoreException;

    List getDocuments(List main) throws DocumentStoreException;

    EventBus query();

    ChangesFeed getChanges(long feedLength, int value) throws DocumentStoreException;

    File getPath();
}
