/*
 * Hosts ShakeSettingsFragment on a screen whose action bar shows a custom title view, with a back
 * image that finishes the activity. The base context is wrapped by CalligraphyContextWrapper
 * before attach, so views inflated here go through that wrapper. The fragment is added only on
 * first creation; after recreation the fragment manager restores it, and adding it again would
 * stack a second copy.
 */
package com.pelsazo.zzb.shake;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsazo.zzb.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShakeSettingsActivity extends AppCompatActivity implements
        ShakeSettingsFragment.OnFragmentInteractionListener {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shake_settings);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_container, new ShakeSettingsFragment())
                    .commit();
        }

        // main title
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, so the default title
        // and home entry are hidden and only the custom view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View v = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        ((TextView) v.findViewById(R.id.actionbar_title))
                .setText(R.string.title_activity_shake_settings);

        ImageView back = (ImageView) v.findViewById(R.id.yyyls_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShakeSettingsActivity.this.finish();
            }
        });
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Required by ShakeSettingsFragment's listener interface; events from it are ignored here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
