// Stand-in for LitePal's LitePalSupport (library not served): base class of mapped rows; save()
// inserts or updates by the kept row id, delete() removes the row.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

public abstract class LitePalSupport {

    /** Row id; 0 while the object is not in the database (set by save and by LitePal's find). */
    private long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean save() {
        SQLiteDatabase db = LitePal.getDatabase();
        ContentValues values = toValues();
        if (baseObjId > 0 && db.update(table(), values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
            return true;
        }
        long id = db.insert(table(), null, values);
        if (id == -1) return false;
        baseObjId = id;
        return true;
    }

    public int delete() {
        if (baseObjId <= 0) return 0;
        int rows = LitePal.getDatabase().delete(table(), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    private String table() {
        return getClass().getSimpleName().toLowerCase(Locale.ROOT);
    }

    /** Public non-static String/int/long/boolean/float/double fields (except "id") as column values. */
    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.getName().equalsIgnoreCase("id")) continue;
                Class<?> t = f.getType();
                String key = f.getName();
                if (t == String.class) values.put(key, (String) f.get(this));
                else if (t == int.class) values.put(key, f.getInt(this));
                else if (t == long.class) values.put(key, f.getLong(this));
                else if (t == boolean.class) values.put(key, f.getBoolean(this));
                else if (t == float.class) values.put(key, f.getFloat(this));
                else if (t == double.class) values.put(key, f.getDouble(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
