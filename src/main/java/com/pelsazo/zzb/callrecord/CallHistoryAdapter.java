package com.pelsazo.zzb.callrecord;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pelsazo.zzb.Model.CallLogModel;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.PhoneNumUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 通话记录适配器
 */
public class CallHistoryAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {
    /**
     * Adapter for the call/SMS history list. Row 0 is always a header holding the collection and
     * recording switches, so data rows are shifted by one against listItems.
     */
    private LayoutInflater listContainer;//视图容器
    private List<CallLogModel> listItems;//数据集合
    private Context context;
    private Switch sw_master;
    private SharedPreferences sp;
    private Switch sw_record;

    private RadioButton ra_app;
    private RadioButton ra_ost;
    private TextView txt_sum;
    private LinearLayout bttton;

    /**
     * The preferences file must be "UserInfo", the same file the activity and the header switches
     * read and write.
     */
    public CallHistoryAdapter(Context c, List<CallLogModel> listItems) {
        this.context=c;
        listContainer= LayoutInflater.from(c);
        this.listItems=listItems;
        sp=c.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        notifyDataSetChanged();
    }

    public void updata(List<CallLogModel> listItems){
        this.listItems=listItems;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // The extra 1 is the header row. An empty list still shows one row, the header.
        return listItems.size()+1;
    }

