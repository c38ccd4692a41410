package com.alvevex.pomelopush

/** The push connector the gate hands out. */
class RespHost {
    var host: String = ""
    var port: Long = 0
}
