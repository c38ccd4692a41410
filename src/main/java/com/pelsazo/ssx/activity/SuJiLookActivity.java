/*
 * Shows one saved quick note, loaded from QuickDB by the id in the launching Intent, and lets the
 * user edit or delete it unless it is marked as synced. onCreate loads the record into fields
 * first, then wires the buttons, then parses the record's JSON data into a tree of QuickNoteItem
 * roots and children, and finally flattens that tree into the list view. The optional "wdlishi"
 * extra decides where back and delete lead: to WDLiShiActivity when it is present, otherwise
 * delete goes to the record list in SuJiTypeRecordActivity.
 */
package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.zzb.bean.QuickNoteItem;
import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.zzb.QuickNodeAdapter;
import com.pelsazo.zzb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuJiLookActivity extends Activity
{
    private  ListView listView;
    private  Button edit;
    private  Button del;
    private  ImageView back;
    private  String jsonStr;
    private  String title;
    private  String com_name;
    private  String wdlishi;
    private  int id;
    private  Quick quick;
    private  QuickDB quickDB;
    private  int sync_status;
    private  String createtime;
    /**
     * mapTmp indexes every item by id, including placeholder parents; mapType holds only the
     * top-level items, whose pId is "1".
     */
    private  HashMap<String, QuickNoteItem> mapTmp;
    private  HashMap<String, QuickNoteItem> mapType;
    private  TextView titleView;
    /**
     * Top-level items in mapType's iteration order, which HashMap leaves unspecified, so the
     * on-screen order of groups is not guaranteed.
     */
    private  List<QuickNoteItem> arrRoot;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_sujilook);
		listView=(ListView) findViewById(R.id.sjlook);
		titleView=(TextView)findViewById(R.id.ssx_sujilook_title);
		Bundle bundle =this.getIntent().getExtras();
		title=bundle.getString("title");
		wdlishi=bundle.getString("wdlishi");
		id=bundle.getInt("id");
		titleView.setText(title);
		// The order matters: createButton reads sync_status and initData reads jsonStr, and both
		// are set only by getDataFromDB.
		getDataFromDB();
		createButton();
		initData();
		buildListView();
	}
    private void createButton() {
        edit=(Button) findViewById(R.id.sujiedit);
        del=(Button) findViewById(R.id.sujidel);
        // A status of 2 marks the note as synced (the same value SuJiTypeRecordActivity labels
        // "已同步"), so editing and deleting are hidden for it.
        if(sync_status==2){
            TextView text=(TextView) findViewById(R.id.upover);
            text.setText("已同步");
            text.setVisibility(View.VISIBLE);
            edit.setVisibility(View.INVISIBLE);
            del.setVisibility(View.INVISIBLE);
        }
		// Hands the raw JSON and record fields to SuJiActivity for editing and closes this view,
		// so returning from the editor does not land back on stale content.
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(SuJiLookActivity.this,SuJiActivity.class);
				Bundle bundle= new Bundle();
				bundle.putString("jsonStr", jsonStr);
				bundle.putString("title", title);
				bundle.putString("com_name", com_name);
				bundle.putInt("id", id);
				bundle.putString("wdlishi", wdlishi);
				bundle.putString("createtime", createtime);
                intent.putExtras(bundle);
                startActivity(intent);
                // mapTmp is only assigned inside initData's try block, so it stays null if jsonStr
                // failed to parse.
                if (mapTmp != null) {
                    mapTmp.clear();
                }
                finish();
			}
		});
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                Dialog dialog = new AlertDialog.Builder(SuJiLookActivity.this)
                        .setTitle("提示")
                        .setMessage("您确定要删除该速记吗？")
                        .setPositiveButton("确定", 
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    	//删除数据库数据，转到速记列表
                            			quickDB.deleteSuJi(title);
                            			Intent intent=new Intent();
                            			// With no "wdlishi" extra the note was opened from the
                            			// record list, so delete returns there; the "sujilist"
                            			// extra below makes that screen open in list mode.
                            			if (wdlishi==null) {
    									intent.setClass(SuJiLookActivity.this, SuJiTypeRecordActivity.class);
    									}else{
    										intent.setClass(SuJiLookActivity.this, WDLiShiActivity.class);
    									}
    							        Bundle bundle= new Bundle();
    							        bundle.putString("sujilist", "sujilist");
    							        intent.putExtras(bundle);
    									startActivity(intent);
    									finish();  
                                    }
                         })
                        .setNegativeButton("取消", 
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                         dialog.cancel();
                                    }
                               })
                        .create();
                dialog.show();
			}
		});
        back=(ImageView)findViewById(R.id.ssx_sujilook_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// When opened from WDLiShiActivity, that screen is started again before this one
            	// finishes; otherwise finishing alone returns to the previous screen.
            	if (wdlishi!=null) {
    				Intent intent=new Intent();
                	intent.setClass(SuJiLookActivity.this, WDLiShiActivity.class);
                	startActivity(intent);
				}

                finish();
            }
        });
    }

    /**
     * If the query or any getter throws, the exception is only printed and the fields keep their
     * defaults (null strings, sync_status 0), so later steps run with no data.
     */
    private void getDataFromDB(){
		quick=new Quick();
		quickDB=new QuickDB(SuJiLookActivity.this);
        try{	  
        	quick=quickDB.queryQuick_recordById(id);
            jsonStr=quick.getData();
            com_name=quick.getComName();
            sync_status=quick.getSync_status();
            createtime=quick.getCreate_time();
          }catch (Exception e)
            {
        	  e.printStackTrace();     
            }  
	}
    private void initData() {
        // The JSON is parsed only while mapType is null, so a second call just rebuilds arrRoot
        // from the existing tree.
        if(mapType == null){
            mapType = new HashMap<String, QuickNoteItem>();
            try
            {
                JSONArray jsonArray = new JSONArray(jsonStr);
                mapTmp = new HashMap<String, QuickNoteItem>();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    QuickNoteItem item = null;
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    item = QuickNoteItem.fromJSON(jsonObject);
                    // A parent may appear after its children. When a child comes first, a
                    // placeholder parent is created below; when the real entry then arrives, its
                    // fields are copied into that placeholder so the children already attached are
                    // kept. Example: [{id:"5",pId:"3"},{id:"3",pId:"1"}] first creates placeholder
                    // "3" holding child "5", then fills "3" in and adds it to mapType.
                    if(mapTmp.get(item.getId()) == null){
                        mapTmp.put(item.getId(), item);
                    }else{
                        QuickNoteItem itemTmp = mapTmp.get(item.getId());
                        itemTmp.setpId(item.getpId());
                        itemTmp.setLevel(item.getLevel());
                        itemTmp.setName(item.getName());
                        itemTmp.setSelected(item.getSelected());
                        item = itemTmp;
                    }
                    // Top-level items go to mapType; every other item is attached to its parent,
                    // which becomes a placeholder with only the id set if it has not been seen
                    // yet.
                    if(item.getpId().equals("1")){
                        mapType.put(item.getId(), item);
                    }else{
                        QuickNoteItem pItem = (QuickNoteItem) mapTmp.get(item.getpId());
                        if(pItem == null){
                            pItem = new QuickNoteItem();
                            pItem.setId(item.getpId());
                            mapTmp.put(pItem.getId(), pItem);
                        }
                        pItem.addChildItem(item);
                    }
                }
            }catch (Exception e)
            {
            	e.printStackTrace();
            }
        }
        arrRoot = new ArrayList<QuickNoteItem>(mapType.values());
    }

    private void buildListView() {

        // Flattens one level only: each root is followed by those of its direct children whose
        // selected flag is "T"; deeper descendants are never added.
        List<QuickNoteItem> showList = new ArrayList<QuickNoteItem>();
        for (QuickNoteItem obj : arrRoot)
        {
            showList.add(obj);
            if(obj.getArrChildItem() != null){
                for (QuickNoteItem objChild : obj.getArrChildItem())
                {
                    if(objChild.getSelected().equals("T")){
                        showList.add(objChild);
                    }
                }
            }
        }
        QuickNodeAdapter adapter = new QuickNodeAdapter(this, R.layout.ssx_list_row, showList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // quickDB was opened in getDataFromDB and is kept open for the delete dialog, so it is
        // closed only here.
        quickDB.close();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // The WDLiShiActivity screen is started before this one finishes; super.onKeyDown
            // still runs afterwards and handles back as usual.
            if(wdlishi!=null){
                Intent intent=new Intent();
                intent.setClass(SuJiLookActivity.this, WDLiShiActivity.class);
                startActivity(intent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
	
}
