package rxaa.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONObject
import rxaa.df.Json
import rxaa.df.df
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * One SQLite table per entity class [T], its columns made from T's fields (added to an older
 * table as they appear). Queries are written with the fields of a template row:
 * `where { eq(it._id, gid) }`, `where { (it.gid eq g).and._id notEq "" }`, `order { it.mid.asc }`;
 * values always go to SQLite as parameters. A session collects where/order/limit until a
 * terminal call (toArray, toOne, forEach, count, delete, update) runs them and starts afresh.
 */
class SqlSession<T : Any> @JvmOverloads constructor(val clazz: Class<T>, val dbName: String = defaultDb) {

    companion object {
        const val defaultDb = "rxaa.db"

        private val helpers = HashMap<String, SQLiteOpenHelper>()
        private val tables = HashMap<String, Table>()

        private class Helper(cont: Context, name: String) : SQLiteOpenHelper(cont, name, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }

        @JvmStatic
        fun database(dbName: String): SQLiteDatabase = synchronized(helpers) {
            helpers.getOrPut(dbName) { Helper(df.getAppContext(), dbName) }.writableDatabase
        }

        /** Forgets the open databases and known tables (the files stay). */
        @JvmStatic
        fun closeAll() = synchronized(helpers) {
            for (h in helpers.values) h.close()
            helpers.clear()
            synchronized(tables) { tables.clear() }
        }

        private const val markL = -0x7ABC_0000_0000_0000L
        private const val markI = -0x7ABC_0000
        private const val markD = -1.234567e300
        private const val markF = -1.2345e38f
    }

    /** What is known about the table of one class: its columns, and the last id inserted. */
    internal class Table(val name: String, val fields: List<Field>, val key: Field?) {
        @Volatile
        var lastInsertId = 0L
    }

    private enum class Kind { TEXT, INT, LONG, SHORT, BYTE, BOOL, DOUBLE, FLOAT, JSON }

    private fun kind(f: Field): Kind {
        if (f.isAnnotationPresent(SqlJSON::class.java)) return Kind.JSON
        return when (f.type) {
            String::class.java -> Kind.TEXT
            Long::class.javaPrimitiveType, java.lang.Long::class.java -> Kind.LONG
            Int::class.javaPrimitiveType, java.lang.Integer::class.java -> Kind.INT
            Short::class.javaPrimitiveType, java.lang.Short::class.java -> Kind.SHORT
            Byte::class.javaPrimitiveType, java.lang.Byte::class.java -> Kind.BYTE
            Boolean::class.javaPrimitiveType, java.lang.Boolean::class.java -> Kind.BOOL
            Double::class.javaPrimitiveType, java.lang.Double::class.java -> Kind.DOUBLE
            Float::class.javaPrimitiveType, java.lang.Float::class.java -> Kind.FLOAT
            else -> Kind.JSON
        }
    }

    private fun sqlType(f: Field): String = when (kind(f)) {
        Kind.TEXT, Kind.JSON -> "TEXT"
        Kind.DOUBLE, Kind.FLOAT -> "REAL"
        else -> "INTEGER"
    }

    internal val table: Table by lazy { openTable() }

    private fun openTable(): Table {
        val key = "$dbName/${clazz.name}"
        synchronized(tables) {
            tables[key]?.let { return it }
            val fields = Json.fields(clazz)
            val pk = fields.firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
            val t = Table(clazz.simpleName, fields, pk)
            val db = database(dbName)
            val cols = fields.joinToString(",") { f ->
                "\"${f.name}\" ${sqlType(f)}" + if (f == pk) " PRIMARY KEY" else ""
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS \"${t.name}\" ($cols)")
            // columns of fields added since the table was made
            val have = HashSet<String>()
            db.rawQuery("PRAGMA table_info(\"${t.name}\")", null).use { c ->
                while (c.moveToNext()) have.add(c.getString(c.getColumnIndexOrThrow("name")))
            }
            for (f in fields) if (f.name !in have)
                db.execSQL("ALTER TABLE \"${t.name}\" ADD COLUMN \"${f.name}\" ${sqlType(f)}")
            for (f in fields) if (f.isAnnotationPresent(SqlIndex::class.java))
                db.execSQL("CREATE INDEX IF NOT EXISTS \"idx_${t.name}_${f.name}\" ON \"${t.name}\" (\"${f.name}\")")
            tables[key] = t
            return t
        }
    }

    /** The database this table lives in. */
    val db: SQLiteDatabase
        get() {
            table
            return database(dbName)
        }

    // ---------- the template row: each field holds a value that names its column ----------

    private val marks = ArrayList<Pair<Any?, Field>>()

