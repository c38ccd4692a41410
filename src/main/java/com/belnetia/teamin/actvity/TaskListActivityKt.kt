@file:JvmName("TaskListActivityKt")

package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

/**
 * Builds an intent for TaskListActivity; it takes no extras.
 */
fun Context?._TaskListActivity(): Intent {
    return ActivityEx.newIntent<TaskListActivity>(this) { }
}
