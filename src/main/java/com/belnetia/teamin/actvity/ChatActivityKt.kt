/*
 * Opens the chat screen for a group, replacing any ChatActivity that is already open.
 */
@file:JvmName("ChatActivityKt")

package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

/**
 * Closes any open chat screen and builds an intent that opens the chat of the given group.
 */
fun Context?._ChatActivity(gid: String): Intent {
    ChatActivity.inst?.let {
        it.finish()
    }
    val intent = Intent(this, ChatActivity::class.java)
    // The group id is passed as a callback that sets gid on the activity it receives.
    ActivityEx.addIntentPara(intent) { act ->
        (act as ChatActivity).gid = gid
    }
    return intent
}
