/*
 * Feeds an expandable list from the group and child lists held by a SuJiActivity, reading them
 * from the activity on every call rather than keeping a copy. Groups and children are
 * QuickNoteItem objects, and each child list comes from an entry's getArrChildItem. Every row view
 * is built new as a LinearLayout wrapping one TextView, so convertView is not reused. IDs are
 * plain positions, and hasStableIds reports false to match.
 */
package com.pelsazo.ssx.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsazo.zzb.bean.QuickNoteItem;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * The activity is both the data source and the Context used to create every view.
	 */
	private SuJiActivity expandable;
 String TAG="ExpandableAdapter";
	public ExpandableAdapter(SuJiActivity expandable) {
		super();
		this.expandable = expandable;
	}

	/** 得到组的数量 */
	public int getGroupCount() {
	
		return expandable.getGroupArray().size();
		
	}

	/** 得到指定组中子item的数量 */
	public int getChildrenCount(int groupPosition) {
	
		// A null child list counts as zero children, so the list never asks getChild or
		// getChildView for positions in that group.
		return expandable.getChildArray().get(groupPosition).getArrChildItem() != null ? expandable
				.getChildArray().get(groupPosition).getArrChildItem().size() : 0;
		
	}

	/** 得到某个item */
	public Object getGroup(int groupPosition) {
	
		return expandable.getGroupArray().get(groupPosition);
		
	}

	/** 得到指定的子item */
	public Object getChild(int groupPosition, int childPosition) {
	
		return expandable.getChildArray().get(groupPosition).getArrChildItem()
				.get(childPosition);
		
	}

	/** 得到组的ID */
	public long getGroupId(int groupPosition) {

		// Position-based IDs change when items are inserted or removed, which is why hasStableIds
		// returns false.
		return groupPosition;
	}

	/** 得到子item的ID */
	public long getChildId(int groupPosition, int childPosition) {
	
		return childPosition;
	}

	/** 是否具有稳定的id */
	@Override
	public boolean hasStableIds() {
	
		return false;
	}

	/** 获取显示指定组的视图对象 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
	
		QuickNoteItem string = (QuickNoteItem) expandable.getGroupArray().get(
				groupPosition);
		return getGenericView(string.getName());
	}

	/** 获取一个视图对象，显示指定组中的指定子元素数据。 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
	
		QuickNoteItem item = expandable.getChildArray().get(groupPosition)
				.getArrChildItem().get(childPosition);
		// The child's own child list is passed along, but getGenericSubListView does not read it.
		return getGenericSubListView(convertView, item, item.getArrChildItem());
	}

	/** 指定组有子元素时，其子元素可选。 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
	
		// Whether a child is selectable is decided by the group entry from getGroupArray having a
		// non-empty child list, not by the child itself.
		return expandable.getGroupArray().get(groupPosition).getArrChildItem()
				.size() != 0;
	}

	/** 生成组的视图 */
	public View getGenericView(String string) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 这里定义的是一个Linearlayout ，间接的调用了 View对象
		LinearLayout layout = new LinearLayout(expandable);
		TextView text = new TextView(expandable);
		text.setLayoutParams(lp);
		// 文字居左
		text.setGravity(android.view.Gravity.CENTER_VERTICAL
				| android.view.Gravity.LEFT);
		// 由左上右下(距离)
		text.setPadding(80, 10, 0, 10);
		text.setTextSize(22);
		text.setText(string);
		layout.addView(text, lp);
		return layout;
	}

	
	public View getGenericSubListView(View convertView, QuickNoteItem item,
			List<QuickNoteItem> children) {

		AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		LinearLayout layout = new LinearLayout(expandable);
		
		TextView text = new TextView(expandable);
		
		text.setLayoutParams(lp2);
		
		text.setGravity(android.view.Gravity.CENTER_VERTICAL
				| android.view.Gravity.LEFT);
		
		text.setPadding(90, 10, 0, 10);
		
		text.setTextSize(20);
		
		
		// The null check comes first so equals is never called on null; only the exact value "T"
		// adds the check mark, and any other value shows the bare name.
		if (item.getSelected() != null&&item.getSelected().equals("T")) {
			text.setText(item.getName() + SuJiActivity.checkMark);
		} else {
			text.setText(item.getName());
		}
		layout.addView(text, lp2);
		
		return layout;
	}

	private void addView(LinearLayout linearLayout, QuickNoteItem item) {
		TextView textView = null;
		
		linearLayout.addView(textView);
		
		if (item.getType() != null && item.getType().endsWith("0")) {
			if (item.getContent() != null) {
				textView.setText(item.getName() + ":" + item.getContent());
			}
		}
	}

	

	/**
	 * The lp argument is not read; the view always gets wrap-content width and a fixed 30 px
	 * height.
	 */
	private TextView getTextView(ViewGroup.LayoutParams lp, String text) {
		TextView textView = new TextView(expandable);
		textView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 30));
		textView.setGravity(android.view.Gravity.TOP);
		textView.setPadding(72, 0, 0, 0);
		textView.setText(text);
		return textView;
	}

}
