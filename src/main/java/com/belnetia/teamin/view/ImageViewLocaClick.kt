/*
 * First step of sharing a location: a click asks, through ActCompat.requestCamera, for coarse
 * location permission, passing ImageViewLocaPermission as the next step.
 */
package com.belnetia.teamin.view

import android.app.Activity
import android.widget.ImageView
import com.belnetia.teamin.customView.ActCompat

class ImageViewLocaClick(val owner: ImageViewLocaInit) : (ImageView) -> Unit {
    override fun invoke(it: ImageView) {
        // The footer's context is cast to Activity; a context of any other type makes this cast
        // throw ClassCastException.
        ActCompat.requestCamera(owner.footer.context as Activity, "android.permission.ACCESS_COARSE_LOCATION", ImageViewLocaPermission(this))
    }
}
