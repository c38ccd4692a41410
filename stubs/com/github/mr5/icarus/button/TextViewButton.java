/* Stand-in for com.github.mr5.icarus.button.TextViewButton (icarus rich text editor, not served): a toolbar TextView that runs its editor command. */
package com.github.mr5.icarus.button;

import android.view.View;
import android.widget.TextView;

import com.github.mr5.icarus.Icarus;
import com.github.mr5.icarus.popover.Popover;

public class TextViewButton implements Button {
    protected TextView textView;
    protected Icarus icarus;
    protected String name;
    protected Popover popover;

    public TextViewButton(TextView textView, Icarus icarus) {
        this.textView = textView;
        this.icarus = icarus;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                command();
            }
        });
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setPopover(Popover popover) {
        this.popover = popover;
    }

    public Popover getPopover() {
        return popover;
    }

    /** With a popover the button opens it (the page answers through callbackName); else the command runs. */
    @Override
    public void command() {
        if (popover != null) {
            popover.show("{}", "icarus_" + name);
        } else {
            icarus.jsExec("javascript: editor.toolbar.execCommand('" + name + "')");
        }
    }
}
