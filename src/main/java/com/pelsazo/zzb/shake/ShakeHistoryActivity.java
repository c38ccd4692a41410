/*
 * Hosts the shake SMS history screen. It wraps the context for Calligraphy fonts, adds a
 * ShakeHistoryFragment into its container on first creation, and replaces the action bar with a
 * custom title view whose back image closes the activity.
 */
package com.pelsazo.zzb.shake;

import android.content.Context;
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

public class ShakeHistoryActivity extends AppCompatActivity implements
ShakeHistoryFragment.OnFragmentInteractionListener {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake_history);
        // After recreation the fragment manager restores the existing fragment, so adding it only
        // on a fresh start avoids stacking a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.history_container, new ShakeHistoryFragment())
                    .commit();
        }
        initActionBar();
    }

    private void initActionBar() {
        ActionBar mActionbar = getSupportActionBar();
        mActionbar.setDisplayShowCustomEnabled(true);
        // Setting only DISPLAY_SHOW_CUSTOM hides the default title and home views, so the inflated
        // custom view fills the bar.
        mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionbarView = getLayoutInflater().inflate(
                R.layout.actionbar_title, null);
        TextView mTitle = (TextView) actionbarView.findViewById(
                R.id.actionbar_title);
        mTitle.setText(R.string.shake_sms_history);
        ImageView mBack = (ImageView) actionbarView.findViewById(R.id.yyyls_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mActionbar.setCustomView(actionbarView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    @Override
    public void onFragmentInteraction(String id) {

    }
}