    private val row: T by lazy {
        val r = clazz.newInstance()
        for ((i, f) in table.fields.withIndex()) {
            val m: Any? = when (f.type) {
                String::class.java -> String(charArrayOf('\u0000', 'r', 'x')) + i
                Long::class.javaPrimitiveType, java.lang.Long::class.java -> markL + i
                Int::class.javaPrimitiveType, java.lang.Integer::class.java -> markI + i
                Double::class.javaPrimitiveType, java.lang.Double::class.java -> markD - i * 1e290
                Float::class.javaPrimitiveType, java.lang.Float::class.java -> markF - i * 1e33f
                else -> try {
                    if (f.type.isPrimitive || f.type.isInterface || Modifier.isAbstract(f.type.modifiers)) null else f.type.newInstance()
                } catch (e: Throwable) {
                    null
                }
            }
            if (m != null) {
                f.set(r, m)
                marks.add(Pair(m, f))
            }
        }
        r
    }

    /** The column that the template value [v] names, or null when [v] is a plain value. */
    internal fun colOf(v: Any?): String? {
        if (v == null || v is Boolean) return null
        for ((m, f) in marks) {
            val same = when (m) {
                is String, is Long, is Int, is Double, is Float -> m == v
                else -> m === v
            }
            if (same) return "\"" + f.name + "\""
        }
        return null
    }

    internal fun sqlValue(v: Any?): Any? = when (v) {
        null -> null
        is Boolean -> if (v) 1 else 0
        is String, is Number -> v
        is Enum<*> -> v.name
        else -> Json.objToJson(v)
    }

    // ---------- query state ----------

    private val where = StringBuilder()
    private val whereArgs = ArrayList<Any?>()
    private var orderStr = ""
    private var limitNum = -1

    /** The SQL built by _initSelect() and addCondition(). */
    var sqlStr = ""
        private set

    /** The parameters that go with [sqlStr]. */
    val sqlArgs: Array<String?>
        get() = whereArgs.map { it?.toString() }.toTypedArray()

    private fun reset() {
        where.setLength(0)
        whereArgs.clear()
        orderStr = ""
        limitNum = -1
    }

    /** Conditions on the template row; each where/and call adds a group joined by AND. */
    class SqlOp<T : Any> internal constructor(private val s: SqlSession<T>) {
        internal val sql = StringBuilder()
        internal val args = ArrayList<Any?>()
        private var join = " AND "

        /** The template row. */
        val row: T
            get() = s.row

        private fun cond(a: Any?, op: String, rop: String, b: Any?): SqlOp<T> {
            var col = s.colOf(a)
            var value = b
            var o = op
            if (col == null) {
                col = s.colOf(b)
                value = a
                o = rop
            }
            if (col == null) {
                // two plain values: compared as they are
                add("(? $op ?)", s.sqlValue(a), s.sqlValue(b))
                return this
            }
            val bCol = s.colOf(value)
            if (bCol != null) add("$col $o $bCol")
            else if (value == null && (o == "=" || o == "<>")) add(col + if (o == "=") " IS NULL" else " IS NOT NULL")
            else add("$col $o ?", s.sqlValue(value))
            return this
        }

        private fun add(part: String, vararg values: Any?) {
            if (sql.isNotEmpty()) sql.append(join)
            sql.append(part)
            args.addAll(values)
            join = " AND "
        }

        /** The next condition is joined with AND; gives the template row. */
        val and: T
            get() {
                join = " AND "; return s.row
            }

        /** The next condition is joined with OR; gives the template row. */
        val or: T
            get() {
                join = " OR "; return s.row
            }

        fun eq(a: Any?, b: Any?) = cond(a, "=", "=", b)
        fun notEq(a: Any?, b: Any?) = cond(a, "<>", "<>", b)
        fun gr(a: Any?, b: Any?) = cond(a, ">", "<", b)
        fun ge(a: Any?, b: Any?) = cond(a, ">=", "<=", b)
        fun ls(a: Any?, b: Any?) = cond(a, "<", ">", b)
        fun le(a: Any?, b: Any?) = cond(a, "<=", ">=", b)

        @JvmName("eqInfix")
        infix fun Any?.eq(b: Any?) = eq(this, b)

        @JvmName("notEqInfix")
        infix fun Any?.notEq(b: Any?) = notEq(this, b)

        @JvmName("grInfix")
        infix fun Any?.gr(b: Any?) = gr(this, b)

        @JvmName("geInfix")
        infix fun Any?.ge(b: Any?) = ge(this, b)

        @JvmName("lsInfix")
        infix fun Any?.ls(b: Any?) = ls(this, b)

        @JvmName("leInfix")
        infix fun Any?.le(b: Any?) = le(this, b)

