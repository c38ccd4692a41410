/*
 * Render step for the input field; its invoke leaves the EditText unchanged.
 */
package com.belnetia.teamin.view

import android.widget.EditText

object EditTextInputRender : (EditText) -> Unit {
    override fun invoke(it: EditText) {
    }
}
