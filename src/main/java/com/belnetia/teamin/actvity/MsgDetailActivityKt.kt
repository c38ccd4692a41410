@file:JvmName("MsgDetailActivityKt")

package com.belnetia.teamin.actvity

import android.content.Context

import rxaa.df.ActivityEx

/**
 *组织通知消息详情
 */
fun Context?._MsgDetailActivity(msgId: String) = ActivityEx.newIntent<MsgDetailActivity>(this,
    {
      // The msgId passed in is copied onto the receiver's msgId field.
      this.msgId=msgId
  })
