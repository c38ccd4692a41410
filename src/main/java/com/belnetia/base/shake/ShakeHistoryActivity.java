/*
 * Hosts ShakeHistoryFragment in a container and shows a custom centered title view in the support
 * action bar.
 */
package com.belnetia.base.shake;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelsazo.zzb.R;

public class ShakeHistoryActivity extends ActionBarActivity 
    implements ShakeHistoryFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake_history);
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and adding again would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.history_container, new ShakeHistoryFragment())
                    .commit();
        }
        initActionBar();
    }
    
    private void initActionBar() {
        View view = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        TextView title = (TextView) view.findViewById(R.id.actionbar_title);
        title.setText(R.string.shake_sms_history);
        
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        // Setting the options replaces the whole set with DISPLAY_SHOW_CUSTOM alone, so only the
        // custom view is shown.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setLogo(R.drawable.logo);
        ab.setCustomView(view, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, 
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    /**
     * Required by the fragment's listener interface, but it ignores the id it receives.
     */
    @Override
    public void onFragmentInteraction(String id) {
        
    }
}
