/*
 * Carries one Long count of unread items, zero by default.
 */
package com.belnetia.teamin.model

class UserResp (
        var unread_msg:Long = 0L         //【提醒】未读的消息条数。未读的聊天对话条数。
      )
