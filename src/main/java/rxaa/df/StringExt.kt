/*
 * Small extensions that drop a string's last character, map a map's entries into a list, and index
 * a list by a key function.
 */
package rxaa.df

import java.util.ArrayList
import java.util.HashMap

fun String.removeLast(): String {
    // An empty string throws StringIndexOutOfBoundsException here, because the end index becomes
    // -1.
    var s = substring(0, length - 1)

    return s
}

fun <K,V,RET>Map<K,V>?.toArray(func: (K, V) -> RET): ArrayList<RET> {
    val arr = ArrayList<RET>()
    // A null map gives an empty list instead of failing.
    if(this!=null) {
        for ((k, v) in this) {
            arr.add(func(k, v))
        }
    }
    return arr
}

/**
 * 以func的返回值为key，把列表转为HashMap
 */
fun <T,T2 >List<T>.toHashMap(func: (T) -> T2): HashMap<T2,T> {
    val map = HashMap<T2,T>()
    for (v in this)
        // A later element overwrites an earlier one with the same key: for keys 1 and 1, the
        // second element is kept.
        map.put(func(v),v)
    return map
}
