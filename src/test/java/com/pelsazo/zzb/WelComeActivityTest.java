package com.pelsazo.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {

    @Before
    public void up() throws Exception {
        Backend.up();
    }

    @Test
    public void withoutASessionTheLoginScreenIsStartedForAResult() {
        WelComeActivity a = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.pelsazo.zzb.login.LoginActivity", login.intent.getComponent().getClassName());
        assertFalse(a.isFinishing());

        // the login screen ends without a session: the launcher closes
        shadowOf(a).receiveResult(login.intent, 0, new Intent());
        assertTrue(a.isFinishing());
        Intent next;
        while ((next = shadowOf(a).getNextStartedActivity()) != null) {
            assertFalse(next.getComponent().getClassName().endsWith("ZZBActivity"));
        }
    }

    @Test
    public void withASessionTheHomeScreenOpens() {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("sid", "s1").commit();
        WelComeActivity a = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        assertEquals("com.pelsazo.zzb.firstpage.ZZBActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
