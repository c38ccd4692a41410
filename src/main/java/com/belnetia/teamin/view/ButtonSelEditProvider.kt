/*
 * Finds buttonSelEdit in the footer, passes it to render with an empty block, and sends its clicks
 * to buttonSelEditClick.
 */
package com.belnetia.teamin.view

import android.widget.ImageButton
import com.pelsazo.zzb.R
import rxaa.df.onClick

internal class ButtonSelEditProvider(private val `owner`: Communication_footer_layout) :
    Function0<ImageButton> {
  public override operator fun invoke(): ImageButton = owner.render(owner.find<ImageButton>(R.id.buttonSelEdit),
      { }).onClick { owner.buttonSelEditClick() }
}
