package com.pelsazo.zzb.cti;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.Contact;
import com.pelsazo.zzb.bean.Customer;
import com.pelsazo.zzb.bean.Record;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The caller-ID call history: the calls counted in table Record, newest first, with the customer
 * and contact each number belongs to.
 */
public class FloatRecordActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_record);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> item : RecordService.select(this, sp)) {
            Record record = (Record) item.get("record");
            Customer customer = (Customer) item.get("customer");
            Contact contact = (Contact) item.get("contact");
            HashMap<String, Object> row = new HashMap<String, Object>();
            row.put("number", record.number);
            row.put("customer", customer == null ? "" : customer.cu_name);
            row.put("contact", contact == null ? "" : contact.name);
            row.put("count", "来电" + record.count + "次");
            row.put("time", record.time);
            rows.add(row);
        }
        ListView list = (ListView) findViewById(R.id.float_record_list);
        list.setEmptyView(findViewById(R.id.float_record_empty));
        list.setAdapter(new SimpleAdapter(this, rows, R.layout.float_record_item,
                new String[]{"number", "customer", "contact", "count", "time"},
                new int[]{R.id.float_record_number, R.id.float_record_customer, R.id.float_record_contact,
                        R.id.float_record_count, R.id.float_record_time}));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
