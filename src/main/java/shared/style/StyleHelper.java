/*
 * Wraps the Context a screen passes in so list styling code can reach it later.
 */
package shared.style;

import android.content.Context;

/**
 * Holds the context a screen's list styling is taken from.
 */
public class StyleHelper {

    public final Context context;

    public StyleHelper(Context context) {
        this.context = context;
    }
}
