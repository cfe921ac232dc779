/*
 * Caches the result of a one-argument function on the first resolve. The volatile field lets later
 * calls skip the lock, and the function is dropped once it has run.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

/**
 * Creates its value once, on first request, using double-checked locking.
 */
public abstract class SafeLazy {

    public Function1 initializer;
    public volatile Object value;

    public SafeLazy(Function1 creator) {
        Intrinsics.checkParameterIsNotNull(creator, "creator");
        this.initializer = creator;
    }


    public final Object resolve(Object nullSafeThisRef) {
        Object obj = this.value;
        if (obj != null) {
            return obj;
        }
        synchronized (this) {
            obj = this.value;
            if (obj == null) {
                Function1 factory = this.initializer;
                Intrinsics.checkNotNull(factory);
                obj = factory.invoke(nullSafeThisRef);
                this.value = obj;
                // If the function returned null, value stays null while the initializer is gone,
                // so the next resolve fails the not-null check.
                this.initializer = null;
            }
        }
        return obj;
    }
}
