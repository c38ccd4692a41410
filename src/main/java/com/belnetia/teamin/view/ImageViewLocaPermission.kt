/*
 * Second step of the location chain: requests fine location permission and hands ImageViewLocaSend
 * on as the step after it.
 */
package com.belnetia.teamin.view

import android.app.Activity
import com.belnetia.teamin.customView.ActCompat

class ImageViewLocaPermission(val owner:ImageViewLocaClick):()->Unit
{
    override fun invoke() {
        // The footer is reached through owner.owner, the click object and then its init object.
        ActCompat.requestCamera(owner.owner.footer.context as Activity, "android.permission.ACCESS_FINE_LOCATION", ImageViewLocaSend(this))
    }

}
