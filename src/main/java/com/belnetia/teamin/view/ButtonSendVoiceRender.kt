/*
 * Render step for the voice button; its invoke leaves the button unchanged.
 */
package com.belnetia.teamin.view

import android.widget.ImageButton

object ButtonSendVoiceRender : (ImageButton) -> Unit {
    override fun invoke(it: ImageButton) {
    }
}
