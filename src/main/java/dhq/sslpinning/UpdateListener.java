package dhq.sslpinning;

import com.wultra.android.sslpinning.UpdateResult;
import com.wultra.android.sslpinning.UpdateType;

/**
 * Listener interface for updating/downloading secure certificates.
 */
public interface UpdateListener {

    /**
     * When updating of certificates and service configuration starts.
     */
    void onUpdateStart(UpdateType type);

    /**
     * When updating of certificates and service configuration finishes.
     * @param updateResult Information about result of the update.
     */
    void onUpdateResult(UpdateType type, UpdateResult updateResult);
}
