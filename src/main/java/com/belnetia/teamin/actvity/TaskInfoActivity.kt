package com.belnetia.teamin.actvity

import android.content.Context
import rxaa.df.ActivityEx

/**
 * The task id is assigned to the activity's tid when the intent is built.
 */
fun Context?._TaskInfoActivity(tid: String) = ActivityEx.newIntent<TaskInfoActivity>(this) {
    this.tid = tid
}
