package com.belnetia.teamin.model

/** 工作指派 sent with a chat message. */
class zz_task {
    var _id: String = ""
    var gid: String = ""
    var content: String = ""
    var owner: String = ""
    var status: Long = 0
    var add_time: Long = 0
}
