/*
 * On run, ignores the Int and calls Pic.getImageFile with an OnAddPicLocal wrapping this listener.
 */
package com.belnetia.teamin.view

import android.app.Activity
import rxaa.df.Func1
import rxaa.df.Pic

class AddPicClickListener<T>(val footer: Communication_footer_layout) : Func1<Int>{
    override fun run(it: Int) {
        // Throws ClassCastException if the footer's context is not an Activity.
        Pic.getImageFile(footer.context as Activity, OnAddPicLocal(this))
    }
}
