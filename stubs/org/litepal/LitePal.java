// Stand-in for the LitePal library (not served): reads assets/litepal.xml, opens NAME.db with one
// table per mapped class, and offers where(...)/deleteAll(...) over bound SQL arguments.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LitePal {

    private static SQLiteOpenHelper helper;

    public static void initialize(Context context) {
        String name = "litepal";
        int version = 1;
        List<Class<?>> classes = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                switch (parser.getName()) {
                    case "dbname": name = parser.getAttributeValue(null, "value"); break;
                    case "version": version = Integer.parseInt(parser.getAttributeValue(null, "value").trim()); break;
                    case "mapping": classes.add(Class.forName(parser.getAttributeValue(null, "class").trim())); break;
                    default: break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("LitePal: cannot read assets/litepal.xml", e);
        }
        if (helper != null) helper.close();
        helper = new SQLiteOpenHelper(context, name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                syncTables(db, classes);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                syncTables(db, classes);
            }
        };
        // Opens or creates the database at once; LitePal's initialize only keeps the context and
        // opens the database on first use.
        helper.getWritableDatabase();
    }

    /** The open database; LitePalSupport uses it for save and delete. */
    public static SQLiteDatabase getDatabase() {
        if (helper == null) throw new IllegalStateException("LitePal.initialize(context) was not called");
        return helper.getWritableDatabase();
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int deleteAll(Class<?> cls, String... conditions) {
        return getDatabase().delete(tableName(cls), whereClause(conditions), whereArgs(conditions));
    }

    static String tableName(Class<?> cls) {
        return cls.getSimpleName().toLowerCase(Locale.ROOT);
    }

    static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] whereArgs(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** SQL type of a supported field type, or null when the field is not stored. */
    static String columnType(Class<?> type) {
        // Only String and these six primitives are stored; LitePal also stores boxed numbers,
        // short, char, byte, Date and byte arrays.
        if (type == String.class) return "text";
        if (type == int.class || type == long.class || type == boolean.class) return "integer";
        if (type == float.class || type == double.class) return "real";
        return null;
    }

    /** Public non-static fields of a supported type (except "id", which is the row id). */
    static List<Field> columns(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        // Only public fields are read; LitePal maps private fields too, so models with private
        // fields get no columns here.
        for (Field f : cls.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && columnType(f.getType()) != null
                    && !f.getName().equalsIgnoreCase("id")) {
                list.add(f);
            }
        }
        return list;
    }

    /** Builds a row object from the cursor's current row, including its row id. */
    static <T> T fromCursor(Cursor c, Class<T> cls) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<T> ctor = cls.getDeclaredConstructor();
        ctor.setAccessible(true);
        T obj = ctor.newInstance();
        for (Field f : columns(cls)) {
            int idx = c.getColumnIndex(f.getName());
            if (idx < 0 || c.isNull(idx)) continue;
            Class<?> t = f.getType();
            if (t == String.class) f.set(obj, c.getString(idx));
            else if (t == int.class) f.setInt(obj, c.getInt(idx));
            else if (t == long.class) f.setLong(obj, c.getLong(idx));
            else if (t == boolean.class) f.setBoolean(obj, c.getInt(idx) != 0);
            else if (t == float.class) f.setFloat(obj, c.getFloat(idx));
            else if (t == double.class) f.setDouble(obj, c.getDouble(idx));
        }
        // The row id reaches only baseObjId; a field named id stays unset, where LitePal fills it
        // too.
        if (obj instanceof LitePalSupport) {
            Field idField = LitePalSupport.class.getDeclaredField("baseObjId");
            idField.setAccessible(true);
            idField.setLong(obj, c.getLong(c.getColumnIndexOrThrow("id")));
        }
        return obj;
    }

    /** Creates missing tables and adds missing columns. */
    private static void syncTables(SQLiteDatabase db, List<Class<?>> classes) {
        // Only creates tables and adds columns; LitePal's upgrade also drops columns whose fields
        // were removed.
        for (Class<?> cls : classes) {
            String table = tableName(cls);
            db.execSQL("create table if not exists " + table + " (id integer primary key autoincrement)");
            Set<String> existing = new HashSet<>();
            try (Cursor c = db.rawQuery("pragma table_info(" + table + ")", null)) {
                while (c.moveToNext()) existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
            }
            for (Field f : columns(cls)) {
                if (!existing.contains(f.getName().toLowerCase(Locale.ROOT))) {
                    db.execSQL("alter table " + table + " add column " + f.getName() + " " + columnType(f.getType()));
                }
            }
        }
    }
}
