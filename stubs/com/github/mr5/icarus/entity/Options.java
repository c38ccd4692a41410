/* Stand-in for com.github.mr5.icarus.entity.Options (icarus rich text editor, not served). */
package com.github.mr5.icarus.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Options {
    private String placeholder;
    private final Map<String, List<String>> allowedAttributes = new HashMap<String, List<String>>();

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void addAllowedAttributes(String tag, List<String> attributes) {
        allowedAttributes.put(tag, attributes);
    }

    public Map<String, List<String>> getAllowedAttributes() {
        return allowedAttributes;
    }
}
