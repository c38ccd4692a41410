package com.belnetia.teamin.util

import java.nio.charset.Charset

/** 拼音首字母 of Chinese names (by the GB2312 order of the characters). */
object Code {

    private val bounds = intArrayOf(1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635,
            3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590)
    private val letters = "ABCDEFGHJKLMNOPQRSTWXYZ"

    /** The first letter of the pinyin of [c] (the character itself when it is not Chinese). */
    @JvmStatic
    fun firstLetter(c: Char): Char {
        if (c.code < 128) return c
        val b = try {
            c.toString().toByteArray(Charset.forName("GB2312"))
        } catch (e: Throwable) {
            return c
        }
        if (b.size < 2) return c
        val code = ((b[0].toInt() and 0xff) - 160) * 100 + ((b[1].toInt() and 0xff) - 160)
        if (code < bounds[0] || code >= 5590) return '#'
        for (i in letters.indices) if (code < bounds[i + 1]) return letters[i]
        return '#'
    }

    /** The pinyin first letters of every character: "张三" -> "ZS". */
    @JvmStatic
    fun getFirstPinYin(s: String): String = s.map { firstLetter(it) }.joinToString("")

    /** The first letter of [s] in upper case ("#" when it has none). */
    @JvmStatic
    fun getSpellFirst(s: String): String {
        if (s.isEmpty()) return "#"
        val c = firstLetter(s[0]).uppercaseChar()
        return if (c in 'A'..'Z') c.toString() else "#"
    }
}
