package com.belnetia.teamin.model

import rxaa.db.PrimaryKey
import rxaa.db.SqlIndex
import rxaa.db.SqlJSON
import rxaa.df.Json

/**
 * 聊天消息 (row of db.zzMsg): mid is the local number, _id the server id ("" until the server
 * has the message).
 */
class zz_msg() {
    @PrimaryKey
    var mid: Long = 0
    @SqlIndex
    @JvmField
    var _id: String = ""
    @SqlIndex
    var gid: String = ""
    var fid: String = ""
    var txt: String = ""
    var type: Int = MsgType.text
    var table: String = ""
    var task_id: String = ""
    var sender: String = ""
    var add_time: Long = 0
    var last_time: Long = 0
    @SqlJSON
    var ana: TextAnalyzeData = TextAnalyzeData()

    constructor(init: zz_msg.() -> Unit) : this() {
        init()
    }

    fun get_id(): String = _id

    /** Download / upload tasks of this message are keyed by its local number. */
    val taskId: Long
        get() = mid

    /** The text people read for this message, whatever its type. */
    val contentText: String
        get() = when (type) {
            MsgType.text, MsgType.sys, MsgType.url -> txt
            MsgType.pic -> "[图片]"
            MsgType.voice -> Json.jsonToObj(txt, MsgVoice())?.text?.let { if (it.isNotEmpty()) it else null } ?: "[语音]"
            MsgType.map -> "[位置]" + (Json.jsonToObj(txt, MapTxt())?.text ?: "")
            MsgType.file -> "[文件]" + (Json.jsonToObj(txt, MsgAttach())?.name ?: "")
            else -> txt
        }

    /** The message was withdrawn: it becomes a system line and its row is updated. */
    fun cancel() {
        type = MsgType.sys
        txt = (cfg.peopleMap[sender]?.name ?: "") + "撤回了一条消息"
        fid = ""
        try {
            db.zzMsg.where { eq(it.mid, mid) }.update { it.type.set(type).txt.set(txt).fid.set(fid) }
        } catch (e: Throwable) {
            rxaa.df.df.logException(e, false)
        }
    }
}
