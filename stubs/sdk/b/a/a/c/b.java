/* Stand-in for the Getui SDK's obfuscated database (sdk.b.a.a.c.b): its message and app tables in SQLite. */
package sdk.b.a.a.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class b extends SQLiteOpenHelper {

    public b(Context context) {
        super(context, "gexin.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table table_message2 (id integer primary key autoincrement, key text, appid text,"
                + " messageid text, taskid text, info text, msgextra blob, createtime text)");
        db.execSQL("create table table_appinfo (id integer primary key autoincrement, appid text, appkey text,"
                + " pkgname text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String where(String[] cols) {
        StringBuilder sb = new StringBuilder();
        for (String c : cols) {
            if (sb.length() > 0) sb.append(" and ");
            sb.append(c).append(" = ?");
        }
        return sb.toString();
    }

    /** Rows of table whose cols equal vals. */
    public Cursor a(String table, String[] cols, String[] vals, String[] columns, String orderBy) {
        return getReadableDatabase().query(table, columns, where(cols), vals, null, null, orderBy);
    }

    /** Deletes the rows of table whose cols equal vals. */
    public void a(String table, String[] cols, String[] vals) {
        getWritableDatabase().delete(table, where(cols), vals);
    }

    public long a(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }
}
