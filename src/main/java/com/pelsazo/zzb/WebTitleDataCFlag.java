package com.pelsazo.zzb;

import java.util.ArrayList;

/**
 * 显示关闭按钮的网页（JSON：{"data":[{"url":..,"flag":..}]}）。
 */
public class WebTitleDataCFlag {
	public static class Item {
		public String url;
		public int flag;
	}

	private ArrayList<Item> data;

	public ArrayList<Item> getData() {
		return data;
	}
}
