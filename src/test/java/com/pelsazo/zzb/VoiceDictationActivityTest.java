package com.pelsazo.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.pelsazo.zzb.search.SearchActivity;
import com.pelsazo.zzb.util.BaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VoiceDictationActivityTest {

    @Test
    public void micOpensDictationAndASpokenNameOpensCustomersByInitials() {
        Context app = RuntimeEnvironment.getApplication();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        // With the search field empty the mic button starts dictation.
        a.findViewById(R.id.search_yuyin).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(f instanceof VoiceDictationActivity);
        // The stand-in engine hears no words: nothing is looked up.
        assertNull(shadowOf(a).getNextStartedActivity());

        // What the engine hands over for a spoken company name.
        ((VoiceDictationActivity) f).queryCustomer("华东机电。");
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(BaseUtils.getLocalProperty("URL", app) + "/mx/run/#!/c=list&a=customer&extend=hdjd", opened.getStringExtra("imgurl"));
    }
}
