package com.pelsazo.zzb;

import java.util.ArrayList;

/**
 * 网页标题（JSON：{"data":[{"url":..,"title":..}]}）。
 */
public class WebTitleData {
	public static class Item {
		public String url;
		public String title;
	}

	private ArrayList<Item> data;

	public ArrayList<Item> getData() {
		return data;
	}
}
