package com.belnetia.teamin.actvity

import android.content.Context
import com.belnetia.teamin.model.zz_msg
import rxaa.df.ActivityEx

/**
 * The text and message are copied onto the new activity before it starts.
 */
fun Context?._ShareSelectActivity(text: String, msg: zz_msg) = ActivityEx.newIntent<ShareSelectActivity>(this) {
    mText = text
    mMsg = msg
}
