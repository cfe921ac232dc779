/*
 * Stand-in for net.sqlcipher.database.SQLiteStatement (SQLCipher for Android 4.x): a compiled
 * statement, handed on to android.database.sqlite.SQLiteStatement.
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/**
 * Offers only string and long binding, execute, executeInsert and close; SQLCipher's statement
 * also binds nulls, doubles and blobs.
 */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void execute() {
        try {
            statement.execute();
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public long executeInsert() {
        try {
            return statement.executeInsert();
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void close() {
        statement.close();
    }
}
