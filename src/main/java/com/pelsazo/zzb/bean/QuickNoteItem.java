package com.pelsazo.zzb.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a quick-note template tree as the server sends it: {"id","pId","level","name",
 * "selected","type","content"}. Roots have pId "1"; selected is "T" for a chosen answer; a type
 * ending in "0" is a free-text field whose text is in content.
 */
public class QuickNoteItem implements Comparable<QuickNoteItem> {

    private String id;
    private String pId;
    private String level;
    private String name;
    private String selected;
    private String type;
    private String content;
    private List<QuickNoteItem> arrChildItem = new ArrayList<QuickNoteItem>();

    /**
     * A node from its JSON; absent keys give "".
     */
    public static QuickNoteItem fromJSON(JSONObject json) {
        QuickNoteItem item = new QuickNoteItem();
        item.id = json.optString("id");
        item.pId = json.optString("pId");
        item.level = json.optString("level");
        item.name = json.optString("name");
        item.selected = json.optString("selected");
        item.type = json.optString("type");
        item.content = json.optString("content");
        return item;
    }

    /**
     * The node (without its children) as JSON text, in the form fromJSON reads; null fields are
     * left out.
     */
    public static String getJSON(QuickNoteItem item) throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("id", item.id);
        json.putOpt("pId", item.pId);
        json.putOpt("level", item.level);
        json.putOpt("name", item.name);
        json.putOpt("selected", item.selected);
        json.putOpt("type", item.type);
        json.putOpt("content", item.content);
        return json.toString();
    }

    public void addChildItem(QuickNoteItem item) {
        arrChildItem.add(item);
    }

    public List<QuickNoteItem> getArrChildItem() {
        return arrChildItem;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    /** Nodes sort by their numeric id, as the server numbers them in template order. */
    @Override
    public int compareTo(QuickNoteItem other) {
        try {
            return Integer.parseInt(id) - Integer.parseInt(other.id);
        } catch (NumberFormatException e) {
            return String.valueOf(id).compareTo(String.valueOf(other.id));
        }
    }
}
