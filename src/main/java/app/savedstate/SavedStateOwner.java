package app.savedstate;

import androidx.savedstate.SavedStateRegistry;

import app.lifecycle.LifecycleOwner;

/**
 * A class that owns a {SavedStateRegistry}.
 */
public interface SavedStateOwner extends LifecycleOwner {

    /**
     * Returns the {SavedStateRegistry} owned by this object.
     */
    SavedStateRegistry getSavedStateRegistry();
}
