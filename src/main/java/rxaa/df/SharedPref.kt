/*
 * Copies an object's instance fields to and from SharedPreferences by reflection, using each
 * field's name as its key. objToFile writes all values and commits them. fileToObj reads back only
 * keys that exist, so the two methods form a save and restore pair. Only String, Int, Long, Float
 * and Boolean fields, boxed or primitive, are handled, and fields of other types are skipped
 * without notice.
 */
package rxaa.df

import android.content.SharedPreferences
import java.lang.reflect.Modifier

object SharedPref {

    /**
     *
     * 没有final修饰符的字段存到xml中去
     */
    @JvmStatic
    fun objToFile(obj: Any, file: SharedPreferences) {
        val edit = file.edit()
        var i = -1
        val clazz = obj.javaClass
        // hasFinal is fixed at false, so the filter keeps exactly the non-static, non-final
        // fields; Kotlin val properties compile to final fields and are left out.
        val hasFinal: Boolean = false
        for (field in clazz.declaredFields) {
            var modifiers = field.modifiers

            if (!Modifier.isStatic(modifiers) && (!Modifier.isFinal(modifiers) || hasFinal)) {
                // Kotlin var properties are backed by private fields, so access must be opened
                // before get or set.
                field.setAccessible(true)
                i++
                try {

                    val type = field.type
                    if (type == String::class.java) {
                        // Concatenating with an empty string stores a null String field as the
                        // text "null" rather than throwing.
                        edit.putString(field.name, "" + field.get(obj))
                    } else if (type == Int::class.javaObjectType || type == Integer.TYPE) {
                        // A null boxed Int makes the cast throw; the error is logged, that field
                        // is skipped and the remaining fields are still written.
                        edit.putInt(field.name, field.get(obj) as Int)
                    } else if (type == Long::class.javaObjectType || type == java.lang.Long.TYPE) {
                        edit.putLong(field.name, field.get(obj) as Long)
                    } else if (type == Float::class.javaObjectType || type == java.lang.Float.TYPE) {
                        edit.putFloat(field.name, field.get(obj) as Float)
                    } else if (type == Boolean::class.javaObjectType || type == java.lang.Boolean.TYPE) {
                        edit.putBoolean(field.name, field.get(obj) as Boolean)
                    }
                } catch (e: Throwable) {
                    df.logException(e)
                }

            }
        }
        // commit writes synchronously and blocks until the values are stored.
        edit.commit()
    }

    /**
     *
     * 从xml中读取值到没有final修饰符的字段
     */
    @JvmStatic
    fun fileToObj(file: SharedPreferences, obj: Any) {

        var i = -1
        val clazz = obj.javaClass
        val hasFinal: Boolean = false
        for (field in clazz.declaredFields) {
            var modifiers = field.modifiers

            if (!Modifier.isStatic(modifiers) && (!Modifier.isFinal(modifiers) || hasFinal)) {
                field.setAccessible(true)
                i++
                try {
                    // A missing key leaves the field's current value untouched, so defaults set in
                    // the object survive.
                    if (file.contains(field.name)) {

                        val type = field.type
                        if (type == String::class.java) {
                            field.set(obj, file.getString(field.name, ""))
                        } else if (type == Int::class.javaObjectType || type == Integer.TYPE) {
                            // If the key was stored as another type, the getter throws
                            // ClassCastException, which is logged and only that field is skipped.
                            field.set(obj, file.getInt(field.name, 0))
                        } else if (type == Long::class.javaObjectType || type == java.lang.Long.TYPE) {
                            field.set(obj, file.getLong(field.name, 0))
                        } else if (type == Float::class.javaObjectType || type == java.lang.Float.TYPE) {
                            field.set(obj, file.getFloat(field.name, 0f))
                        } else if (type == Boolean::class.javaObjectType || type == java.lang.Boolean.TYPE) {
                            field.set(obj, file.getBoolean(field.name, false))
                        }
                    }
                } catch (e: Throwable) {
                    df.logException(e)
                }

            }
        }

    }
}
