package com.pelsazo.zzb.buildcustomer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelsazo.zzb.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BuildCustomer_TemplateActivity extends AppCompatActivity {
    private GridView gView;
    private Intent intent;
    private int[] image_array = new int[] {R.drawable.moban, R.drawable.moban01, R.drawable.moban02, R.drawable.yd_mb_nt_icon, R.drawable.yd_mb_ylqx_icon, R.drawable.yd_mb_xtjc_icon, R.drawable.yd_mb_yqsj_icon, R.drawable.yd_mb_jxsb_icon, R.drawable.yd_mb_kxp_icon, R.drawable.yd_mb_hq_icon};
    private String[] title,title_array;
    {
        title = new String[]{"首次沟通要点","4S店首次沟通要点","房产行业首次沟通要点", "暖通行业", "医疗器械行业", "系统集成行业", "仪器试剂行业", "机械设备销售行业", "快消品行业", "婚庆行业"};
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_customer__template);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        intent=getIntent();
        title_array=intent.getStringArrayExtra("title");
        gView=(GridView) this.findViewById(R.id.buildcustomer_template_gview);
        gView.setAdapter(createAdapter());

        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    JSONObject buildcustomer_mb = new JSONObject(sp.getString("buildcustomer_mb", "{}"));
                    intent.putExtra("category", title_array[position]);
                    intent.putExtra("jsonStr", buildcustomer_mb.getJSONObject(position+"").getJSONObject("row").getString("data"));
                    intent.putExtra("did", buildcustomer_mb.getJSONObject(position+"").getString("did"));
                    setResult(2, intent);
                    finish();
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(BuildCustomer_TemplateActivity.this, "模板数据获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private SimpleAdapter createAdapter() {
        ArrayList<HashMap<String, Object>> al = new ArrayList<>();
        for (int i = 0; i < title_array.length; i++) {
            HashMap<String, Object> hm = new HashMap<>();
            if(title_array[i].equals(title[0])){
                hm.put("img", image_array[0]);
            }
            else if(title_array[i].equals(title[1])){
                hm.put("img", image_array[1]);
            }
            else if(title_array[i].equals(title[2])){
                hm.put("img", image_array[2]);
            }
            else if(title_array[i].equals(title[3])){
                hm.put("img", image_array[3]);
            }
            else if(title_array[i].equals(title[4])){
                hm.put("img", image_array[4]);
            }
            else if(title_array[i].equals(title[5])){
                hm.put("img", image_array[5]);
            }
            else if(title_array[i].equals(title[6])){
                hm.put("img", image_array[6]);
            }
            else if(title_array[i].equals(title[7])){
                hm.put("img", image_array[7]);
            }
            else if(title_array[i].equals(title[8])){
                hm.put("img", image_array[8]);
            }
            else if(title_array[i].equals(title[9])){
                hm.put("img", image_array[9]);
            }else {
                hm.put("img", image_array[0]);
            }
            hm.put("title", title_array[i]);
            al.add(hm);
        }
        SimpleAdapter simA = new SimpleAdapter(this, al,
                R.layout.buildcustomer_gviewitem, new String[]{"img", "title"},
                new int[]{R.id.buildcustomer_gview_img, R.id.buildcustomer_gview_title});
        return simA;
    }
}
