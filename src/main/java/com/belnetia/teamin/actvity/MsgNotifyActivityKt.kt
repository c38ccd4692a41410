@file:JvmName("MsgNotifyActivityKt")

package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent

import rxaa.df.ActivityEx

/**
 *组织通知
 */
fun Context?._MsgNotifyActivity(): Intent {
    // Finishes any instance still held in inst before building the intent, so opening the notice
    // list again leaves a single MsgNotifyActivity.
    MsgNotifyActivity.inst?.let { it.finish() }
    return ActivityEx.newIntent<MsgNotifyActivity>(this,
    {
  })
}
