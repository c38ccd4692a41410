package rxaa.df

import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Objects to JSON and back by their fields (names as in the class, superclass fields included;
 * static and transient fields are skipped). Lists, maps, nested objects and JSONObject fields are
 * followed; numbers written as text are read back as numbers.
 */
object Json {

    internal fun fields(clazz: Class<*>): List<Field> {
        val list = ArrayList<Field>()
        var c: Class<*>? = clazz
        while (c != null && c != Any::class.java) {
            for (f in c.declaredFields) {
                val m = f.modifiers
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic) continue
                if (f.name.contains("$")) continue
                f.isAccessible = true
                list.add(f)
            }
            c = c.superclass
        }
        return list
    }

    /** The JSON value of [v]: JSONObject, JSONArray or a plain value. */
    @JvmStatic
    fun toJsonValue(v: Any?): Any? = when (v) {
        null -> JSONObject.NULL
        is String, is Number, is Boolean, is Char -> v
        is JSONObject, is JSONArray -> v
        is Enum<*> -> v.name
        is Map<*, *> -> {
            val o = JSONObject()
            for ((k, x) in v) o.put(k.toString(), toJsonValue(x))
            o
        }
        is Iterable<*> -> {
            val a = JSONArray()
            for (x in v) a.put(toJsonValue(x))
            a
        }
        is Array<*> -> toJsonValue(v.toList())
        else -> {
            val o = JSONObject()
            for (f in fields(v.javaClass)) o.put(f.name, toJsonValue(f.get(v)))
            o
        }
    }

    @JvmStatic
    @JvmOverloads
    fun objToJson(obj: Any?, pretty: Boolean = false): String {
        val v = toJsonValue(obj)
        return when (v) {
            is JSONObject -> if (pretty) v.toString(2) else v.toString()
            is JSONArray -> if (pretty) v.toString(2) else v.toString()
            JSONObject.NULL -> "null"
            is String -> JSONObject.quote(v)
            else -> v.toString()
        }
    }

    /**
     * Fills [obj] from [json] (a JSONObject, a JSONArray or JSON text) and returns it; when [json]
     * is null or not JSON, [obj] comes back as it was. For a list [obj], [arrayType] is the class
     * of its items.
     */
    @JvmStatic
    @JvmOverloads
    fun <T> jsonToObj(json: Any?, obj: T, arrayType: Class<*>? = null): T {
        if (json == null || obj == null) return obj
        try {
            val j: Any = when (json) {
                is String -> {
                    val s = json.trim()
                    if (s.isEmpty()) return obj
                    if (s.startsWith("[")) JSONArray(s) else JSONObject(s)
                }
                else -> json
            }
            if (obj is MutableCollection<*>) {
                if (j !is JSONArray) return obj
                @Suppress("UNCHECKED_CAST")
                val col = obj as MutableCollection<Any?>
                for (i in 0 until j.length()) col.add(readValue(j.opt(i), arrayType ?: String::class.java, arrayType))
                return obj
            }
            if (obj is MutableMap<*, *>) {
                if (j !is JSONObject) return obj
                @Suppress("UNCHECKED_CAST")
                val map = obj as MutableMap<String, Any?>
                for (k in j.keys()) map[k] = readValue(j.opt(k), arrayType ?: String::class.java, arrayType)
                return obj
            }
            if (j !is JSONObject) return obj
            fill(j, obj as Any)
            return obj
        } catch (e: Throwable) {
            df.logException(e, false)
            return obj
        }
    }

    private fun fill(j: JSONObject, obj: Any) {
        for (f in fields(obj.javaClass)) {
            if (!j.has(f.name)) continue
            val raw = j.opt(f.name)
            if (raw == null || raw == JSONObject.NULL) {
                if (!f.type.isPrimitive) {
                    // keep a non-null default (Kotlin fields that may not hold null)
                    continue
                }
                continue
            }
            val v = readValue(raw, f.genericType, null, f.get(obj))
            if (v != null || !f.type.isPrimitive) {
                if (v == null) continue
                f.set(obj, v)
            }
        }
    }

    private fun rawClass(t: Type): Class<*> = when (t) {
        is Class<*> -> t
        is ParameterizedType -> t.rawType as Class<*>
        else -> Any::class.java
    }

    private fun typeArg(t: Type, i: Int): Type? =
        if (t is ParameterizedType && t.actualTypeArguments.size > i) {
            val a = t.actualTypeArguments[i]
            if (a is java.lang.reflect.WildcardType) a.upperBounds.firstOrNull() else a
        } else null

    private fun readValue(raw: Any?, type: Type, itemType: Class<*>?, old: Any? = null): Any? {
        if (raw == null || raw == JSONObject.NULL) return null
        val c = rawClass(type)
        return when {
            c == String::class.java -> raw.toString()
            c == Long::class.javaPrimitiveType || c == java.lang.Long::class.java -> toNumber(raw)?.toLong()
            c == Int::class.javaPrimitiveType || c == java.lang.Integer::class.java -> toNumber(raw)?.toInt()
            c == Double::class.javaPrimitiveType || c == java.lang.Double::class.java -> toNumber(raw)?.toDouble()
            c == Float::class.javaPrimitiveType || c == java.lang.Float::class.java -> toNumber(raw)?.toFloat()
            c == Short::class.javaPrimitiveType || c == java.lang.Short::class.java -> toNumber(raw)?.toShort()
            c == Byte::class.javaPrimitiveType || c == java.lang.Byte::class.java -> toNumber(raw)?.toByte()
            c == Boolean::class.javaPrimitiveType || c == java.lang.Boolean::class.java -> when (raw) {
                is Boolean -> raw
                is Number -> raw.toInt() != 0
                else -> raw.toString().let { it == "true" || it == "1" }
            }
            c == JSONObject::class.java -> if (raw is JSONObject) raw else try { JSONObject(raw.toString()) } catch (e: Throwable) { null }
            c == JSONArray::class.java -> if (raw is JSONArray) raw else try { JSONArray(raw.toString()) } catch (e: Throwable) { null }
            c == Any::class.java -> raw
            c.isEnum -> c.enumConstants.firstOrNull { (it as Enum<*>).name == raw.toString() }
            Collection::class.java.isAssignableFrom(c) -> {
                val arr = when (raw) {
                    is JSONArray -> raw
                    else -> try { JSONArray(raw.toString()) } catch (e: Throwable) { return null }
                }
                @Suppress("UNCHECKED_CAST")
                val col: MutableCollection<Any?> = (if (!c.isInterface && !Modifier.isAbstract(c.modifiers)) c.newInstance()
                        else if (Set::class.java.isAssignableFrom(c)) LinkedHashSet<Any?>() else ArrayList<Any?>()) as MutableCollection<Any?>
                val it = typeArg(type, 0) ?: itemType ?: String::class.java
                for (i in 0 until arr.length()) col.add(readValue(arr.opt(i), it, null))
                col
            }
            Map::class.java.isAssignableFrom(c) -> {
                val o = raw as? JSONObject ?: return null
                @Suppress("UNCHECKED_CAST")
                val map: MutableMap<String, Any?> = (if (!c.isInterface && !Modifier.isAbstract(c.modifiers)) c.newInstance() else LinkedHashMap<String, Any?>()) as MutableMap<String, Any?>
                val vt = typeArg(type, 1) ?: itemType ?: String::class.java
                for (k in o.keys()) map[k] = readValue(o.opt(k), vt, null)
                map
            }
            else -> {
                val o = when (raw) {
                    is JSONObject -> raw
                    is String -> try { JSONObject(raw) } catch (e: Throwable) { return null }
                    else -> return null
                }
                val inst = old ?: c.newInstance()
                fill(o, inst)
                inst
            }
        }
    }

    private fun toNumber(raw: Any): Number? = when (raw) {
        is Number -> raw
        is Boolean -> if (raw) 1 else 0
        else -> raw.toString().trim().let { s -> s.toLongOrNull() ?: s.toDoubleOrNull() }
    }
}
