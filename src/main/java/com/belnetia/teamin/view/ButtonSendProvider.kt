/*
 * Finds the footer's buttonSend, passes it to render with an empty block, and sends its clicks to
 * buttonSendClick.
 */
package com.belnetia.teamin.view

import android.widget.Button
import com.pelsazo.zzb.R
import rxaa.df.onClick

internal class ButtonSendProvider(private val `owner`: Communication_footer_layout) : Function0<Button>
    {
  public override operator fun invoke(): Button = owner.render(owner.find<Button>(R.id.buttonSend), { })
      .onClick { owner.buttonSendClick() }
}
