package com.pelsazo.zzb.rzybao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.Button;

import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.R;

import crmserver.CrmServer;
import crmserver.DayrepApi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SayDayrepActivityTest {
    private CrmServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void speakTodaysReportAndItIsSavedWithItsRecording() throws Exception {
        SignedIn.as(app, server, "zhangsan", "demo");
        SayDayrepActivity say = Robolectric.buildActivity(SayDayrepActivity.class).setup().get();
        // The start button shows once the backend says today's report is not in yet.
        SignedIn.until(() -> say.findViewById(R.id.saydayrep_start).getVisibility() == View.VISIBLE);

        say.findViewById(R.id.saydayrep_startbtn).performClick();
        Button save = (Button) say.findViewById(R.id.saydayrep_savetextandrecord);
        assertEquals("完成录音", save.getText().toString());
        // Some sound is on file before the recording is finished.
        SignedIn.until(() -> new File(say.fileOutPath, say.fileOutName).length() > 44);
        save.performClick();
        assertEquals("保存文字和录音", save.getText().toString());
        say.saydayrep_et.setText("今天给青禾食品演示了系统");
        save.performClick();
        SignedIn.until(say::isFinishing);
        assertEquals(107, shadowOf(say).getResultCode());
        assertTrue(shadowOf(say).getResultIntent().getStringExtra("imgurl").contains("a=view"));

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        DayrepApi.Report saved = DayrepApi.data(server).find("demo", "1002", "day", today);
        assertTrue(saved.submitted);
        assertEquals("今天给青禾食品演示了系统", saved.zj);
        assertTrue("recording uploaded", saved.audio != null && saved.audio.length > 44);
    }

    @Test
    public void aReportAlreadySubmittedCannotBeSpokenAgain() throws Exception {
        SignedIn.as(app, server, "lisi", "demo");
        SayDayrepActivity say = Robolectric.buildActivity(SayDayrepActivity.class).setup().get();
        SignedIn.until(say::isFinishing);
        assertEquals(View.INVISIBLE, say.findViewById(R.id.saydayrep_start).getVisibility());
    }
}
