/*
 * Looks up the voice ImageButton in the footer and applies ButtonSendVoiceRender to it. It then
 * registers ButtonSendVoiceClick for clicks and ButtonSendVoiceTouchListener for touches, and both
 * get this init object so they can reach the footer. The value that onClick returns is kept as the
 * button and returned.
 */
package com.belnetia.teamin.view

import android.widget.ImageButton
import com.pelsazo.zzb.R
import rxaa.df.onClick
import rxaa.df.onTouch

/**
 * //找到控件|渲染
 */
class ButtonSendVoiceInit(val footer: Communication_footer_layout) : () -> ImageButton {
    override fun invoke(): ImageButton {
        //渲染
        val ImageButton = with(footer) {
            (footer.find(R.id.buttonSendVoice) as ImageButton)
                    .render(ButtonSendVoiceRender)
        }
                //单击事件
                .onClick(ButtonSendVoiceClick(this))
        //触摸事件
        ImageButton.onTouch(ButtonSendVoiceTouchListener(ImageButton, this))

        return ImageButton
    }
}
