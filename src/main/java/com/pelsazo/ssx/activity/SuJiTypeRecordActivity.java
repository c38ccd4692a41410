/*
 * Lists either saved quick-note records or suggestion categories in one ListView, and switches
 * between the two modes with a pair of buttons. The launching Intent picks the starting mode with
 * a "sujilist" or "sujitype" extra; with neither, no list is loaded. Both modes fill the same
 * listitems collection, build a new SimpleAdapter over it and install their own item click
 * listener, so each switch clears the data and replaces the listener. Record rows open
 * SuJiLookActivity with the row's title and id, and category rows open SuJiActivity with the
 * category.
 */
package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.ssx.db.Record_SuggestDB;
import com.pelsazo.zzb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SuJiTypeRecordActivity extends Activity 
{
    private ListView listView;
    private Button sujilist;
    private Button sujitype;
    private TextView title;
    /**
     * Backing data for whichever list is showing; the two modes store different keys ("title"/"id"
     * versus "category"), so the list must be cleared before switching.
     */
    private ArrayList<HashMap<String, Object>> listitems=new ArrayList<HashMap<String, Object>>();
    /**
     * Stays null until one load finds at least one row, and is replaced by a new adapter on each
     * successful load.
     */
    private SimpleAdapter adapter;
    private Intent intent;
    private TextView textView;
    /**
     * Holds the "part" value from UserInfo, which RecordList passes to the record query.
     */
    private SharedPreferences sp;
    private ImageView back;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_sujityperecord);
        sp=getSharedPreferences("UserInfo", MODE_PRIVATE);
		listView=(ListView) findViewById(R.id.sjlistview);
		textView=(TextView) findViewById(R.id.sujityperecord_text);
		title=(TextView) findViewById(R.id.ssx_sujityperecord_title);
		sujilist=(Button) findViewById(R.id.sujilist);
		sujitype=(Button) findViewById(R.id.sujitype);
        back=(ImageView)findViewById(R.id.ssx_sujityperecord_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        Bundle bundle =this.getIntent().getExtras();
        // Only the first matching extra is used: "sujilist" takes precedence over "sujitype".
        if (bundle.getString("sujilist")!=null) {
            title.setText(R.string.ssx_sujilist);
            inintList();
        }else if(bundle.getString("sujitype")!=null){
            title.setText(R.string.ssx_sujitype);
            inint();
        }

		sujitype.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
			    title.setText(R.string.ssx_sujitype);
			    // Clearing and notifying first empties the view, so rows from the other mode are
			    // not left showing if the new query finds nothing.
			    listitems.clear();
			    // the adapter is only created once a list had data
			    if (adapter != null) {
		            adapter.notifyDataSetChanged();
			    }
                Record_SuggestTypeList();
                // Disables the button of the mode just entered and enables the other, so only the
                // inactive mode can be selected.
                if(sujitype.isClickable()){
                    sujitype.setEnabled(false);
                    sujilist.setEnabled(true);
                }
                // The listener must be replaced because rows in this mode hold "category" rather
                // than "title"/"id"; the old listener would fail reading the missing keys.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			        @Override
			        public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
			        	intent=new Intent();
			        	intent.setClass(SuJiTypeRecordActivity.this,SuJiActivity.class);
			        	Bundle bundle= new Bundle();
			        	bundle.putString("category",listitems.get(position).get("category").toString());
						intent.putExtras(bundle);
						startActivity(intent);	
						// Unlike the listener set in inint, this one also closes the screen after
						// opening the category.
						finish();
			        }	
		        });
			}
		});
		sujilist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
                title.setText(R.string.ssx_sujilist);
                listitems.clear();
                // the adapter is only created once a list had data
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Type 0 is the record type this screen lists in list mode; inintList uses the
                // same value.
                RecordList(0);
                if(sujilist.isClickable()){
                    sujitype.setEnabled(true);
                    sujilist.setEnabled(false);
                }
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			        @Override
			        public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
			        	intent=new Intent();
			        	intent.setClass(SuJiTypeRecordActivity.this,SuJiLookActivity.class);
			        	Bundle bundle= new Bundle();
			        	bundle.putString("title",listitems.get(position).get("title").toString());
			        	// The id was stored as an Integer by RecordList, so it is turned back into
			        	// an int through its string form.
			        	bundle.putInt("id", Integer.parseInt(listitems.get(position).get("id").toString()));
			        	intent.putExtras(bundle);
			        	startActivity(intent);	
			        	// This screen stays open, so returning from SuJiLookActivity comes back to
			        	// the same list.
			        	adapter.notifyDataSetChanged();
			        }
			    });
            }
        });
	}
    /**
     * Initial list mode: the list button starts disabled, matching the toggle the sujilist button
     * performs.
     */
    private void inintList() {
	    sujitype.setEnabled(true);
        sujilist.setEnabled(false);
        RecordList(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view,
			    int position, long id) {
				    intent=new Intent();
			        intent.setClass(SuJiTypeRecordActivity.this,SuJiLookActivity.class);
				    Bundle bundle= new Bundle();
				    bundle.putString("title",listitems.get(position).get("title").toString());
				    bundle.putInt("id", Integer.parseInt(listitems.get(position).get("id").toString()));
				    intent.putExtras(bundle);
				    startActivity(intent);	
				    adapter.notifyDataSetChanged();
                }
            });
        }
	private void Record_SuggestTypeList() {
		Record_SuggestDB record_Suggest=new Record_SuggestDB(SuJiTypeRecordActivity.this);
        try{
           Cursor cursor =record_Suggest.queryRecord_Suggest();
           // An empty result adds nothing, leaves the old adapter in place, and shows a toast
           // instead.
           if (cursor.getCount()!=0 ) {
	            while(cursor.moveToNext())
	           {
		            HashMap<String, Object> map = new HashMap<String, Object>();
		            map.put("category", cursor.getString(cursor.getColumnIndex("category")));
		            map.put("suji_img", R.drawable.ssx_jiantou);
	                listitems.add(map);   
	                
                }
                // The hint text is shown when two or fewer categories exist.
                if (listitems.size()<=2) {
                    textView.setText(R.string.ssx_sujityperecord_text);

                }
	            adapter = new SimpleAdapter(SuJiTypeRecordActivity.this,listitems,
	                                            R.layout.ssx_suji_list,
	                                            new String[]{"category","suji_img"},
	                                            new int[]{R.id.category,R.id.suji_img});
                listView.setAdapter(adapter);
			}else {
                // With no categories, the list button is disabled as well, leaving neither button
                // enabled in this mode.
                sujilist.setEnabled(false);
				Toast.makeText(SuJiTypeRecordActivity.this, "没有数据！",
				Toast.LENGTH_SHORT).show();
			}cursor.close(); 
            record_Suggest.close();
		} catch (Exception e)
        {
			e.printStackTrace();
		}		
	}
    private void RecordList(int type) {
    QuickDB quickDB=new QuickDB(SuJiTypeRecordActivity.this);
		try{
           // A missing "part" preference is passed on as null.
           Cursor cursor =quickDB.queryQuick_recordByType(type,sp.getString("part",null));
           if (cursor.getCount()!=0 ) {
	            while(cursor.moveToNext())
	           {
		            HashMap<String, Object> map = new HashMap<String, Object>();
		            map.put("title", cursor.getString(cursor.getColumnIndex("title")));
		            map.put("create_time", cursor.getString(cursor.getColumnIndex("create_time")));
                    map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                    // Only statuses 0 and 2 get a label; any other value puts no "sync_status"
                    // entry, so that row's status field has nothing to show.
                    if (cursor.getInt(cursor.getColumnIndex("sync_status"))==0) {
                        map.put("sync_status", "未同步");
                    }else if (cursor.getInt(cursor.getColumnIndex("sync_status"))==2) {
                        map.put("sync_status", "已同步");
                    }
		            map.put("suji_img", R.drawable.ssx_jiantou);
	                listitems.add(map);   
                }
	            // The from and to arrays pair up by position: title, create_time, sync_status and
	            // the arrow image fill R.id.title, create_time, upflag and suji_img.
	            adapter = new SimpleAdapter(SuJiTypeRecordActivity.this, listitems,
	                                            R.layout.ssx_suji_list2,
	                                            new String[]{"title","create_time","sync_status","suji_img"},
	                                            new int[]{R.id.title,R.id.create_time,R.id.upflag,R.id.suji_img});
                listView.setAdapter(adapter);
			}else {
				Toast.makeText(SuJiTypeRecordActivity.this, "没有数据！",
				Toast.LENGTH_SHORT).show();
			}cursor.close();
            quickDB.close();	
		} catch (Exception e)
        {
			e.printStackTrace();
		}		
	}
	/**
	 * Initial category mode, the mirror of inintList; its click listener leaves this screen open
	 * after starting SuJiActivity.
	 */
	private void inint() {
        sujitype.setEnabled(false);
        sujilist.setEnabled(true);
        Record_SuggestTypeList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
				intent=new Intent();
			    intent.setClass(SuJiTypeRecordActivity.this,SuJiActivity.class);
			    Bundle bundle= new Bundle();
				bundle.putString("category",listitems.get(position).get("category").toString());
				intent.putExtras(bundle);
				startActivity(intent);	
			}
		});
    }
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();	
	}
}
