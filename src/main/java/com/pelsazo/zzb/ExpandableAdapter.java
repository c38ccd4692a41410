/*
 * Feeds an expandable list from data that SuJi_RecordActivity holds. No copy is kept: every count,
 * item and view call reads getGroupArray() or getChildArray() again, so changes there show on the
 * next refresh. Group i's children are the getArrChildItem() list of getChildArray().get(i). Each
 * row is a fresh LinearLayout with one TextView. Group rows show the name, and child rows add the
 * activity's checkMark when the item is selected.
 */
package com.pelsazo.zzb;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsazo.zzb.bean.QuickNoteItem;
import com.pelsazo.zzb.sujisulukuaipai.SuJi_RecordActivity;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	String TAG = "ExpandableAdapter";
	/**
	 * The activity is both the data source and the Context used to build every row view.
	 */
	private SuJi_RecordActivity expandable;

	public ExpandableAdapter(SuJi_RecordActivity expandable) {
		this.expandable = expandable;
	}
	public int getGroupCount() {
		return expandable.getGroupArray().size();
	}
	/**
	 * A null child list counts as zero children. getChildArray() still needs an entry at index i.
	 */
	public int getChildrenCount(int i) {
		return (expandable.getChildArray().get(i).getArrChildItem() != null)?
				expandable.getChildArray().get(i).getArrChildItem().size():0;
	}

	public Object getGroup(int i) {
		return expandable.getGroupArray().get(i);
	}

	public Object getChild(int i, int ii) {
		return expandable.getChildArray().get(i).getArrChildItem().get(ii);
	}

	/**
	 * Ids are just positions; hasStableIds returns false so the list does not keep ids across data
	 * changes.
	 */
	public long getGroupId(int i) {
		return i;
	}

	public long getChildId(int i, int ii) {
		return ii;
	}

	public boolean hasStableIds() {
		return false;
	}
	/**
	 * The recycled view argument is ignored, so a new layout is inflated in code for every row
	 * bind.
	 */
	public View getGroupView(int i, boolean b, View view, ViewGroup viewgroup) {
		QuickNoteItem noPara = expandable.getGroupArray().get(i);
		return getGenericView(noPara.getName());
	}

	public View getChildView(int i, int ii, boolean b, View view, ViewGroup viewgroup) {
		QuickNoteItem quickItem = expandable.getChildArray().get(i).getArrChildItem().get(ii);
		List<QuickNoteItem> groupArray = quickItem.getArrChildItem();
		return getGenericSubListView(view, quickItem, groupArray);
	}

	/**
	 * Whether a child is selectable depends on the group item's own child list from
	 * getGroupArray(), not on the getChildArray() list used for the counts. An empty list makes
	 * all children of that group unselectable.
	 */
	public boolean isChildSelectable(int i, int ii) {
		return expandable.getGroupArray().get(i).getArrChildItem().size()==0?false:true;
	}
	public View getGenericView(String content) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout ll = new LinearLayout(expandable);
		TextView textView = new TextView(expandable);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		// Padding is in raw pixels, while setTextSize(float) is in sp, so the two scale
		// differently across devices.
		textView.setPadding(60, 10, 0, 10);
		textView.setTextSize(18f);
		textView.setTextColor(Color.parseColor("#767676"));
		textView.setText(content);
		ll.addView(textView,lp);
		return ll;
	}

	public View getGenericSubListView(View view, QuickNoteItem quickItem, List<QuickNoteItem> groupArray) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout ll = new LinearLayout(expandable);
		TextView textView = new TextView(expandable);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		textView.setPadding(60, 10, 0, 10);
		textView.setTextSize(17f);
		textView.setTextColor(Color.parseColor("#262629"));
		// Only the exact value "T" adds the check mark; null or any other value shows the plain
		// name.
		if(quickItem.getSelected() != null && quickItem.getSelected().equals("T")) {
			textView.setText(quickItem.getName() + SuJi_RecordActivity.checkMark);
		} else {
			textView.setText(quickItem.getName());
		}
		ll.addView(textView, lp);
		return ll;

	}

	private void addView(LinearLayout ll, QuickNoteItem quickItem) {
		TextView textView = null;
		ll.addView(textView);
		if(quickItem.getType() != null && quickItem.getType().endsWith("0") && quickItem.getContent() != null) {
			textView.setText(quickItem.getName() + ":" + quickItem.getContent());
		}
	}

	private TextView getTextView(ViewGroup.LayoutParams layoutParams, String content) {
		TextView textView = new TextView(expandable);
		textView.setLayoutParams(new AbsListView.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 30));
		textView.setGravity(Gravity.TOP);
		textView.setPadding(80, 0, 0, 0);
		textView.setText(content);
		return textView;
	}
}
