/*
 * Finds buttSelVoice2 in the footer, passes it to render with an empty block, and sends its clicks
 * to buttSelVoice2Click.
 */
package com.belnetia.teamin.view

import android.widget.ImageButton
import com.pelsazo.zzb.R
import rxaa.df.onClick

internal class ButtSelVoice2Provider(private val `owner`: Communication_footer_layout) :
    Function0<ImageButton> {
  public override operator fun invoke(): ImageButton = owner.render(owner.find<ImageButton>(R.id.buttSelVoice2),
      { }).onClick { owner.buttSelVoice2Click() }
}
