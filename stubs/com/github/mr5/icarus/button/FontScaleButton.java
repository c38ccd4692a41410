/* Stand-in for com.github.mr5.icarus.button.FontScaleButton (icarus rich text editor, not served). */
package com.github.mr5.icarus.button;

import android.widget.TextView;

import com.github.mr5.icarus.Icarus;

public class FontScaleButton extends TextViewButton {
    public FontScaleButton(TextView textView, Icarus icarus) {
        super(textView, icarus);
        setName("fontScale");
    }
}
