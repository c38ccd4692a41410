package com.belnetia.teamin.actvity

import android.content.Context
import rxaa.df.ActivityEx

/**
 * Overloads let Java callers omit the trailing IDs, which default to 0.
 */
@JvmOverloads
fun Context?._TaskEditActivity(tid: String, cu_id: Long = 0, op_id: Long = 0, prj_id: Long = 0,con_id: Long = 0) = ActivityEx.newIntent<TaskEditActivity>(this) {
    this.tid = tid
    this.cu_id = cu_id
    this.op_id = op_id
    this.prj_id = prj_id
    this.con_id = con_id

}
