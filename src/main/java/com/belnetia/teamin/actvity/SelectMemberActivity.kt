package com.belnetia.teamin.actvity

import android.content.Context
import rxaa.df.ActivityEx

/**
 * The receiver may be null; the callback is stored as the activity's onCreate hook.
 */
fun Context?._SelectMemberActivity(onCreate: (SelectMemberActivity) -> Unit = {})
		= ActivityEx.newIntent<SelectMemberActivity>(this) {
	this.onCreate = onCreate
}
