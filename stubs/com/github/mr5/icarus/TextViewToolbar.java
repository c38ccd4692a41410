/* Stand-in for com.github.mr5.icarus.TextViewToolbar (icarus rich text editor, not served): the toolbar of TextView buttons. */
package com.github.mr5.icarus;

import com.github.mr5.icarus.button.Button;

import java.util.LinkedHashMap;
import java.util.Map;

public class TextViewToolbar implements Toolbar {
    private final Map<String, Button> buttons = new LinkedHashMap<String, Button>();

    @Override
    public void addButton(Button button) {
        buttons.put(button.getName(), button);
    }

    public Button getButton(String name) {
        return buttons.get(name);
    }
}
