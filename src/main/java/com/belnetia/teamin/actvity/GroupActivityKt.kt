/*
 * Builds an Intent for GroupActivity; if autoClose is true it first finishes the instance in
 * GroupActivity.inst, and disableKilled() runs on the new activity.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

fun Context?._GroupActivity(autoClose: Boolean): Intent {

    //只允许一个GroupActivity存在实例
    if (autoClose)
        GroupActivity.inst?.finish()

    val inte = Intent(this, GroupActivity::class.java)
    ActivityEx.addIntentPara(inte) { act ->
        (act as GroupActivity).run {
            disableKilled()
        }
    }
    return inte
}
