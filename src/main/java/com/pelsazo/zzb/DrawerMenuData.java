package com.pelsazo.zzb;

import java.util.ArrayList;

/**
 * 侧边菜单数据（JSON：{"data":[菜单项...]}），菜单项见 DrawerMenuAdapterData。
 */
public class DrawerMenuData {
	private ArrayList<DrawerMenuAdapterData> data;

	public ArrayList<DrawerMenuAdapterData> getAdapterData() {
		return data;
	}
}
