/*
 * Forwards a click on the picture image to the footer's onAddPicClick handler.
 */
package com.belnetia.teamin.view

import android.widget.ImageView

class ImageViewPicClick(private val owner: ImageViewPicInit) : (ImageView) -> Unit {
    override fun invoke(it: ImageView) {
        owner.footer.onAddPicClick()
    }
}
