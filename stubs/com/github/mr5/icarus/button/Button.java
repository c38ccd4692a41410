/* Stand-in for com.github.mr5.icarus.button.Button (icarus rich text editor, not served). */
package com.github.mr5.icarus.button;

public interface Button {
    String getName();

    void command();
}
