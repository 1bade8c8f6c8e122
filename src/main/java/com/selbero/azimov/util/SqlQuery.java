package com.selbero.azimov.util;

import java.util.ArrayList;
import java.util.List;

/**
 * An SQL text built in pieces, with its "?" arguments kept beside it in order. Run it with
 * SqliteDB.query(SqlQuery).
 */
public class SqlQuery {

    private final StringBuilder mSql = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();

    public SqlQuery() {
    }

    public SqlQuery(String sql) {
        sqlAppend(sql);
    }

    /** Appends SQL text as it is. */
    public SqlQuery sqlAppend(String sql) {
        if (sql != null) {
            mSql.append(sql);
        }
        return this;
    }

    /** Appends the value of the next "?". */
    public SqlQuery sqlArgsAppend(String arg) {
        mArgs.add(arg);
        return this;
    }

    /** Appends the values of the next "?"s. */
    public SqlQuery sqlArgsAppend(String[] args) {
        if (args != null) {
            for (String arg : args) {
                mArgs.add(arg);
            }
        }
        return this;
    }

    public String getSql() {
        return mSql.toString();
    }

    /** The arguments, or null when there are none. */
    public String[] getArgs() {
        return mArgs.isEmpty() ? null : mArgs.toArray(new String[mArgs.size()]);
    }

    @Override
    public String toString() {
        return getSql() + (mArgs.isEmpty() ? "" : " " + mArgs);
    }
}
