/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException (see net.sqlcipher.SQLException).
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
