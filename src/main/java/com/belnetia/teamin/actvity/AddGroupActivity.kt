/*
 * Builds an Intent that starts ChooseMemberActivity; its addIntentPara callback only casts the
 * activity and sets nothing.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent

import rxaa.df.ActivityEx

fun Context?._ChooseMemberActivity(): Intent {
    val inte = Intent(this, ChooseMemberActivity::class.java)
    ActivityEx.addIntentPara(inte) { act ->
        val activity = act as ChooseMemberActivity
    }
    return inte
}
