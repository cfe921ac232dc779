/*
 * Holds one shared SQLCipher database handle, opened lazily through a DatabaseHelper; setFactory
 * must run before the first getDatabase call.
 */
package app.db;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class DatabaseHolder {

  public static DatabaseHelper factory;
  public static SQLiteDatabase database;

  /**
   * Only drops the cached handle, so the next getDatabase reopens through the factory.
   */
  public static void reset() {
    database = null;
  }

  /**
   * @return the cached internal database, opened on first use
   */
  public static SQLiteDatabase getDatabase() {
    if (database == null) {
      database = factory.openDatabase(1);
    }
    return database;
  }

  public static void setFactory(DatabaseHelper factory_) {
    factory = factory_;
  }
}
