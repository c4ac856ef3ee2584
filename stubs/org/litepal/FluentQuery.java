// Stand-in for LitePal's FluentQuery (library not served): runs a where clause with bound
// arguments against the table of a mapped class.
package org.litepal;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class FluentQuery {

    private final String where;
    private final String[] args;

    FluentQuery(String[] conditions) {
        where = LitePal.whereClause(conditions);
        args = LitePal.whereArgs(conditions);
    }

    public <T> List<T> find(Class<T> cls) {
        return query(cls, null);
    }

    public <T> T findFirst(Class<T> cls) {
        List<T> list = query(cls, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> cls) {
        return (int) DatabaseUtils.queryNumEntries(LitePal.getDatabase(), LitePal.tableName(cls), where, args);
    }

    private <T> List<T> query(Class<T> cls, String limit) {
        List<T> list = new ArrayList<>();
        // Rows always come back sorted by id; LitePal's FluentQuery has no fixed order and sets
        // one only through order().
        try (Cursor c = LitePal.getDatabase().query(LitePal.tableName(cls), null, where, args, null, null, "id", limit)) {
            while (c.moveToNext()) list.add(LitePal.fromCursor(c, cls));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("LitePal: cannot build " + cls.getName(), e);
        }
        return list;
    }
}
