package com.pelsazo.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.widget.ListView;

import crmserver.CrmServer;
import crmserver.DayrepApi;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Voice replies that could not go up while listening wait in "upFile"; this screen uploads them. */
@RunWith(RobolectricTestRunner.class)
public class UpAudioFileActivityTest {
    private CrmServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, server, "boss", "demo");
    }

    /** A recorded reply of 2000 bytes to report id, waiting in the upload queue. */
    private File queueReply(int id, String title) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "belnetia/zzb/dayrep");
        dir.mkdirs();
        File mp3 = new File(dir, id + ".mp3");
        FileOutputStream out = new FileOutputStream(mp3);
        out.write(new byte[2000]);
        out.close();
        app.getSharedPreferences("UserInfo", 0).edit()
                .putString("upFile", "{\"0\":{\"id\":" + id + ",\"title\":\"" + title + "\"}}").commit();
        return mp3;
    }

    @Test
    public void aWaitingReplyIsUploadedAndLeavesTheList() throws Exception {
        File mp3 = queueReply(2, "李四 今天 日报");

        UpAudioFileActivity up = Robolectric.buildActivity(UpAudioFileActivity.class).setup().get();
        ListView list = (ListView) up.findViewById(R.id.upaudiofile_listview);
        assertEquals(1, list.getAdapter().getCount());
        up.findViewById(R.id.upaudiofile_btn_up).performClick();
        SignedIn.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(2000, DayrepApi.data(server).byId(2).replies.get("1001").length);
        assertEquals("{}", app.getSharedPreferences("UserInfo", 0).getString("upFile", ""));
        assertFalse(mp3.exists());
    }

    @Test
    public void aRejectedReplyStaysQueuedAndTheUploadStops() throws Exception {
        // A reply to a report the backend no longer has.
        File mp3 = queueReply(99, "李四 昨天 日报");

        UpAudioFileActivity up = Robolectric.buildActivity(UpAudioFileActivity.class).setup().get();
        up.findViewById(R.id.upaudiofile_btn_up).performClick();
        SignedIn.until(() -> "日报不存在".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.getSharedPreferences("UserInfo", 0).getString("upFile", "").contains("99"));
        assertTrue(mp3.exists());
    }
}
