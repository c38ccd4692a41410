package com.pelsazo.callrecord;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.callrecord.CallRecordActivity;
import com.pelsazo.zzb.util.BaseSP;
import com.pelsazo.zzb.util.DateUtil;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.PlayMediaDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;

public class CallRecordFileActivity extends BaseActivity {
	
	ListView callrecordfile_listview;
	private ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter adapter;
	Button back;
	Button up;
	ToggleButton toggleButton;
	/**
	 * Recording files are resolved relative to this external-storage folder by their "fname.ftype"
	 * name.
	 */
	String filePath = Environment.getExternalStorageDirectory() + File.separator
			+ "belnetia/zzb/callrecord/";
	JSONObject j_callrecord;
	ProgressDialog pd;
	BaseSP bSP;
	
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.callrecordfile);
		
		bSP = new BaseSP(ctrler);
		
		callrecordfile_listview = (ListView) findViewById(R.id.callrecordfile_listview);
		callrecordfile_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// Only uploaded records offer deletion; the value must be a Boolean or this
				// unboxing throws.
				boolean isdataup = (Boolean) listitems.get(position).get("isdataup");
				if(isdataup){
					Dialog(position);
				}

			}
		});
		
		back = (Button) findViewById(R.id.callrecordfile_btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		up = (Button) findViewById(R.id.callrecordfile_btn_up);
		up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is created and shown here; the handler hides it.
				initProgressDialog();
				ctrler.doAction("action.doCallRecord");
			}
		});
		
		toggleButton = (ToggleButton) findViewById(R.id.callrecordfile_mTogBtn);
		
		//初始化toggleButton的状态
		boolean isCallRecord = bSP.sp.getBoolean("isCallRecord", true);
		toggleButton.setChecked(isCallRecord);
		
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The switch state is saved before the dialog, so it persists even if the activity
				// closes first.
				bSP.sp.edit().putBoolean("isCallRecord", isChecked).commit();
				
				//弹出Dialog
				LayoutInflater inflater = LayoutInflater.from(CallRecordFileActivity.this);
				View view = inflater.inflate(R.layout.callrecordfile_dialog, null);
				
				AlertDialog.Builder build = new AlertDialog.Builder(CallRecordFileActivity.this);
				build.setTitle(R.string.callrecord_dialog_title);
				build.setView(view);
				build.setCancelable(false);
				build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				AlertDialog alert = build.create();
				alert.show();
				
				//将toggleButton的isChecked状态写入SP文件中，用于以后判断上传
				addIsCallRecordDataToSP(isChecked);
			}
			
		});
		
		// Upload results arrive as String codes; only the four known ones get a message, others
		// just hide the dialog.
		ctrler.handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null) {
		
					// Compares class names, so only a java.lang.String (or any class with simple
					// name "String") is handled.
					if (msg.obj.getClass().getSimpleName().equals("String")) {
						String res = (String) msg.obj;
						if (res.equals("ok")) {
							if (pd != null) {
								pd.hide();
							}
							Toast.makeText(CallRecordFileActivity.this, "数据上传成功", Toast.LENGTH_LONG).show();
							listitems.clear();
							initListView();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else if (res.equals("nowifi")) {
							if (pd != null) {
								pd.hide();
							}
							Toast.makeText(CallRecordFileActivity.this, "需在Wifi网络下上传数据", Toast.LENGTH_LONG).show();
						} else if (res.equals("nodataup")) {
							if (pd != null) {
								pd.hide();
							}
							Toast.makeText(CallRecordFileActivity.this, "没有要上传的数据", Toast.LENGTH_LONG).show();
						} else if(res.equals("网络异常！500")){
							if (pd != null) {
								pd.hide();
							}
							Toast.makeText(CallRecordFileActivity.this, "网络异常！500", Toast.LENGTH_LONG).show();
						} else if (pd != null) {
							pd.hide();
						}
					  }
				  }
			  }
		};

		// 更新列表
		initListView();

	}
	
	private void addIsCallRecordDataToSP(boolean isChecked) {
		
		JSONObject switch_j = new JSONObject();
		try {
			if(isChecked == true){
				// "3" records recording switched on and "2" switched off, as stored in inout_flag.
				switch_j.put("inout_flag", "3");
			}else{
				switch_j.put("inout_flag", "2");
			}
			switch_j.put("receive_time", DateUtil.TimeStamp2Date2());
			switch_j.put("isup", false);
			
			JSONObject isCallRecordData =new JSONObject(bSP.sp.getString("isCallRecordData", "{}"));
			Log.i("##debug", isCallRecordData.length()+"");
			
			// Appends under the next index key, e.g. with keys "0" and "1" present the new entry
			// is stored as "2".
			isCallRecordData.put(isCallRecordData.length()+"", switch_j);
			bSP.sp.edit().putString("isCallRecordData", isCallRecordData.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//定义CTIReceiver handle并处理switch上传数据
        ctrler.setHandler();
        ctrler.doAction("action.doCTIReceiver", "isCallRecord");
	}

	public void initListView() {
		
		Log.i("##SP", bSP.sp.getAll().toString());

		// 获取sp中的 callrecord 数据
		String callrecord = bSP.sp.getString("callrecordlogup", "{}");
		
		try {
			j_callrecord = new JSONObject(callrecord);
			
			if (j_callrecord.length() > 0) {
				int maxKey = CallRecordActivity.highestKey(j_callrecord);
				for (int i = 0; i <= maxKey; i++) {
					// Entries are keyed "0","1",... by position; deleted keys leave gaps that
					// isNull skips, and the loop runs up to the highest key present.
					boolean isNull = j_callrecord.isNull("" + i);
					try {
						if (!isNull) {
							JSONObject c_callrecord = new JSONObject(
									j_callrecord.getString("" + i));
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Keeps the original JSON key so a deletion removes the right entry
							// even after list positions shift.
							map.put("i", i + "");
							map.put("callrecordfilename", c_callrecord.getString("fname") + "."+ c_callrecord.getString("ftype"));
							map.put("duration", paressDuration(c_callrecord.getInt("duration")));
							
							int inout_flag = c_callrecord.getInt("inout_flag");
							if (inout_flag == 0) {
								map.put("inout_flag", "来电");
							}else if(inout_flag == 1){
								map.put("inout_flag", "去电");
							}
							
							boolean isdataup = c_callrecord.getBoolean("isdataup");
							if (isdataup) {
								map.put("upstatus", "已上传");
								// Rows not yet uploaded get no icon, leaving that view in its
								// layout default.
								map.put("callrecord_fileup", R.drawable.callrecord_fileup);
							}else{
								map.put("upstatus", "未上传");
							}
							
							map.put("cu_name", c_callrecord.getString("cu_name"));
							map.put("name", c_callrecord.getString("name"));
							map.put("phonenumber", c_callrecord.getString("number"));
							map.put("calltime", c_callrecord.getString("calltime"));
							map.put("isdataup", c_callrecord.getBoolean("isdataup"));
							listitems.add(map);
						}
					} catch (Exception e) {

					}
				}

				// With no rows the adapter stays null; Dialog calls notifyDataSetChanged on it
				// and the "ok" handler checks it first.
				if (listitems.size() > 0) {
					adapter = new SimpleAdapter(
							this, listitems, R.layout.callrecordfile_list,
							new String[] { "duration", "inout_flag", "upstatus", "cu_name",
									"name","phonenumber", "calltime", "callrecord_fileup"}, 
							new int[] {R.id.callrecord_duration, R.id.callrecord_calltype, R.id.callrecord_upstatus,
									   R.id.callrecord_cominput, R.id.callrecord_cusname, 
									   R.id.callrecord_phonenumber, R.id.callrecord_calltime, R.id.callrecord_fileup}) {
						@Override
						public View getView(final int position, View convertView, ViewGroup parent) {
							View row = super.getView(position, convertView, parent);
							row.findViewById(R.id.callrecord_play).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String path = filePath
											+ listitems.get(position).get("callrecordfilename");
									if (FileUtil.isExistFile(path)) {
										new PlayMediaDialog(CallRecordFileActivity.this, path, "电话录音");
									} else {
										Toast.makeText(CallRecordFileActivity.this, "录音文件不存在", Toast.LENGTH_LONG).show();
									}
								}
							});
							return row;
						}
					};
					callrecordfile_listview.setAdapter(adapter);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void Dialog(final int position) {

		final CharSequence[] items = { "删除" };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				
				// File, stored JSON entry and list row are removed together so the three stay
				// consistent.
				FileUtil.delectFile(filePath
						+ listitems.get(position).get("callrecordfilename"));
				
				j_callrecord.remove(listitems.get(position).get("i") + "");
				bSP.sp.edit().putString("callrecordlogup", j_callrecord.toString()).commit();
				listitems.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	//获取进度条
	public void initProgressDialog(){
		pd = new ProgressDialog(CallRecordFileActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据上传中...");
		pd.setCancelable(false);
		pd.show();
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds, omitting zero parts: 3725 gives "1小时 2分钟
	 * 5秒", 60 gives "1分钟 ", and 0 gives "".
	 */
	public String paressDuration(int duration){
		String durationStr = "";
		int hour = 0;
		int minute = 0;
		int second = 0;
		hour = duration / (60 * 60);
		duration = duration % (60 * 60);
		minute = duration / 60;
		duration = duration % 60;
		second = duration;
		if (hour > 0) {
			durationStr += "" + hour + "小时" + " ";
		}
		if (minute > 0) {
			durationStr += "" + minute + "分钟" + " ";
		}
		if (second > 0) {
			durationStr += "" + second + "秒";
		}
		return durationStr;
	}

}
