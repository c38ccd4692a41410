package com.belnetia.teamin.view

import android.app.Activity
import rxaa.df.Func1
import rxaa.df.Pic

class AddPicClickListener<T>(val footerLayout: Communication_footer_layout) : Func1<Int>{
    override fun run(it: Int) {
        // The cast fails unless the footer layout was built with an Activity context, which the
        // image picker needs.
        Pic.getImageFile(footerLayout.context as Activity, PicResultCallback(this))
    }
}
