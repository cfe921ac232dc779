/*
 * Stand-in for net.sqlcipher.SQLException (SQLCipher for Android 4.x): thrown when an SQL
 * statement fails. The stand-in database throws it in place of the platform's SQLException.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
