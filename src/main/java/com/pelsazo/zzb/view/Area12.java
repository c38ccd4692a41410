/*
 * Builds a view of two text sections from an alert JSON object: section "1" fills the container
 * one and section "2" fills the container two, with one single-line TextView per message entry.
 * Each section is parsed in its own try block, so a bad section leaves the other one's views in
 * place. phoneCon chooses which of two layouts is inflated.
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

public class Area12 extends LinearLayout{

    Context context;
    public Area12(Context context, int phoneCon, JSONObject alert) {
        super(context);
        this.context = context;
        View v = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only phoneCon values 0 and 1 choose a layout. Inflating with this as the root attaches
        // the layout to this view and returns this, so v is the view searched below.
        if(phoneCon == 0){
            v = inflater.inflate(R.layout.area12, this);
        }else if(phoneCon == 1){
            v = inflater.inflate(R.layout.area12_1, this);
        }
        LinearLayout one = (LinearLayout) v.findViewById(R.id.one);
        LinearLayout two = (LinearLayout) v.findViewById(R.id.two);
        try {
            // A section is either numbered, with keys "1", "2", … each holding the JSON text of
            // one entry, or is itself one entry with keys m, s and c. Example:
            // {"1":"{\"m\":\"A\"}","2":"{\"m\":\"B\"}"} gives two TextViews, while {"m":"A"} gives
            // one.
            JSONObject jone = new JSONObject(alert.getString("1"));
            int jonelength = jone.length();
            for (int i = 0; i < jone.length(); i++) {
                JSONObject json;
                if(jone.has("1")){
                    // Index i reads key i+1. A missing key throws JSONException, which ends this
                    // section but keeps the views already added.
                    json = new JSONObject(jone.getString((i + 1)+""));
                }else{
                    json = jone;
                    jonelength = 0;
                }
                TextView tv = new TextView(context);
                tv.setText(json.getString("m"));
                try {
                    // Size s and colour c are optional, and any failure reading or parsing them
                    // falls back to 18 and white in this section; text m is required.
                    tv.setTextSize(json.getInt("s"));
                } catch (Exception e) {
                    tv.setTextSize(18);
                }

                try {
                    tv.setTextColor(Color.parseColor(json.getString("c")));
                } catch (Exception e) {
                    tv.setTextColor(Color.WHITE);
                }
                tv.setPadding(5, 0, 0, 0);
                tv.setSingleLine();
                one.addView(tv);
                // In the single-entry form the length is 0, and moving i to the key count ends the
                // loop after this one view, because the entry's own keys would otherwise drive
                // extra passes.
                if(jonelength == 0){
                    i = jone.length();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jtwo = new JSONObject(alert.getString("2"));
            int jtwolength = jtwo.length();
            for (int i = 0; i < jtwo.length(); i++) {
                JSONObject json;
                if(jtwo.has("1")){
                    json = new JSONObject(jtwo.getString((i + 1)+""));
                }else{
                    json = jtwo;
                    jtwolength = 0;
                }
                TextView tv = new TextView(context);
                tv.setText(json.getString("m"));
                try {
                    // Section two follows the same rules but uses its own defaults, size 15 and
                    // yellow.
                    tv.setTextSize(json.getInt("s"));
                } catch (Exception e) {
                    tv.setTextSize(15);
                }

                try {
                    tv.setTextColor(Color.parseColor(json.getString("c")));
                } catch (Exception e) {
                    tv.setTextColor(Color.YELLOW);
                }
                tv.setPadding(5, 0, 0, 0);
                tv.setSingleLine();
                two.addView(tv);
                if(jtwolength == 0){
                    i = jtwo.length();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
