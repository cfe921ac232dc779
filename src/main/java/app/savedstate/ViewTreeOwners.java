package app.savedstate;

import android.view.View;

/**
 * A class of utility functions related to the {SavedStateOwner}
 */
public abstract class ViewTreeOwners {
    /**
     * Sets the {SavedStateOwner} associated with the given view.
     */
    public static void setRegistryOwner(View view, SavedStateOwner registryOwner) {
        // Passing null clears the tag, since View.setTag accepts null.
        view.setTag(SavedStateTags.registryOwnerViewTag, registryOwner);
    }
}
