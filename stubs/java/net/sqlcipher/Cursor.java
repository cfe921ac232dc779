/*
 * Stand-in for net.sqlcipher.Cursor (SQLCipher for Android 4.x): the cursor type SQLCipher's
 * rawQuery returns. Here it is the platform cursor under SQLCipher's name.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
