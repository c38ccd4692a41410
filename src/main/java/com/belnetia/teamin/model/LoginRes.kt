/*
 * Plain holder for a push id, a host and two ports that default to empty or zero.
 */
package com.belnetia.teamin.model

class LoginRes (
        var push_id: String = "",
        var host: String = "",
        var port: Long = 0,
        var port2: Long = 0
)
