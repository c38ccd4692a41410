/*
 * Lists stored quick-shot photos for the part saved in SharedPreferences, showing company name,
 * upload state, creation time and a rounded thumbnail. Tapping a row opens KuaiPaiPhotoActivity
 * for that photo. The list is loaded once in the constructor. getView builds a fresh row for every
 * call and binds it through the shared view fields that getBYid fills.
 */
package com.pelsazo.ssx.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.ssx.activity.KuaiPaiPhotoActivity;
import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.ssx.db.KuaiPaiDB;
import com.pelsazo.zzb.R;

import java.io.File;
import java.util.List;

public class KuaiPaiBaseAdapter extends BaseAdapter {
	
	private Activity mContent;
	private String PHOTO64_64DIR=FileManager.kpPath;
	/**
	 * Views of the row most recently bound; getBYid must run before getView sets them.
	 */
	private TextView nameTextView,stateTextView,createTime;
	private ImageView imageView;
	private KuaiPaiDB kuaiPaiDb;
	private List<Quick> list;
	
	public KuaiPaiBaseAdapter(Activity content, SharedPreferences sp){
		this.mContent = content;
		kuaiPaiDb = new KuaiPaiDB(mContent);
		// Rows are fetched once here, so later database changes appear only in a new adapter.
		list = kuaiPaiDb.selectFile(sp.getString("part", null));
		
		if(list.size()==0){
			Toast t=Toast.makeText(mContent,"没有相片，请开始拍照吧", 2000);
	    	t.show();
		}
		
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * getItem and getItemId return fixed values, so callers must use the position to reach list
	 * entries.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		// convertView is ignored and a new row is inflated on every call.
		convertView = LayoutInflater.from(mContent).inflate(R.layout.ssx_kuaipailistview, null);
		getBYid(convertView);
		
		nameTextView.setText(list.get(position).getComName());
		// Only sync_status 0 and 2 get labels; any other value keeps the layout's default text.
		if(list.get(position).getSync_status() == 0){
			stateTextView.setText("未上传");
		}else if(list.get(position).getSync_status() == 2){
			stateTextView.setText("已上传");
		}
		// Drops the first two characters; for example, abcdef shows as cdef.
		createTime.setText(list.get(position).getCreate_time().substring(2));
		// Keeps the part after the last slash, so /x/y/p.jpg gives p.jpg, which is joined directly
		// to the thumbnail directory. Without a slash, the whole name is kept.
		String fileName=list.get(position).getFileName().substring(list.get(position).getFileName().lastIndexOf("/")+1);
		File jpgFile=new File(PHOTO64_64DIR+fileName);
		if(jpgFile.exists()) //显示缩略图
    	{
    		BitmapFactory.Options opts=new BitmapFactory.Options();
    	    opts.inJustDecodeBounds=false;      
    	    // Passes a corner radius of 10 to ImageUtil.getRoundedCornerBitmap.
    	    Bitmap bt=ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeFile(PHOTO64_64DIR+fileName, opts), 10);
    	    imageView.setImageBitmap(bt);
    	} 
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContent, KuaiPaiPhotoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("filename", list.get(position).getFileName());
				bundle.putString("comname", list.get(position).getComName());
				intent.putExtras(bundle);
				// Request code 2 lets the host Activity recognise this result in onActivityResult.
				mContent.startActivityForResult(intent, 2);	
			}
			
		});

		return convertView;
	}
	
    public void getBYid(View convertView){
		nameTextView = (TextView)convertView.findViewById(R.id.kuaipailistview_nametext);
		stateTextView = (TextView)convertView.findViewById(R.id.kuaipailistview_statetext);
		createTime = (TextView)convertView.findViewById(R.id.kuaipailistview_createtime);
		imageView = (ImageView)convertView.findViewById(R.id.kuaipailistview_image);
	}
   
}
