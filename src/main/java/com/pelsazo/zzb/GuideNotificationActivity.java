/*
 * Shows a one-time notification guide screen. A tap anywhere on the guide layout stores
 * guide_notification = false in the "UserInfo" preferences, returns result code 0 with the
 * launching intent, and closes the screen.
 */
package com.pelsazo.zzb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GuideNotificationActivity extends AppCompatActivity {

    private RelativeLayout guide;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_notification);

        guide = (RelativeLayout) findViewById(R.id.guide);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
                // commit writes synchronously, so the flag is saved before finish runs.
                sp.edit().putBoolean("guide_notification", false).commit();
                // Result code 0 tells the caller this came from the notification guide;
                // GuideTXActivity returns 1.
                setResult(0,getIntent());
                finish();
            }
        });
    }
}
