package app.db;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

/**
 * Used only on the fallback open path in DatabaseHelper.
 */
public class EncryptionHook implements SQLiteDatabaseHook {
    @Override
    public void preKey(SQLiteDatabase database) {

    }

    @Override
    public void postKey(SQLiteDatabase database) {
        // Runs after the key is applied, so files written by an older SQLCipher format can be read
        // by this one.
        database.rawExecSQL("PRAGMA cipher_migrate");
    }
}//end of class EncryptionHook
