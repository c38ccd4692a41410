/*
 * Holds a server reply's status, message and payload; status 0 means failure and 1 means success.
 */
package com.alvevex.pomelopush

public class PomeRespMsg<T>(public var status: Int = 1, public var msg: String = "", val dat: T? = null) {

    fun failed(): Boolean {
        return status == 0
    }

    fun ok(): Boolean {
        return status == 1
    }
}
