/*
 * Holds lists of messages and tasks along with unread task and memo counts.
 */
package com.belnetia.teamin.model

class MsgListResp(
        var msg: ArrayList<zz_msg> = arrayListOf(),
        var tasks: ArrayList<zz_task> = arrayListOf(),
        var unread_task: Long = 0L,
        var unread_memo: Long = 0L
)
