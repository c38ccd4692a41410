/*
 * Camera branch of adding a picture: when the footer's context is an Activity, it requests camera
 * permission and continues with OnAddPicPermission; with any other context nothing happens.
 */
package com.belnetia.teamin.view

import android.app.Activity
import com.belnetia.teamin.customView.ActCompat
import rxaa.df.Func1

class OnAddPicCamera(val footer: Communication_footer_layout) : Func1<Int> {
    override fun run(it: Int) {
        if (footer.context is Activity) {
            ActCompat.requestCamera(footer.context as Activity, "android.permission.CAMERA", OnAddPicPermission(this));
        }

    }
}
