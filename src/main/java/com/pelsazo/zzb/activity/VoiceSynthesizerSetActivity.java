/*
 * Lets the user set two speech-synthesis values, speed and volume, each from 0 to 100.
 * initListView builds one row for each from "ttsspeed" and "ttsvolume" in the "UserInfo"
 * preferences, with "50" as the default. Tapping a row opens progress, a dialog in which a SeekBar
 * drives a label. Confirming saves the label's text under the key that matches the row title, then
 * rebuilds the list from the preferences.
 */
package com.pelsazo.zzb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelsazo.zzb.R;

import java.util.ArrayList;
import java.util.HashMap;

import xt.crm.mobi.c.base.BaseActivity;

/**
 *	合成参数设置
 */
public class VoiceSynthesizerSetActivity extends BaseActivity {
	Button btn;
	Dialog dialog;
	SeekBar mypro;
	ListView listView;
	private ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String,Object>>();
	private SimpleAdapter adapter;
    private SharedPreferences sp;
	
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.voicesynthesizerset);
		
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		
		listView = (ListView) findViewById(R.id.voicesynthesizerset_listview);
		btn = (Button) findViewById(R.id.voicesynthesizerset_btn_back);
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listView = null;
				adapter = null;
				listitems = null;
				VoiceSynthesizerSetActivity.this.finish();
			}
		});
		
		initListView();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The stored value is parsed as an int, so a non-numeric preference throws
				// NumberFormatException here.
				progress(listitems.get(arg2).get("key").toString(),Integer.parseInt(listitems.get(arg2).get("value").toString()));
			}
		});
	}
	
	private void initListView(){
		HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("key", "语速");
        // Values are stored as strings, and the row's key text later serves as the dialog title
        // that selects which preference to save.
        item.put("value", sp.getString("ttsspeed","50"));
        listitems.add(item);
        
        HashMap<String, Object> item1 = new HashMap<String, Object>();
        item1.put("key", "音量");
        item1.put("value", sp.getString("ttsvolume","50"));
        listitems.add(item1);
        
		// A new adapter is set on each call, so rebuilding after a save shows the new values.
		adapter = new SimpleAdapter(this, listitems, R.layout.voicesynthesizerset_list, new String[]{"key","value"}, new int[]{R.id.voicesynthesizerset_list_key,R.id.voicesynthesizerset_list_value});
		listView.setAdapter(adapter);
	}

    public void progress(final String title,int vc) {
		View view = LayoutInflater.from(this).inflate(R.layout.voicesynthesizerset_dia,null);
		final TextView tv = (TextView) view.findViewById(R.id.voicesynthesizerset_dia_value);
		// The label starts at the stored value and then follows only user drags.
		tv.setText(vc+"");
		mypro = (SeekBar) (view.findViewById(R.id.voicesynthesizerset_dia_seekbar));
		// The range is 0 to 100, and the default of 50 sits in the middle.
		mypro.setMax(100);
		mypro.setProgress(vc);
		mypro.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser == true) {
					tv.setText(progress+"");
				}
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title.length()>0) {
			builder.setTitle(title);
		}else {
			builder.setTitle("合成设置");
		}
		builder.setView(view).setCancelable(false).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The title selects the preference, and a title matching neither row saves
				// nothing. Example: dragging the speed row to 70 and confirming writes "70" to
				// "ttsspeed".
				if(title.equals("语速")){
					sp.edit().putString("ttsspeed", tv.getText().toString()).commit();
				}else if (title.equals("音量")) {
					sp.edit().putString("ttsvolume", tv.getText().toString()).commit();
				}
				// The list is cleared and refilled so the rows show the saved values.
				listitems.clear();
				adapter.notifyDataSetChanged();
				initListView();
			}
		});
		dialog = builder.show();
	}
}
