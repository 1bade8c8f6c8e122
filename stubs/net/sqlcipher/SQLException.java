/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException: its native library can't load on the JVM, so
 * the stand-in database (net.sqlcipher.database.SQLiteDatabase) hands on to android.database.sqlite
 * and reports its errors as this type, as SQLCipher does.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
