package com.belnetia.teamin.model

import android.view.View
import rxaa.df.df

/** Helpers of the team-chat dialogs (Java). */
object Sys {
    /** Sets a click listener that logs (not throws) what it throws. */
    @JvmStatic
    fun setOnClick(v: View?, func: View.OnClickListener) {
        v?.setOnClickListener {
            try {
                func.onClick(it)
            } catch (e: Throwable) {
                df.logException(e)
            }
        }
    }

    @JvmStatic
    fun listToArr(list: List<String>): Array<String> = list.toTypedArray()
}
