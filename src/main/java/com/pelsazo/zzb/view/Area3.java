/*
 * Builds a view whose container three holds one single-line TextView per message entry in section
 * "3" of the alert JSON. It uses the same numbered-or-single entry rules as the other area views,
 * with defaults of size 15 and white; phoneCon is accepted but does not change the layout.
 */
package com.pelsazo.zzb.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsazo.zzb.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Area3 extends LinearLayout {

    Context context;

    public Area3(Context context, int phoneCon, JSONObject alert) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.area3, this);
        LinearLayout three = (LinearLayout) v.findViewById(R.id.three);
        try {
            // If key "3" is missing or is not valid JSON text, no view is added and the exception
            // is only logged.
            JSONObject jthree = new JSONObject(alert.getString("3"));
            int jthreelength = jthree.length();
            for (int i = 0; i < jthree.length(); i++) {
                JSONObject json;
                // Key "1" marks the numbered form, where index i reads key i+1. Otherwise the
                // section itself is the single entry, and jthreelength is set to 0 so the loop
                // stops after one pass.
                if(jthree.has("1")){
                    json = new JSONObject(jthree.getString((i + 1)+""));
                }else{
                    json = jthree;
                    jthreelength = 0;
                }
                TextView tv = new TextView(context);
                tv.setText(json.getString("m"));
                try {
                    // A missing or non-integer s falls back to size 15, and a missing or
                    // unparsable colour c falls back to white.
                    tv.setTextSize(json.getInt("s"));
                } catch (Exception e) {
                    tv.setTextSize(15);
                }

                try {
                    tv.setTextColor(Color.parseColor(json.getString("c")));
                } catch (Exception e) {
                    tv.setTextColor(Color.WHITE);
                }
                tv.setPadding(5, 0, 0, 0);
                tv.setSingleLine();
                three.addView(tv);
                if(jthreelength == 0){
                    i = jthree.length();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
