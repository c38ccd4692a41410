/* Stand-in for com.github.mr5.icarus.Toolbar (icarus rich text editor, not served). */
package com.github.mr5.icarus;

import com.github.mr5.icarus.button.Button;

public interface Toolbar {
    void addButton(Button button);
}
