/*
 * Finds the input EditText in the footer and applies EditTextInputRender. It then registers
 * EditTextInputChange so the send and extension buttons follow the text, and returns what
 * onTextChange gives back.
 */
package com.belnetia.teamin.view

import android.widget.EditText
import com.pelsazo.zzb.R
import rxaa.df.onTextChange

/**
 * //找到控件|渲染
 */
class EditTextInputInit(val footer: Communication_footer_layout) : () -> EditText {
    override fun invoke(): EditText {
        //渲染
        val editText = with(footer) {
            (footer.find(R.id.edit_text_input) as EditText)
                    .render(EditTextInputRender)
        }
        //文本变化事件
        return editText.onTextChange(EditTextInputChange(this))
    }
}
