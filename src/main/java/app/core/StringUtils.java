/*
 * Static string checks; isValidEmail rejects null or empty first, so the platform email pattern
 * never sees null, and then requires the whole string to match.
 */
package app.core;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Small text checks used by the sign-in and PIN screens.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * True for null, "" or only whitespace.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
