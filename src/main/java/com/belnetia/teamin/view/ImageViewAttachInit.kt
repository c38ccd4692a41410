/*
 * Finds the attach ImageView in the footer and returns it with ImageViewAttachClick registered as
 * its click handler.
 */
package com.belnetia.teamin.view

import android.widget.ImageView
import com.pelsazo.zzb.R
import rxaa.df.onClick

/**
 * //找到控件
 */

class ImageViewAttachInit(val footer: Communication_footer_layout) : () -> ImageView {
    override fun invoke(): ImageView {
        return (footer.find(R.id.imageViewAttach) as ImageView)
                .onClick(ImageViewAttachClick(this))
    }
}
