package com.pelsazo.zzb.sujisulukuaipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.Quick;
import com.pelsazo.zzb.db.QuickDB;

import crmserver.CrmServer;
import crmserver.SuJiApi;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Voice notes (速录): recorded, named after a customer found by search, uploaded, played. */
@RunWith(RobolectricTestRunner.class)
public class SuLuActivityTest {
    private CrmServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SignedIn.as(app, server, "zhangsan", "demo");
        // "Upload only on Wi-Fi" off: the recording goes up on any network.
        app.getSharedPreferences("UserInfo", 0).edit().putBoolean("jlp_wifi_isup", false).commit();
    }

    @Test
    public void aVoiceNoteIsRecordedUploadedAndPlayed() throws Exception {
        SuLuActivity sulu = Robolectric.buildActivity(SuLuActivity.class).setup().get();
        sulu.findViewById(R.id.sulu_btn).performClick();
        Thread.sleep(300);
        sulu.findViewById(R.id.sulu_btn).performClick();

        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.sululist_rename)).setText("华东");
        name.findViewById(R.id.ssx_sulilistbuilder_search).performClick();
        ListView found = (ListView) name.findViewById(R.id.ssx_sulilistbuilder_list);
        SignedIn.until(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        found.performItemClick(null, 0, 0);
        assertEquals("华东机电", ((EditText) name.findViewById(R.id.sululist_rename)).getText().toString());
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        SignedIn.until(sulu::isFinishing);

        QuickDB db = new QuickDB(app);
        Quick q = db.select("华东机电.mp3");
        db.close();
        assertEquals(2, q.getSync_status());
        SuJiApi.Note up = SuJiApi.data(server).notes.get(0);
        assertEquals(1, up.type);
        assertEquals("华东机电", up.title);
        File mp3 = new File(Environment.getExternalStorageDirectory(), "belnetia/zzb/sulu/华东机电.mp3");
        assertTrue(up.file.length >= mp3.length());

        Intent play = new Intent(app, SuLuPlayerActivity.class).putExtra("title", "华东机电").putExtra("filename", "华东机电.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        SuLuPlayerActivity player = Robolectric.buildActivity(SuLuPlayerActivity.class, play).setup().get();
        player.findViewById(R.id.sulu_mediaplayerimagebutton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("点击暂停播放", ((TextView) player.findViewById(R.id.sulu_mediaplayertext)).getText().toString());
    }

    @Test
    public void withTheMicrophoneRefusedNoRecordingStarts() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        SuLuActivity sulu = Robolectric.buildActivity(SuLuActivity.class).setup().get();
        TextView status = (TextView) sulu.findViewById(R.id.sulu_status);
        String idle = status.getText().toString();
        sulu.findViewById(R.id.sulu_btn).performClick();
        sulu.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(idle, status.getText().toString());
    }
}
