/*
 * Forwards a click on the voice button to the footer's buttonSendVoiceClick handler.
 */
package com.belnetia.teamin.view

import android.widget.ImageButton

class ButtonSendVoiceClick(private val owner: ButtonSendVoiceInit) : (ImageButton) -> Unit {
    override fun invoke(it: ImageButton) {
        owner.footer.buttonSendVoiceClick()
    }
}
