/* Stand-in for com.github.mr5.icarus.popover.Popover (icarus rich text editor, not served). */
package com.github.mr5.icarus.popover;

public interface Popover {
    void show(String params, String callbackName);

    void hide();
}
