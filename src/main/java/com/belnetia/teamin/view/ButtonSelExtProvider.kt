/*
 * Finds buttonSelExt in the footer, passes it to render with an empty block, and sends its clicks
 * to buttonSelExtClick.
 */
package com.belnetia.teamin.view

import android.widget.ImageButton
import com.pelsazo.zzb.R
import rxaa.df.onClick

internal class ButtonSelExtProvider(private val `owner`: Communication_footer_layout) :
    Function0<ImageButton> {
  public override operator fun invoke(): ImageButton = owner.render(owner.find<ImageButton>(R.id.buttonSelExt),
      { }).onClick { owner.buttonSelExtClick() }
}
