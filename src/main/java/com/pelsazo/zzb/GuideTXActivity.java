/*
 * Shows a one-time guide screen. A tap on the guide layout stores guide_tx = false in the
 * "UserInfo" preferences, returns result code 1 with the launching intent, and finishes.
 */
package com.pelsazo.zzb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GuideTXActivity extends AppCompatActivity {

    private RelativeLayout guide;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to this screen's inflated
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_tx);

        guide = (RelativeLayout) findViewById(R.id.guide);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
                // commit writes synchronously, so the flag is saved before finish.
                sp.edit().putBoolean("guide_tx", false).commit();
                // Result code 1 sets this guide apart from GuideNotificationActivity, which
                // returns 0.
                setResult(1,getIntent());
                finish();
            }
        });
    }
}
