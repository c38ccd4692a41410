/*
 * Backs the menu-selection ListView with two row kinds: category headings and checkable items.
 * mCustomerData acts as a queue of pending preselections. When an item row is drawn and equals an
 * entry in that queue, the entry is removed and both the row and the ListView position are marked
 * checked, so each preselection is applied once. Rows are reused through holder objects stored as
 * view tags.
 */
package com.pelsazo.zzb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustomerMenuAdapter extends BaseAdapter {

	private static final String TAG = "DrawerMenuAdapter";

	private static final int ITEM_TYPE_CATEGORY = 0;
	private static final int ITEM_TYPE_ACTION = 1;
	private static final int ITEM_TYPE_COUNT = 2;

	private Context mContext;
	private List<DrawerMenuAdapterData> mData;
	private List<DrawerMenuAdapterData> mCustomerData;
	private LayoutInflater mInflater;

	public CustomerMenuAdapter(Context context,
			List<DrawerMenuAdapterData> data,
			List<DrawerMenuAdapterData> customerdata) {

		mContext = context;
		mData = data;
		// A null choice with non-null data becomes a copy of all entries, so every item starts
		// checked.
		mCustomerData = (customerdata == null && data != null)
				? new ArrayList<DrawerMenuAdapterData>(data) : customerdata;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public DrawerMenuAdapterData getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type decides which layout and holder a new row gets; ListView passes only
		// convertViews of the same type.
		int type = getItemViewType(position);
		Object holder = null;
		if (convertView == null) {
			switch (type) {
			case ITEM_TYPE_CATEGORY:
				convertView = mInflater.inflate(
						R.layout.customer_menu_item_category_layout, null);
				ViewCategoryHolder categoryHolder = new ViewCategoryHolder();
				categoryHolder.menuCategory = (TextView) convertView
						.findViewById(R.id.menu_category);
				convertView.setTag(categoryHolder);
				holder = categoryHolder;
				break;
			case ITEM_TYPE_ACTION:
				convertView = mInflater.inflate(R.layout.menu_select_item, null);
				ViewActionHolder actionHolder = new ViewActionHolder();
				actionHolder.menuContent = (TextView) convertView
						.findViewById(R.id.menu_title);
				actionHolder.layout = (CheckableRelativeLayout) convertView.findViewById(R.id.customer_menu_layout);
				convertView.setTag(actionHolder);
				holder = actionHolder;
				break;
			}
		} else {
			// A reused row already has its holder in its tag from when it was inflated.
			holder = convertView.getTag();
		}

		DrawerMenuAdapterData data = mData.get(position);
		if (holder instanceof ViewActionHolder) {
			ViewActionHolder actionHolder = (ViewActionHolder) holder;
			actionHolder.menuContent.setText(data.getTitle());
			// With a null choice every item row is checked on every draw. Otherwise a matched
			// entry is removed, so if the user unchecks the row, later redraws do not check it
			// again.
			if (mCustomerData == null || mCustomerData.contains(data)) {
				if (mCustomerData != null) {
					mCustomerData.remove(data);
				}
				actionHolder.layout.setChecked(true);
				// The parent must be a ListView, and the checked state also goes to it so
				// getCheckedItemPositions reflects it.
				ListView lv = (ListView)parent;
				lv.setItemChecked(position, true);
			}
		} else if (holder instanceof ViewCategoryHolder) {
			ViewCategoryHolder categoryHolder = (ViewCategoryHolder) holder;
			categoryHolder.menuCategory.setText(data.getTitle());
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		DrawerMenuAdapterData data = mData == null ? null : mData
				.get(position);
		// The starting value is always overwritten. BaseAdapter's default returns 0, so null or
		// unknown entries use the category layout.
		int type = IGNORE_ITEM_VIEW_TYPE;
		if (data == null) {
			type = super.getItemViewType(position);
		} else {
			switch (data.getType()) {
			case DrawerMenuAdapterData.TYPE_CATEGORY:
				type = ITEM_TYPE_CATEGORY;
				break;
			case DrawerMenuAdapterData.TYPE_ITEM:
				type = ITEM_TYPE_ACTION;
				break;
			default:
				type = super.getItemViewType(position);
				break;
			}
		}
		return type;
	}

	public static class ViewActionHolder {
		public TextView menuContent;
		/**
		 * Private, but the enclosing adapter can still set it because nested-class members are
		 * visible to the outer class.
		 */
		private CheckableRelativeLayout layout;
	}

	public static class ViewCategoryHolder {
		public TextView menuCategory;
	}

}
