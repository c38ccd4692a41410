/*
 * Shows a list of notification records in a RecyclerView and opens a record's page in
 * WebViewActivity when its row is tapped. onCreateViewHolder inflates each row and gives the
 * holder the same list the adapter binds from. onBindViewHolder fills the row by the record's type
 * code. The click listener looks up its record in that shared list and builds the page address.
 */
package com.pelsazo.zzb.notification;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.util.BaseUtils;

import java.util.ArrayList;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
	public Context context;
	/**
	 * Held by reference, not copied: rows that the owner appends to this list show after
	 * notifyDataSetChanged.
	 */
	public ArrayList<DataBean> datas = null;


	public MyAdapter(Context context, ArrayList<DataBean> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_item, viewGroup, false);
		// The holder keeps this list so its click listener reads the record at click time, not at
		// creation.
		ViewHolder vh = new ViewHolder(context,view,datas);
		return vh;
	}


	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		// Only type codes 6, 7 and 8 fill the row; each uses the same binding steps and differs
		// only in the icon.
		DataBean dataBean =  datas.get(position);
		String date = dataBean.getDay();
		switch (dataBean.getTy()){
			case 6:
				// A non-empty day string must contain "/"; without one, indexOf gives -1 and
				// substring throws. "3/15" sets month to "3" and day to "/15", keeping the slash.
				if(date.length() > 0){
					viewHolder.linearLayout.setVisibility(View.VISIBLE);
					viewHolder.month.setText(date.substring(0, date.indexOf("/")));
					viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
				}else{
					// An empty day hides the whole month/day block instead of showing blank text.
					viewHolder.linearLayout.setVisibility(View.GONE);
				}
				viewHolder.icon.setImageResource(R.mipmap.ic_tz01);
				viewHolder.bt.setText(dataBean.getBt());
				viewHolder.nr.setText(dataBean.getNr());
				// The time field must be a numeric string; anything else makes Long.parseLong
				// throw NumberFormatException.
				viewHolder.time.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
				break;
			case 7:
				if(date.length() > 0){
					viewHolder.linearLayout.setVisibility(View.VISIBLE);
					viewHolder.month.setText(date.substring(0, date.indexOf("/")));
					viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
				}else{
					viewHolder.linearLayout.setVisibility(View.GONE);
				}
				//任务
				viewHolder.icon.setImageResource(R.mipmap.ic_rw01);
				viewHolder.bt.setText(dataBean.getBt());
				viewHolder.nr.setText(dataBean.getNr());
				viewHolder.time.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
				break;
			case 8:
				if(date.length() > 0){
					viewHolder.linearLayout.setVisibility(View.VISIBLE);
					viewHolder.month.setText(date.substring(0, date.indexOf("/")));
					viewHolder.day.setText(date.substring(date.indexOf("/"), date.length()));
				}else{
					viewHolder.linearLayout.setVisibility(View.GONE);
				}
				//审批
				viewHolder.icon.setImageResource(R.mipmap.ic_sp01);
				viewHolder.bt.setText(dataBean.getBt());
				viewHolder.nr.setText(dataBean.getNr());
				viewHolder.time.setText(BaseUtils.TimeStamp2Date(Long.parseLong(dataBean.getTm())));
				break;
				// Any other type code skips every setter on the holder.
				default:
					break;
		}

	}

	@Override
	public int getItemCount() {
		// Counts every record, including ones whose type code binds nothing.
		return datas.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder{
		public ImageView icon;
		public TextView bt;
		public TextView nr;
		public TextView time;
		public TextView month;
		public TextView day;
		public Context context;
		public LinearLayout linearLayout;

		public ViewHolder(final Context context, View view, final ArrayList<DataBean> datas) {
			super(view);
			this.context = context;
			icon = (ImageView) view.findViewById(R.id.icon);
			bt = (TextView) view.findViewById(R.id.bt);
			time = (TextView) view.findViewById(R.id.time);
			month = (TextView) view.findViewById(R.id.month);
			day = (TextView) view.findViewById(R.id.day);
			nr = (TextView) view.findViewById(R.id.nr);
			linearLayout = (LinearLayout) view.findViewById(R.id.linearlayout);
			// One listener per holder; it uses the holder's position when tapped, so it stays
			// correct after the row is rebound to another record.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 列表带有刷新头，位置需减一
					DataBean dataBean = datas.get(getPosition()-1);
					// The target is the configured "URL" property, then "/mx/run/#!", then the
					// record's own url.
					Intent intent = new Intent(context, WebViewActivity.class);
					String url = BaseUtils.getLocalProperty("URL", context)
							+ "/mx/run/#!" + dataBean.getUrl();
					// The full address travels under the extra key "imgurl".
					intent.putExtra("imgurl", url);
					context.startActivity(intent);
				}
			});
		}

	}
}
