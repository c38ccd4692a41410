package com.belnetia.teamin.actvity

import android.content.Context
import rxaa.df.ActivityEx

/**
 * The receiver may be null; the callback receives the new activity as its onCreate hook.
 */
fun Context?._MultiMemberActivity(onCreate: (MultiMemberActivity) -> Unit = {})
		= ActivityEx.newIntent<MultiMemberActivity>(this) {
	this.onCreate = onCreate
}
