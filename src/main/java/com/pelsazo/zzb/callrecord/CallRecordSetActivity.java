package com.pelsazo.zzb.callrecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.pelsazo.zzb.Model.CallLogModel;
import com.pelsazo.zzb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Call collection settings and history: the adapter's header holds the collect (cti_caiji) and
 * record (cti_luyin) switches and the recorder type; its rows are the collected calls and SMS,
 * newest first. The button opens the recordings (CallRecordActivity).
 */
public class CallRecordSetActivity extends AppCompatActivity {
    private CallHistoryAdapter adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_record_set);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adapter = new CallHistoryAdapter(this, logList());
        ((ListView) findViewById(R.id.callrecord_set_list)).setAdapter(adapter);
        findViewById(R.id.callrecord_set_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CallRecordSetActivity.this, CallRecordActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.updata(logList());
    }

    private List<CallLogModel> logList() {
        List<CallLogModel> list = new ArrayList<CallLogModel>(PhoneLog.getData(this).getLogList());
        Collections.reverse(list);
        return list;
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
