package com.pelsazo.zzb.kuaisuqiyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InviteActivityTest {

    @Test
    public void invitationGoesBySmsWithTheCompanyCode() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("com", "demo").putString("comname", "演示公司").putString("username", "王建国").commit();
        SignedIn.as(RuntimeEnvironment.getApplication(), Backend.up(), "boss", "demo");
        Activity invite = SignedIn.fromHome(R.id.activity_zzb_ksqy, R.id.ksqy_invite).get();

        invite.findViewById(R.id.invite_send).performClick();
        assertEquals("请输入同事的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(invite).getNextStartedActivity());

        ((EditText) invite.findViewById(R.id.invite_phone)).setText("13800001111, 13900002222");
        invite.findViewById(R.id.invite_send).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800001111;13900002222", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("企业号：demo"));
    }
}
