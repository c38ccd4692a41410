/*
 * Parsed form of a server push. notify defaults to 1, and disableNotify sets it to 0.
 */
package com.belnetia.teamin.model

import org.json.JSONObject

/**
 * 服务器推送来的信息
 */
class PushMsg {

    var type = 0
    var dat: JSONObject = JSONObject()
    var msg:String=""
    var sound:String=""
    var notify:Int=1
    var id:String=""

    fun disableNotify() {
        notify=0
    }
}
