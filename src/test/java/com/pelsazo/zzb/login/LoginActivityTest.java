package com.pelsazo.zzb.login;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.widget.EditText;

import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.firstpage.doZZB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import crmserver.StartApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void up() throws Exception {
        Backend.up();
    }

    private LoginActivity login(String user, String com, String pass) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.username)).setText(user);
        ((EditText) a.findViewById(R.id.company)).setText(com);
        ((EditText) a.findViewById(R.id.password)).setText(pass);
        a.findViewById(R.id.login).performClick();
        return a;
    }

    @Test
    public void aWrongPasswordShowsTheBackendsMessageAndStays() {
        LoginActivity a = login("boss", "demo", "wrong");
        SignedIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(StartApi.BAD_LOGIN, ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void theRightPasswordKeepsTheSessionAndFinishes() {
        LoginActivity a = login("zhangsan", "demo", "zs2017");
        SignedIn.until(a::isFinishing);
        assertEquals("张三", a.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("username", ""));
        // the home screen's drawer, read on its first resume, has the user's menu already
        assertTrue(doZZB.doZZB(a).getMenuParent().contains("客户"));
    }

    @Test
    public void freeRegistrationOpensTheSignUpPage() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.register).performClick();
        assertEquals("http://www.crm-vendor.example/webkit/free.html", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void anAccountSmsFillsInTheLoginScreenOnly() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        byte[] m = SmsMessage.getSubmitPdu(null, "10690000", "【BelneTia】用户:zhangsan 公司:demo 密码:zs2017", false).encodedMessage;
        byte[] pdu = new byte[m.length + 1]; // no service centre
        System.arraycopy(m, 0, pdu, 1, m.length);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu});
        a.sendOrderedBroadcast(sms, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zhangsan", ((EditText) a.findViewById(R.id.username)).getText().toString());
        // only the screen's own receiver, which has its listener: one Android makes from the manifest has none
        assertTrue(a.getPackageManager().queryBroadcastReceivers(sms.setPackage(a.getPackageName()), 0).isEmpty());

        // closing the screen lets its receiver go
        c.pause().stop().destroy();
        for (ShadowApplication.Wrapper w : shadowOf(a.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.getIntentFilter().hasAction("android.provider.Telephony.SMS_RECEIVED"));
        }
    }
}
