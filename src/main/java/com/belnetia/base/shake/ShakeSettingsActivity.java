/*
 * Hosts ShakeSettingsFragment in settings_container and replaces the action bar title with a
 * centered custom view holding the settings title.
 */
package com.belnetia.base.shake;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsazo.zzb.R;

public class ShakeSettingsActivity extends ActionBarActivity implements
        ShakeSettingsFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shake_settings);
        
        // Added only on first creation. After recreation the fragment manager restores the
        // existing fragment, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_container, new ShakeSettingsFragment()).commit();
        }
        
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionbarView = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        TextView title = (TextView) actionbarView.findViewById(R.id.actionbar_title);
        title.setText(R.string.title_activity_shake_settings);
        // WRAP_CONTENT width with Gravity.CENTER centers the title horizontally, and MATCH_PARENT
        // height fills the bar.
        actionbar.setCustomView(actionbarView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Fulfils the interface the fragment casts its host to in onAttach. The callback itself does
     * nothing.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
