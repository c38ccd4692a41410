/*
 * Finds the picture ImageView in the footer and returns it with ImageViewPicClick registered as
 * its click handler.
 */
package com.belnetia.teamin.view

import android.widget.ImageView
import com.pelsazo.zzb.R
import rxaa.df.onClick

/**
 * //找到控件
 */
class ImageViewPicInit(val footer: Communication_footer_layout) : () -> ImageView {
    override fun invoke(): ImageView {
        return (footer.find(R.id.imageViewPic) as ImageView)
                .onClick(ImageViewPicClick(this))
    }
}
