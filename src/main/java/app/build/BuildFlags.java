/*
 * Holds compile-time constants; code that tests debug always sees false.
 */
package app.build;

/**
 * Build-time switches (what a generated BuildConfig holds). This build has no debug variant.
 */
public final class BuildFlags {
    public static final boolean debug = false;

    private BuildFlags() {
    }
}
