/*
 * Builds a view whose container four holds one single-line TextView per message entry in section
 * "4" of the alert JSON. It uses the same numbered-or-single entry rules as the other area views,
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

public class Area4 extends LinearLayout {

    Context context;

    public Area4(Context context, int phoneCon, JSONObject alert) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.area4, this);
        LinearLayout four = (LinearLayout) v.findViewById(R.id.four);
        try {
            // If key "4" is missing or is not valid JSON text, no view is added and the exception
            // is only logged.
            JSONObject jfour = new JSONObject(alert.getString("4"));
            int jfourlength = jfour.length();
            for (int i = 0; i < jfour.length(); i++) {
                JSONObject json;
                // Key "1" marks the numbered form, where index i reads key i+1. Otherwise the
                // section itself is the single entry, and jfourlength is set to 0 so the loop
                // stops after one pass.
                if(jfour.has("1")){
                    json = new JSONObject(jfour.getString((i + 1)+""));
                }else{
                    json = jfour;
                    jfourlength = 0;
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
                four.addView(tv);
                if(jfourlength == 0){
                    i = jfour.length();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
