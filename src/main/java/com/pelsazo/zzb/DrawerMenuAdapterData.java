/*
 * Holds one menu entry: a title, content, a category or item type, and a selected flag. equals
 * compares only title and content, so contains and remove in the menu classes match entries by
 * those two fields. getUrl builds a link from the content plus user values stored in preferences.
 */
package com.pelsazo.zzb;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnetia.base.utils.BaseUtils;

import java.net.URLEncoder;

import com.pelsazo.zzb.util.MD;

public class DrawerMenuAdapterData {

	private static final String TAG = "DrawerMenuAdapterData";

	private String title;
	private String content;
	private String url;
	private int type;
	/**
	 * Not used by the adapters, which track checked state through the ListView.
	 */
	private boolean isSelected = false;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public static final int TYPE_CATEGORY = 0;
	public static final int TYPE_ITEM = 1;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns null when content is null. Otherwise it takes user, com and pass from the "UserInfo"
	 * preferences, with missing keys becoming empty values, URL-encodes each one, and appends the
	 * URL-encoded content as the url parameter.
	 */
	public String getUrl(Context context) {
		String result = null;
		if (content != null) {
			SharedPreferences sp = context.getSharedPreferences("UserInfo",
					Context.MODE_PRIVATE);
			String params = "user=" + URLEncoder.encode(sp.getString("user", ""));
			params += "&com=" + URLEncoder.encode(sp.getString("com", ""));
			params += "&pass=" + URLEncoder.encode(sp.getString("pass", ""));
			// 生成链接
			String tempurl = params;
			tempurl += "&url=" + URLEncoder.encode(content);
			// The whole query string is passed through MD.strcode with a fixed key and the
			// "ENCODE" mode, and line breaks are removed from the result.
			String encryption = MD.strcode(tempurl, "xtcrm", "ENCODE").replace(
					"\n", "");
			// The result is URL-encoded again and appended to the "mx" local property to form the
			// final link.
			tempurl = BaseUtils.getLocalProperty("mx", context)
					+ URLEncoder.encode(encryption);
			result = tempurl;
		}
		return result;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		DrawerMenuAdapterData other = (DrawerMenuAdapterData)o;
		boolean result = true;
		// Null-safe field comparison: two null titles match, and so do two equal strings.
		result = title == null ? title == other.title : title.equals(other.title);
		// Type and the selected flag are ignored, so a category and an item with the same title
		// and content are equal.
		result &= content == null ? content == other.content : content.equals(other.content);
		return result;
	}

}
