/*
 * Swaps the footer's extension and send buttons as the input text changes.
 */
package com.belnetia.teamin.view

import android.widget.EditText
import rxaa.df.hide
import rxaa.df.show

class EditTextInputChange(private val owner: EditTextInputInit) : (EditText, String) -> Unit {
    override fun invoke(editText: EditText, text: String) {
        // Reads the EditText's current text rather than the text argument; any non-empty text,
        // even a single space, shows send and hides the extension button.
        if (editText.text.toString().length > 0) {
            owner.footer.buttonSelExt.hide
            owner.footer.buttonSend.show
        } else {
            owner.footer.buttonSelExt.show
            owner.footer.buttonSend.hide
        }
    }
}
