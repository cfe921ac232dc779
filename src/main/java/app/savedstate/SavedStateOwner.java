package app.savedstate;

import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

import androidx.lifecycle.LifecycleOwner;

/**
 * A class that owns a {SavedStateRegistry}.
 */
public interface SavedStateOwner extends LifecycleOwner, SavedStateRegistryOwner {

    /**
     * Returns the {SavedStateRegistry} owned by this object.
     */
    SavedStateRegistry getSavedStateRegistry();
}
