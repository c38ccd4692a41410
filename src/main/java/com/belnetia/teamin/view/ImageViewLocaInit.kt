/*
 * Finds the location ImageView in the footer and registers ImageViewLocaClick, which starts the
 * permission chain that ends in sending a map message.
 */
package com.belnetia.teamin.view

import android.widget.ImageView
import com.pelsazo.zzb.R
import rxaa.df.onClick

/**
 * //找到控件
 */
class ImageViewLocaInit(val footer: Communication_footer_layout) : () -> ImageView {
    override fun invoke(): ImageView {
        //单击事件
        return (footer.find(R.id.imageViewLoca) as ImageView)
                .onClick(ImageViewLocaClick(this))
    }
}
