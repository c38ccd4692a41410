/*
 * Binds order line rows whose maps supply a "prod" JSON string plus the display texts "title",
 * "detail", "num", "hj" and "prod_tax_rate_all". Each icon first shows a placeholder. It is then
 * replaced by a cached file named iconPath + id + ".jpg" if present, or else fetched by
 * ImageLoader from the configured URL with session parameters and cmd sync_d_ord_pic.
 */
package com.pelsazo.zzb.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.BaseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单明细列表适配器，异步加载产品图片
 *
 */
public class LoaderAdapter extends BaseAdapter{
	
	private static final String TAG = "LoaderAdapter";
	private Context mContext;
	private ImageLoader mImageLoader;
	private ArrayList<HashMap<String, Object>> prod_listitems;
	SharedPreferences sp;
	public LoaderAdapter(Context context,
						 ArrayList<HashMap<String, Object>> prod_listitems) {
		mContext = context;
		this.prod_listitems = prod_listitems;
		sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		mImageLoader = new ImageLoader(context);
	}
	
	public ImageLoader getImageLoader(){
		return mImageLoader;
	}

	@Override
	public int getCount() {
		return prod_listitems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		// Inflates and caches the child views once; recycled rows reuse the holder from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_mingxi_item, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.mingxi_icon);
			viewHolder.detail = (TextView) convertView.findViewById(R.id.mingxi_detail);
			viewHolder.num = (TextView) convertView.findViewById(R.id.mingxi_num);
			viewHolder.hj = (TextView) convertView.findViewById(R.id.mingxi_hj);
			viewHolder.prod_tax_rate_all = (TextView) convertView.findViewById(R.id.mingxi_tax_rate_all);
			viewHolder.title = (TextView) convertView.findViewById(R.id.mingxi_title);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Reset first so a recycled row never keeps the previous product's icon while loading.
		viewHolder.icon .setImageResource(R.mipmap.dd_tx_moren);
		JSONObject prod = null;
		try {
			prod = new JSONObject(prod_listitems.get(position).get("prod").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String fetch_url = BaseUtils.getLocalProperty("URL",mContext)
				+ "/inf/sync/d.xt?sys=1";
		String id = "";
		// The id is taken from a nested "prod" object or else from the top level; it stays empty
		// if neither exists.
		try {
			id = prod.getJSONObject("prod").getString("id");
		} catch (Exception e) {
			try {
				id = prod.getString("id");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// Session values come from the "UserInfo" preferences, with empty strings when absent.
		String params = "sid=" + sp.getString("sid", "") + "&ssn="
				+ sp.getString("ssn", "") + "&ccn=" + sp.getString("ccn", "")
				+ "&cmd=sync_d_ord_pic" + "&id=" + id;
		String filepath = Prod_Details_AddActivity.iconPath + id
				+ ".jpg";
		File file = new File(filepath);
		// A cached image is decoded here on the calling thread; only missing files go through the
		// loader.
		if (file.exists()) {// 文件存在
			viewHolder.icon.setImageBitmap(BitmapFactory
					.decodeFile(filepath));
		} else {
			// 按照图片的url从网络上下载图片。
			mImageLoader.DisplayImage(fetch_url, params,
					viewHolder.icon, false);
		}

		viewHolder.title.setText(prod_listitems.get(position).get("title").toString());
		viewHolder.detail.setText(prod_listitems.get(position).get("detail").toString());
		viewHolder.num.setText(prod_listitems.get(position).get("num").toString());
		viewHolder.hj.setText(prod_listitems.get(position).get("hj").toString());
		viewHolder.prod_tax_rate_all.setText(prod_listitems.get(position).get("prod_tax_rate_all").toString());
		return convertView;
	}

	static class ViewHolder {
		TextView title;//产品名称
		TextView detail;//产品型号规格
		TextView num;//数量
		TextView hj;//合计
		TextView prod_tax_rate_all;//税率
		ImageView icon;//图标
	}
	
}