    /**
     * Takes a raw list index, not a row position. Row n maps to listItems.get(n - 1), and asking
     * for the last row position runs past the end.
     */
    @Override
    public Object getItem(int arg0) {
        return listItems.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }
    /**
     * Inflates a new view on every call and never reuses convertView, because rows come in two
     * layouts (header and item).
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e("method", "getView");
        ListItemView  listItemView = new ListItemView();
        // Header row: rebinds the adapter's switch and radio fields to the newly inflated views.
        // The listeners compare against these fields, so they only ever match the newest header.
        if(position==0){
            convertView = listContainer.inflate(R.layout.list_callhistroy_head, null);
            sw_master=(Switch)convertView.findViewById(R.id.callrecord_switch_master);
            sw_record=(Switch)convertView.findViewById(R.id.callrecord_switch_call);
            ra_app=(RadioButton)convertView.findViewById(R.id.callrecord_radio_app);
            ra_ost=(RadioButton)convertView.findViewById(R.id.callrecord_radio_ost);

            txt_sum=(TextView)convertView.findViewById(R.id.textsum);
            bttton=(LinearLayout) convertView.findViewById(R.id.callrecord_bt_log);

            bttton.setOnClickListener(this);

            // The listeners are attached before setChecked below. Setting the saved state
            // therefore fires onCheckedChanged and re-runs the start/stop and preference writes
            // every time the header is drawn.
            sw_master.setOnCheckedChangeListener(this);
            sw_record.setOnCheckedChangeListener(this);

            ra_app.setOnClickListener(this);
            ra_ost.setOnClickListener(this);

            boolean isMaster=false;
            isMaster=sp.getInt("cti_caiji",0)==1;
            boolean isRecord=false;
            isRecord=sp.getInt("cti_luyin",0)==1;

            int recordType=0;
            recordType=sp.getInt("recordType",0);

            sw_master.setChecked(isMaster);
            // Recording only shows as on while collection is on. With cti_caiji=0 the switch is
            // off whatever cti_luyin says.
            sw_record.setChecked(isMaster?isRecord:isMaster);
            // recordType 0 selects the app recorder and 1 the phone's own recorder. Any other
            // value leaves both radios as the layout sets them.
            switch (recordType){
                case 0:ra_app.setChecked(true);ra_ost.setChecked(false); break;
                case 1:ra_ost.setChecked(true);ra_app.setChecked(false);break;
            }
            txt_sum.setText("("+listItems.size()+"条)");
        }else{
            convertView = listContainer.inflate(R.layout.list_callhistroy, null);
            listItemView.txt_time= (TextView) convertView.findViewById(R.id.time);
            listItemView.txt_type=(TextView)convertView.findViewById(R.id.type);
            listItemView.txt_luyin=(TextView)convertView.findViewById(R.id.luyin);
            listItemView.txt_updoad=(TextView)convertView.findViewById(R.id.shangchuan);

            listItemView.txt_num=(TextView)convertView.findViewById(R.id.num);
            listItemView.txt_content=(TextView)convertView.findViewById(R.id.content);

            // position - 1 undoes the header offset. A null model leaves the row's default layout
            // text in place.
            CallLogModel model =listItems.get(position-1);
            if(model!=null){
                listItemView.txt_time.setText( BaseUtils.getDate(model.callTime,"yyyy-MM-dd HH:mm:ss"));
                listItemView.txt_num.setText(model.num);
                listItemView.txt_content.setText(model.contentstr);
                String str="";
                // type 1 is an SMS, where inout_flag 0 means received. Any other type is treated
                // as a call, where inout_flag 0 means incoming. For a call, call_flag 0 replaces
                // the content with "未接".
                if(model.type==1){
                    str="短信-"+(model.inout_flag==0?"接收":"发送");
                listItemView.txt_type.setText(str);
                    listItemView.txt_luyin.setVisibility(View.GONE);
                }else{
                    str="电话-"+(model.inout_flag==0?"打入":"打出");
                    if(model.call_flag==0){
                        listItemView.txt_content.setText("未接");
                    }
                    listItemView.txt_type.setText(str);
                    listItemView.txt_luyin.setVisibility(View.VISIBLE);

                    // locaName must not be null here, because its length() is read. An empty name
                    // counts as no recording, even if the root path itself exists.
                    String luyinPath = FileUtil.getRootCallPath() + model.locaName;
                    if (model.locaName.length() > 0 && (new File(luyinPath)).exists()) {
                        listItemView.txt_luyin.setText("有录音");
                        // setBackground exists only from API 16. Below that, only the text
                        // changes.
                        if (Build.VERSION.SDK_INT >= 16) {
                            listItemView.txt_luyin.setBackground(context.getResources().getDrawable(R.drawable.text_call_haverecord));
                        }
                    }else{
                        if (Build.VERSION.SDK_INT >= 16) {
                            listItemView.txt_luyin.setBackground(context.getResources().getDrawable(R.drawable.text_call_norecord));
                        }
                        listItemView.txt_luyin.setText("无录音");
                    }
                }
                if(model.isUp){
                    listItemView.txt_updoad.setText("已上传");
                    if (Build.VERSION.SDK_INT >= 16) {
                        listItemView.txt_updoad.setBackground(context.getResources().getDrawable(R.drawable.text_call_haverecord));
                    }
                }else {
                    listItemView.txt_updoad.setText("未上传");
                    if (Build.VERSION.SDK_INT >= 16) {
                        listItemView.txt_updoad.setBackground(context.getResources().getDrawable(R.drawable.text_call_noupload));
                    }
                }
            }
        }
        convertView.setTag(listItemView);
        return convertView;
    }



    public final class ListItemView{
        public TextView txt_time;
        public TextView txt_type;
        public TextView txt_luyin;
        public TextView txt_updoad;


        public TextView txt_num;
        public TextView txt_content;
    }

    /**
     * Turning collection off also turns recording off, stops the service and records the stop time
     * as lastcallTime. Turning recording on forces collection on, which re-enters this method for
     * sw_master and starts the service.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if(compoundButton==sw_master){
            int ncaiji=b?1:0;
            if(!b){
                sw_record.setChecked(b);
                MobileService.serStop(context);
                sp.edit().putLong("lastcallTime",new Date().getTime()).commit();
            }else{
                MobileService.serStart(context);
            }
            sp.edit().putInt("cti_caiji", ncaiji).apply();
        }else if(compoundButton==sw_record){
            int nluyin=0;
            if(b){
                nluyin=1;

                // This can re-enter this method for sw_master, which starts the service and writes
                // cti_caiji=1 before the put just below.
                sw_master.setChecked(b);
                sp.edit().putInt("cti_caiji", 1).apply();
                sp.edit().putLong("lastcallTime",new Date().getTime()).commit();
            }
            // The recorder-type choice is only editable while recording is on.
            ra_app.setEnabled(b);
            ra_ost.setEnabled(b);
            sp.edit().putInt("cti_luyin", nluyin).commit();
        }
    }

    @Override
    public void onClick(View view) {
        if(view==ra_app){
            sp.edit().putInt("recordType",0).apply();
            // Choosing the app recorder needs RECORD_AUDIO. context must be an Activity, or the
            // cast throws. Request code 1 is what the result callback receives.
            String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions((Activity)context, PERMISSIONS, 1);
        }else if(view==ra_ost){
            // By the time the click arrives the radio group has usually already moved the check to
            // ra_ost. If ra_app is still checked, the dialog is skipped.
            if(ra_app.isChecked()) return;
            AlertDialog.Builder  dlg=new AlertDialog.Builder(context);
            dlg.setTitle("注意!");
            dlg.setMessage("请先确认您的手机支持原生录音，并已经开启");
            dlg.setCancelable(false);
            // Cancel reverts to the app recorder (recordType 0). OK stores recordType 1. The
            // dialog is not cancelable, so one of these always runs.
            dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ra_app.setChecked(true);
                    sp.edit().putInt("recordType",0).apply();
                }
            });
            dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sp.edit().putInt("recordType",1).apply();
                    ra_app.setChecked(false);
                }
            });
            dlg.create().show();
        }
        if(view==bttton){
            PhoneNumUtil.addOLdLog(context);
        }
    }
}
