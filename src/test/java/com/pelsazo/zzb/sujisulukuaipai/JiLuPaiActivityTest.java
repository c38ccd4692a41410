package com.pelsazo.zzb.sujisulukuaipai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.R;

import crmserver.CrmServer;
import crmserver.SuJiApi;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Photos (快拍) from the quick capture screen, and its history list with each item's sync state. */
@RunWith(RobolectricTestRunner.class)
public class JiLuPaiActivityTest {
    private CrmServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SignedIn.as(app, server, "zhangsan", "demo");
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Picks a photo and returns the dialog that names it. */
    private AlertDialog nameDialog(JiLuPaiActivity jlp) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File photo = new File(dir, "IMG_0001.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();

        jlp.findViewById(R.id.jilupai_kuaipai).performClick();
        Intent pick = shadowOf(jlp).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getAbsolutePath());
        shadowOf(jlp).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));

        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Takes a photo through the picker and names it after the customer. */
    private void takePhoto(JiLuPaiActivity jlp, String customer) throws Exception {
        AlertDialog name = nameDialog(jlp);
        ((EditText) name.findViewById(R.id.sululist_renames)).setText(customer);
        // The backend answers one request at a time: one held open keeps the upload waiting while
        // the screen's own messages run, as on a phone, where they run while the upload is under way.
        CountDownLatch held = new CountDownLatch(1), open = new CountDownLatch(1);
        server.route("/hold", r -> {
            held.countDown();
            return open.await(30, TimeUnit.SECONDS);
        });
        new Thread(() -> {
            try {
                new URL("http://127.0.0.1:" + server.port() + "/hold").openStream().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        held.await();
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open.countDown();
        settle();
    }

    /**
     * Runs the screen's queued messages one at a time, each after the screen's upload threads have
     * ended: they and the list refresh each build a QuickDB, whose helper is static and shared.
     */
    private static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getName().startsWith(JiLuPaiActivity.class.getName() + "$")) t.join(30000);
            }
            if (main.isIdle()) return;
            main.runOneTask();
        }
    }

    private static String row(JiLuPaiActivity jlp, int i, String key) {
        ListView history = (ListView) jlp.findViewById(R.id.ls_listview);
        return String.valueOf(((HashMap<?, ?>) history.getAdapter().getItem(i)).get(key));
    }

    @Test
    public void aPhotoIsCompressedUploadedOnWifiAndViewed() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        JiLuPaiActivity jlp = SignedIn.<JiLuPaiActivity>fromHome(R.id.fab, R.id.popup_jilupai).get();
        takePhoto(jlp, "青禾食品&Co");

        assertEquals("已同步", row(jlp, 0, "upflag"));
        assertEquals("青禾食品&Co", row(jlp, 0, "title"));
        assertEquals(1, SuJiApi.data(server).notes.size());
        SuJiApi.Note up = SuJiApi.data(server).notes.get(0);
        assertEquals(2, up.type);
        assertEquals("青禾食品&Co", up.comName);
        File small = new File(Environment.getExternalStorageDirectory(), "belnetia/zzb/kuaipai/IMG_0001.jpg");
        assertTrue(small.exists());
        assertNotNull(up.file);
        // The upload is the saved file byte for byte.
        assertArrayEquals(Files.readAllBytes(small.toPath()), up.file);

        ((ListView) jlp.findViewById(R.id.ls_listview)).performItemClick(null, 0, 0);
        KuaiPaiLookActivity look = Robolectric.buildActivity(KuaiPaiLookActivity.class, shadowOf(jlp).getNextStartedActivity()).setup().get();
        assertNotNull(((ImageView) look.findViewById(R.id.kuaipai_look_image)).getDrawable());
    }

    @Test
    public void withWifiOnlyOnAndNoWifiNothingIsUploaded() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        JiLuPaiActivity jlp = SignedIn.<JiLuPaiActivity>fromHome(R.id.fab, R.id.popup_jilupai).get();
        takePhoto(jlp, "鼎盛建材");
        assertEquals("WiFi未开启,照片已保存.", ShadowToast.getTextOfLatestToast());

        shadowOf(jlp).clickMenuItem(R.id.jilupai_refresh);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("未同步", row(jlp, 0, "upflag"));
        assertTrue(SuJiApi.data(server).notes.isEmpty());
    }

    @Test
    public void aCustomerSearchForAPhotoLeavesTheHistoryListAsItIs() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        JiLuPaiActivity jlp = SignedIn.<JiLuPaiActivity>fromHome(R.id.fab, R.id.popup_jilupai).get();
        takePhoto(jlp, "鼎盛建材");

        AlertDialog name = nameDialog(jlp);
        ((EditText) name.findViewById(R.id.sululist_renames)).setText("华东");
        name.findViewById(R.id.ssx_sulubulidergroup_search).performClick();
        ListView found = (ListView) name.findViewById(R.id.ssx_sulubulidergroup_list);
        SignedIn.until(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        found.performItemClick(null, 1, 1);
        assertEquals("华东电力设备", ((EditText) name.findViewById(R.id.sululist_renames)).getText().toString());
        name.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        ((ListView) jlp.findViewById(R.id.ls_listview)).performItemClick(null, 0, 0);
        Intent look = shadowOf(jlp).getNextStartedActivity();
        assertEquals(KuaiPaiLookActivity.class.getName(), look.getComponent().getClassName());
        assertEquals("鼎盛建材", look.getStringExtra("title"));
    }
}
