/*
 * Lets the user choose which drawer menu entries to keep, and saves the choice as JSON under
 * "menu_customer_data" when the screen stops. The full list comes from MenuDataCache's latest
 * data, or its default data if that is empty. The saved choice comes from the cache, or a copy of
 * every entry if there is none, so every entry starts checked. Between onStart and onStop the
 * activity listens for changes to "menu_latest_data" and swaps in the new list.
 */
package com.pelsazo.zzb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.belnetia.base.utils.JsonHelper;
import com.pelsazo.zzb.util.MenuDataCache;

import java.util.ArrayList;

public class CustomerMenuActivity extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "CustomerMenuActivity";
	private ListView mMenuListView;
	private CustomerMenuAdapter mAdapter;
	private ArrayList<DrawerMenuAdapterData> mAdapterData;
	private ArrayList<DrawerMenuAdapterData> mCustomerData;
	private SharedPreferences mSp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_menu);

		mMenuListView = (ListView) findViewById(R.id.customer_menu);
		// mAdapterData is the same list the adapter holds, so later in-place changes show up after
		// notifyDataSetChanged.
		mAdapterData = getAdapterData();
		mCustomerData = MenuDataCache.getInstence(this).getCustomerData();
		// With no saved choice, every entry counts as chosen.
		if (mCustomerData == null || mCustomerData.isEmpty()) {
			mCustomerData = new ArrayList<DrawerMenuAdapterData>();
			for (DrawerMenuAdapterData tempdata : mAdapterData) {
				mCustomerData.add(tempdata);
			}
		}
		
		// The adapter removes entries from mCustomerData as it draws and checks their rows, so
		// this list shrinks while the user scrolls.
		mAdapter = new CustomerMenuAdapter(this, mAdapterData, mCustomerData);
		mMenuListView.setAdapter(mAdapter);
		
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		new LatestMenuSyncTask().execute(new Context[] { this });
	}

	@Override
	protected void onStart() {
		// This pairs with the unregister call in onStop, so updates arrive only while the screen
		// is visible.
		mSp.registerOnSharedPreferenceChangeListener(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// The choice is read from the list's checked positions before the listener is removed and
		// the screen stops.
		ArrayList<DrawerMenuAdapterData> customer = getCustomerData();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("menu_customer_data",
				JsonHelper.convertObjToJson(customer));
		editor.commit();
		if (mSp != null) {
			mSp.unregisterOnSharedPreferenceChangeListener(this);
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private ArrayList<DrawerMenuAdapterData> getAdapterData() {
		ArrayList<DrawerMenuAdapterData> result;
		result = MenuDataCache.getInstence(this).getLatestData();
		if (result == null || result.isEmpty()) {
			result = MenuDataCache.getInstence(this).getDefaultData();
		}

		return result;
	}

	/**
	 * Walks the entries in order. A category is added after any earlier category left without
	 * items is dropped, and an item is added if it is checked or still in mCustomerData. Example:
	 * [CatA, a1, CatB, b1] with only a1 checked gives [CatA, a1, CatB], and the final check
	 * removes CatB.
	 */
	private ArrayList<DrawerMenuAdapterData> getCustomerData() {
		SparseBooleanArray checkedItems = mMenuListView
				.getCheckedItemPositions();
		ArrayList<DrawerMenuAdapterData> result = new ArrayList<DrawerMenuAdapterData>();
		for (int i = 0, size = mAdapterData.size(); i < size; i++) {
			DrawerMenuAdapterData data = mAdapterData.get(i);
			switch (data.getType()) {
			case DrawerMenuAdapterData.TYPE_CATEGORY:
				checkLastItem(result);
				result.add(data);
				break;
			case DrawerMenuAdapterData.TYPE_ITEM:
				int index = checkedItems.indexOfKey(i);
				// 条件二是恢复CustomerData中菜单项数据
				if ((index >= 0 && checkedItems.valueAt(index))
						|| (mCustomerData != null && mCustomerData
								.contains(data))) {
					result.add(data);
				}
				break;
			}
		}

		checkLastItem(result);
		return result;
	}

	/**
	 * Removes a trailing category so that no heading is saved without items under it.
	 */
	private void checkLastItem(ArrayList<DrawerMenuAdapterData> result) {
		if (!result.isEmpty()) {
			int lastIndex = result.size();
			DrawerMenuAdapterData item = result.get(lastIndex - 1);
			if (item.getType() == DrawerMenuAdapterData.TYPE_CATEGORY) {
				result.remove(lastIndex - 1);
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only this key matters; null data, data that cannot be parsed, or an empty list leaves
		// the current entries unchanged.
		if (key.equals("menu_latest_data")) {
			String data = sharedPreferences.getString("menu_latest_data", null);
			if (data != null) {
				DrawerMenuData menudata = JsonHelper.convertToObject(data,
						DrawerMenuData.class);
				if (menudata != null) {
					ArrayList<DrawerMenuAdapterData> adapterdata = menudata
							.getAdapterData();
					if (adapterdata != null && !adapterdata.isEmpty()) {
						// Clearing and refilling keeps the same list instance the adapter holds.
						mAdapterData.clear();
						mAdapterData.addAll(adapterdata);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

}
