/*
 * Builds one grid cell per attachment entry, showing its extension, size in kilobytes, file name
 * and update time. Like the picture adapter, each getView inflates a new layout and re-parses the
 * entry from its string form; getItem and getItemId return null and 0.
 */
package com.pelsazo.zzb.appendixView;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.BaseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGridAppendixAdapter extends BaseAdapter{
    private Activity swin;
    private JSONArray appendixs;

    public MyGridAppendixAdapter(Activity swin, JSONArray appendixs ) {
        this.swin = swin;
        this.appendixs = appendixs;
    }


    @Override
    public int getCount() {
        return appendixs.length();
    }

    @Override
    public Object getItem(int i) {


        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        view = View.inflate(swin, R.layout.obj_listobj_appendixitem, null);

        JSONObject appendixjson = null;
        try {
            appendixjson = new JSONObject(appendixs.get(i).toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        TextView size = (TextView)view.findViewById(R.id.size);
        TextView type = (TextView)view.findViewById(R.id.type);
        TextView filename = (TextView)view.findViewById(R.id.filename);
        TextView time = (TextView)view.findViewById(R.id.time);

        type.setText("");
        // The type is everything after the first dot, e.g. report.v2.pdf gives v2.pdf; names
        // without a dot show an empty type.
        if(appendixjson.optString("filename").contains(".")) {
            String getSignInfo = appendixjson.optString("filename").substring((appendixjson.optString("filename").indexOf(".") + 1));
            type.setText(getSignInfo);
        }
        int intsize = appendixjson.optInt("size");
        // Integer division truncates: 1500 bytes shows 1k, anything under 1024 shows 0k, and a
        // missing size reads 0.
        intsize = intsize/1024;
        size.setText(intsize + "k");
        filename.setText(appendixjson.optString("filename"));
        // utime is seconds as a numeric string, scaled to milliseconds for getDate.
        time.setText(BaseUtils.getDate(Long.parseLong(appendixjson.optString("utime")) * 1000, "yyyy-MM-dd HH:mm:ss"));

        return view;



    }


}
