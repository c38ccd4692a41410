/*
 * Camera-permission callback: takes a photo with Pic.takePhoto and hands the resulting path to
 * OnAddPicResult.
 */
package com.belnetia.teamin.view

import android.app.Activity
import rxaa.df.Pic

class OnAddPicPermission(val owner: OnAddPicCamera) : () -> Unit {
    override fun invoke() {
        Pic.takePhoto(owner.footer.context as Activity, OnAddPicResult(this))
    }
}
