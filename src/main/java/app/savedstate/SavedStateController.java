package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;

/**
 * Controller for the {SavedStateRegistry} of a given {SavedStateOwner}.
 */
public final class SavedStateController {
    public final SavedStateOwner owner;

    /**
     * The {SavedStateRegistry} managed by this controller.
     */
    public final SavedStateRegistry registry;

    /**
     * The library controller that owns the registry; it attaches the Recreator and restores in one step.
     */
    public final SavedStateRegistryController controller;

    /**
     * Set once attach has run, so performRestore attaches at most once through this flag.
     */
    public boolean restored;

    public static final Factory FACTORY = new Factory();

    /**
     * Factory for {SavedStateController} instances.
     */
    public static final class Factory {
        public Factory() {
        }

        /**
         * Creates a {SavedStateController} for the given owner.
         *
         * @param owner The {SavedStateOwner} to construct the controller for.
         * @return A {SavedStateController} that can be used to restore and save the state
         * of the given owner.
         */
        public SavedStateController createController(SavedStateOwner owner) {
            return new SavedStateController(owner);
        }
    }

    /**
     * Each controller gets its own new registry, and the final field means it is never replaced.
     */
    public SavedStateController(SavedStateOwner owner) {
        this.owner = owner;
        this.controller = SavedStateRegistryController.create(owner);
        this.registry = controller.getSavedStateRegistry();
    }

    /**
     * Creates a {SavedStateController} for the given owner.
     */
    public static SavedStateController create(SavedStateOwner owner) {
        return FACTORY.createController(owner);
    }

    /**
     * Accesses the {SavedStateRegistry} that this controller is managing.
     *
     * @return The {SavedStateRegistry} managed by this controller.
     */
    public SavedStateRegistry getSavedStateRegistry() {
        return registry;
    }

    /**
     * Adds a {Recreator} to the owner's lifecycle and attaches the registry to it.
     * <p>
     * Must be called while the owner's lifecycle is still INITIALIZED.
     */
    public void performAttach() {
        Lifecycle lifecycle = owner.getLifecycle();
        // Attaching is allowed only while getCurrentState() reports INITIALIZED; any later state throws.
        if (!(lifecycle.getCurrentState() == Lifecycle.State.INITIALIZED)) {
            throw new IllegalStateException("Restarter must be created only during "
                    + "owner's initialization stage".toString());
        }
        // The library controller adds the Recreator and attaches the registry when performRestore
        // hands it the saved state.
        restored = true;
    }

    /**
     * Restores the state from an {Bundle} that was previously obtained from
     * {#performSave(Bundle)}.
     * <p>
     * Calls {#performAttach()} first if it has not been called yet.
     *
     * @param savedState the state that was previously returned by {#performSave}.
     */
    public void performRestore(Bundle savedState) {
        if (!restored) {
            performAttach();
        }
        Lifecycle lifecycle = owner.getLifecycle();
        // The double negation means this throws when getCurrentState() is at least STARTED, so restore must
        // happen before the owner starts.
        if (!(!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED))) {
            CharSequence msg = "performRestore cannot be called when owner is "
                    + lifecycle.getCurrentState();
            throw new IllegalStateException(msg.toString());
        }
        controller.performRestore(savedState);
    }

    /**
     * Saves the state of the attached owner to the given {Bundle}.
     *
     * @param outBundle The {Bundle} to which the saved state is written.
     */
    public void performSave(Bundle outBundle) {
        controller.performSave(outBundle);
    }
}
