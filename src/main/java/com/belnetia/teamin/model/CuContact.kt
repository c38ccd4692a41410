/*
 * Mutable pair of a numeric id and an nm string, zero and empty by default.
 */
package com.belnetia.teamin.model

class CuContact {
    var id: Long = 0
    var nm: String = ""
}