        /** The column is one of [values]. */
        infix fun Any?.`in`(values: Collection<*>): SqlOp<T> {
            val col = s.colOf(this) ?: throw IllegalArgumentException("in: not a column")
            if (values.isEmpty()) add("0")
            else add("$col IN (" + values.joinToString(",") { "?" } + ")", *values.map { s.sqlValue(it) }.toTypedArray())
            return this@SqlOp
        }
    }

    /** The sort order, by template fields: `order { it.time.desc; it.id.asc }`. */
    class SqlOrder<T : Any> internal constructor(private val s: SqlSession<T>) {
        internal val parts = ArrayList<String>()

        val Any?.asc: Unit
            get() {
                s.colOf(this)?.let { parts.add("$it ASC") }
            }

        val Any?.desc: Unit
            get() {
                s.colOf(this)?.let { parts.add("$it DESC") }
            }
    }

    /** Column assignments: `update { it.name.set("x").time.set(1L) }`. */
    class SqlUpdate<T : Any> internal constructor(private val s: SqlSession<T>) {
        internal val values = ContentValues()

        @JvmName("setColumn")
        fun Any?.set(v: Any?): T {
            val col = s.colOf(this) ?: throw IllegalArgumentException("set: not a column")
            s.put(values, col.trim('"'), v)
            return s.row
        }

        /** Sets the column [col] (a template field) to [v]. */
        fun set(col: Any?, v: Any?): T = col.set(v)
    }

    internal fun put(cv: ContentValues, name: String, v: Any?) {
        when (val x = sqlValue(v)) {
            null -> cv.putNull(name)
            is String -> cv.put(name, x)
            is Long -> cv.put(name, x)
            is Int -> cv.put(name, x)
            is Short -> cv.put(name, x)
            is Byte -> cv.put(name, x)
            is Double -> cv.put(name, x)
            is Float -> cv.put(name, x)
            else -> cv.put(name, x.toString())
        }
    }

    /** Adds a group of conditions (joined to the earlier ones by AND). */
    fun where(func: SqlOp<T>.(T) -> Unit): SqlSession<T> {
        val op = SqlOp(this)
        op.func(row)
        if (op.sql.isNotEmpty()) {
            if (where.isNotEmpty()) where.append(" AND ")
            where.append("(").append(op.sql).append(")")
            whereArgs.addAll(op.args)
        }
        return this
    }

    fun and(func: SqlOp<T>.(T) -> Unit): SqlSession<T> = where(func)

    /** Sets the sort order (replacing an earlier one). */
    fun order(func: SqlOrder<T>.(T) -> Unit): SqlSession<T> {
        val o = SqlOrder(this)
        o.func(row)
        orderStr = o.parts.joinToString(",")
        return this
    }

    fun limit(n: Int): SqlSession<T> {
        limitNum = n
        return this
    }

    private fun whereSql(): String = if (where.isEmpty()) "" else " WHERE $where"

    /** Starts the select statement in [sqlStr]. */
    fun _initSelect() {
        table
        row
        sqlStr = "SELECT * FROM \"${table.name}\""
    }

    /** Adds the conditions, order and limit to [sqlStr]. */
    fun addCondition() {
        sqlStr += whereSql()
        if (orderStr.isNotEmpty()) sqlStr += " ORDER BY $orderStr"
        if (limitNum >= 0) sqlStr += " LIMIT $limitNum"
    }

    /** The database of this session, for raw statements; the session's parameters go with [sqlStr]. */
    inner class Connect {
        val db: SqlDb?
            get() = SqlDb(this@SqlSession.db)
    }

    inner class SqlDb(val database: SQLiteDatabase) {
        fun rawQuery(sql: String, args: Array<String>?): Cursor {
            val a: Array<String?> = if ((args == null || args.isEmpty()) && sql == sqlStr) sqlArgs else (args ?: arrayOf<String?>()).map { it }.toTypedArray()
            return database.rawQuery(sql, a)
        }

        fun execSQL(sql: String, args: Array<Any?>) = database.execSQL(sql, args)
    }

    val connect: Connect
        get() = Connect()

    /** The rows of a query, read inside connect { }. */
    inner class Rows(val cursor: Cursor) {
        fun first(): T? = if (cursor.moveToFirst()) cursorToObj(cursor) else null
        fun all(): ArrayList<T> {
            val list = ArrayList<T>()
            while (cursor.moveToNext()) list.add(cursorToObj(cursor))
            return list
        }
    }

    /** Runs the query and hands its rows to [func]. */
    fun <R> connect(func: Rows.() -> R): R {
        _initSelect()
        addCondition()
        val args = sqlArgs
        reset()
        return db.rawQuery(sqlStr, args).use { Rows(it).func() }
    }

