/*
 * Forwards a click on the attach image to the footer's sendAttachClick handler.
 */
package com.belnetia.teamin.view

import android.widget.ImageView

class ImageViewAttachClick(private val owner: ImageViewAttachInit) : (ImageView) -> Unit {
    override fun invoke(it: ImageView) {
        owner.footer.sendAttachClick()
    }
}
