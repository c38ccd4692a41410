/*
 * Maps touch events on the voice button to the footer reached through the ButtonSendVoiceInit
 * provider, which starts speech and closes its voice dialog.
 */
package com.belnetia.teamin.view

import android.app.Activity
import android.view.MotionEvent
import android.widget.ImageButton
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.util.SpeechExt

// Press-and-hold voice input: speech starts on press (after the audio permission is granted) and stops on release.
internal class ButtonSendVoiceTouchListener(
    private val button: ImageButton,
    private val provider: ButtonSendVoiceInit
) : Function1<MotionEvent, Boolean> {
    override fun invoke(event: MotionEvent): Boolean {
    when(event.action) {
      (MotionEvent.ACTION_DOWN)-> {
        this.button.setPressed(true)
        // Speech starts only if the button is still pressed when the permission callback runs, so
        // a release during the permission prompt starts nothing.
        ActCompat.Companion.requestCamera(this.provider.footer.getContext() as
        Activity, "android.permission.RECORD_AUDIO") { if (this.button.isPressed()) this.provider.footer.startSpeak() }
      }
      (MotionEvent.ACTION_UP), (MotionEvent.ACTION_CANCEL)-> {
        this.button.setPressed(false)
        this.provider.footer.voiceDialog.close()
        SpeechExt.inst.stopListening()
      }
    }
    // Every action is consumed, including moves, which change nothing here.
    return true
  }
}