    /** The row at the cursor as a new [T]. */
    fun cursorToObj(cur: Cursor): T {
        val obj = clazz.newInstance()
        for (f in table.fields) {
            val i = cur.getColumnIndex(f.name)
            if (i < 0 || cur.isNull(i)) continue
            when (kind(f)) {
                Kind.TEXT -> f.set(obj, cur.getString(i))
                Kind.LONG -> f.set(obj, cur.getLong(i))
                Kind.INT -> f.set(obj, cur.getInt(i))
                Kind.SHORT -> f.set(obj, cur.getShort(i))
                Kind.BYTE -> f.set(obj, cur.getInt(i).toByte())
                Kind.BOOL -> f.set(obj, cur.getInt(i) != 0)
                Kind.DOUBLE -> f.set(obj, cur.getDouble(i))
                Kind.FLOAT -> f.set(obj, cur.getFloat(i))
                Kind.JSON -> {
                    val txt = cur.getString(i)
                    val cur0 = f.get(obj)
                    if (f.type == String::class.java) f.set(obj, txt)
                    else if (cur0 != null) {
                        // read into the field's own (empty) value, keeping its element types
                        if (cur0 is MutableCollection<*>) cur0.clear()
                        val holder = JSONObject().put(f.name, if (txt.trim().startsWith("[")) org.json.JSONArray(txt) else JSONObject(txt))
                        val tmp = clazz.newInstance()
                        Json.jsonToObj(holder, tmp)
                        f.set(obj, f.get(tmp))
                    }
                }
            }
        }
        return obj
    }

    private fun toValues(obj: T, withKey: Boolean): ContentValues {
        val cv = ContentValues()
        for (f in table.fields) {
            val v = f.get(obj)
            if (f == table.key && !withKey) continue
            if (f == table.key && (v == 0L || v == 0) ) continue
            if (kind(f) == Kind.JSON && v !is String) put(cv, f.name, if (v == null) null else Json.objToJson(v))
            else put(cv, f.name, v)
        }
        return cv
    }

    // ---------- terminal calls ----------

    fun toArray(): ArrayList<T> = connect { all() }

    fun toList(): ArrayList<T> = toArray()

    fun toOne(): T? {
        if (limitNum < 0) limitNum = 1
        return connect { first() }
    }

    inline fun forEach(func: (T) -> Unit) {
        for (x in toArray()) func(x)
    }

    fun foreach(func: (T) -> Unit) {
        for (x in toArray()) func(x)
    }

    fun count(): Long {
        val sql = "SELECT COUNT(*) FROM \"${table.name}\"" + whereSql()
        val args = sqlArgs
        reset()
        return db.rawQuery(sql, args).use { if (it.moveToFirst()) it.getLong(0) else 0L }
    }

    /** Deletes the rows matching the conditions (all rows without any); gives their number. */
    fun delete(): Int {
        val w = where.toString()
        val args = sqlArgs
        reset()
        return db.delete("\"${table.name}\"", if (w.isEmpty()) null else w, args)
    }

    /** Inserts the row (a 0 numeric key is numbered by SQLite); throws when the key is taken. */
    fun insert(obj: T): Long {
        val id = db.insertOrThrow("\"${table.name}\"", null, toValues(obj, true))
        table.lastInsertId = id
        return id
    }

    /** Inserts every row in one transaction. */
    fun insert(list: List<T>) {
        val d = db
        d.beginTransaction()
        try {
            for (o in list) insert(o)
            d.setTransactionSuccessful()
        } finally {
            d.endTransaction()
        }
    }

    /** Inserts the row or replaces the one with its key. */
    fun replace(obj: T): Long {
        val id = db.replaceOrThrow("\"${table.name}\"", null, toValues(obj, true))
        table.lastInsertId = id
        return id
    }

    /** The id of the row this table inserted last. */
    val lastInsertId: Long
        get() = table.lastInsertId

    /** Writes every field of [obj] to the rows matching the conditions, or to the row with its key. */
    fun update(obj: T): Int {
        if (where.isEmpty()) {
            val key = table.key ?: throw IllegalStateException("${clazz.simpleName}: update needs a where or a @PrimaryKey")
            where { eq(key.get(row), key.get(obj)) }
        }
        val w = where.toString()
        val args = sqlArgs
        reset()
        return db.update("\"${table.name}\"", toValues(obj, false), w, args)
    }

    /** Sets the columns [func] names on the rows matching the conditions. */
    fun update(func: SqlUpdate<T>.(T) -> Unit): Int {
        val u = SqlUpdate(this)
        u.func(row)
        val w = where.toString()
        val args = sqlArgs
        reset()
        if (u.values.size() == 0) return 0
        return db.update("\"${table.name}\"", u.values, if (w.isEmpty()) null else w, args)
    }
}
