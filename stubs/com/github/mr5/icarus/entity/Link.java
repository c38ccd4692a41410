/* Stand-in for com.github.mr5.icarus.entity.Link (icarus rich text editor, not served). */
package com.github.mr5.icarus.entity;

public class Link {
    private String text;
    private String url;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
