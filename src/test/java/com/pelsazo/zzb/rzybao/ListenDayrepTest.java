package com.pelsazo.zzb.rzybao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.Chronometer;

import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.R;

import crmserver.CrmServer;
import crmserver.DayrepApi;

import java.io.File;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Listening to the underlings' reports (ZZBActivity's popup_tribao starts ListenDayrep) and replying by voice. */
@RunWith(RobolectricTestRunner.class)
public class ListenDayrepTest {
    private CrmServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void listenMarksTheReportReadAndAVoiceReplyIsUploaded() throws Exception {
        SignedIn.as(app, server, "boss", "demo");
        Activity host = SignedIn.tap(R.id.fab, R.id.popup_tribao);
        // First use: the notice about the speech engine, then the reports are fetched and read out.
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DayrepApi.Report first = DayrepApi.data(server).byId(1);
        SignedIn.until(() -> first.readBy.contains("1001"));

        // After the report is read out the recorder opens for a reply.
        SignedIn.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent rec = shadowOf(host).getNextStartedActivity();
        assertEquals(ListenDayrepRecordActivity.class.getName(), rec.getComponent().getClassName());
        assertEquals("1", rec.getStringExtra("filename"));

        ListenDayrepRecordActivity reply = Robolectric.buildActivity(ListenDayrepRecordActivity.class, rec).setup().get();
        // Some sound is on file before the reply is completed.
        SignedIn.until(() -> new File(rec.getStringExtra("filepath"), "1.mp3").length() > 44);
        // Six seconds of reply on the recorder's clock (a reply under five seconds counts as silence).
        ((Chronometer) reply.findViewById(R.id.sulu_chrononmeter)).setBase(SystemClock.elapsedRealtime() - 6000);
        reply.findViewById(R.id.listendayreprecord_btn_complete).performClick();
        assertTrue(reply.isFinishing());
        SignedIn.until(() -> first.replies.containsKey("1001"));
        assertTrue(first.replies.get("1001").length > 44);
    }
}
