package app.core;

import app.checks.NullChecks;
import app.functions.ValueFactory;

/**
 * Creates its value once, on first request, using double-checked locking.
 */
public abstract class SafeLazy {

    /**
     * Cleared after the first successful creation so that the factory and anything it captures can
     * be collected.
     */
    public ValueFactory initializer;
    /**
     * Volatile so that the unlocked first read sees a fully published value.
     */
    public volatile Object value;

    public SafeLazy(ValueFactory creator) {
        NullChecks.checkParameterNotNull(creator, "creator");
        this.initializer = creator;
    }


    public final Object resolve(Object nullSafeThisRef) {
        Object obj = this.value;
        if (obj != null) {
            return obj;
        }
        synchronized (this) {
            obj = this.value;
            // If the factory returns null, the value is not cached, and the next call fails
            // because the initializer has already been cleared.
            if (obj == null) {
                ValueFactory factory = this.initializer;
                NullChecks.checkNotNull(factory);
                obj = factory.invoke(nullSafeThisRef);
                this.value = obj;
                this.initializer = null;
            }
        }
        return obj;
    }
}
