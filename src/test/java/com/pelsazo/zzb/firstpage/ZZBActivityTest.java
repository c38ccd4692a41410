package com.pelsazo.zzb.firstpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.bean.DataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import crmserver.CrmServer;
import crmserver.StartApi;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as the start command decodes them
public class ZZBActivityTest {

    @Test
    public void aPickedPictureIsCroppedAndBecomesTheAvatar() throws Exception {
        CrmServer server = Backend.up();
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, server, "zhangsan", "demo");
        app.getSharedPreferences("UserInfo", 0).edit().putBoolean("guide_notification", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ZZBActivity home = Robolectric.buildActivity(ZZBActivity.class).setup().get();
        ShadowActivity sa = shadowOf(home);

        home.findViewById(R.id.header_icon).performClick();
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", paths));
        // the crop screen as the host starts it: declared in the manifest
        Intent toCrop = sa.getNextStartedActivityForResult().intent;
        assertNotNull(app.getPackageManager().resolveActivity(toCrop, 0));
        // the cropped picture is read for the icons, then uploaded
        sa.receiveResult(toCrop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)));
        SignedIn.until(() -> !StartApi.data(server).users.get("zhangsan@demo").spic.isEmpty());
    }

    @Test
    public void feedOrderAmountWithoutDecimalPointShowsWhole() {
        Application app = RuntimeEnvironment.getApplication();
        DataBean d = new DataBean();
        d.setTy(2);
        d.setOwn("1002");
        d.setJe("12000");
        d.setTm(String.valueOf(System.currentTimeMillis()));
        ArrayList<DataBean> rows = new ArrayList<DataBean>();
        rows.add(d);
        MyAdapter adapter = new MyAdapter(app, rows);
        MyAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("12000", holder.je.getText().toString());
        assertEquals("", holder.je_xs.getText().toString());
    }
}
