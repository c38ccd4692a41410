package com.pelsazo.zzb.buildcustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.search.SearchActivity;
import com.soundcloud.android.crop.Crop;

import crmserver.CrmServer;
import crmserver.CustomerApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildCustomerActivityTest {

    private CrmServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        SignedIn.as(RuntimeEnvironment.getApplication(), server, "boss", "demo");
        activity = SignedIn.fromHome(R.id.fab, R.id.popup_kehu).get();
        // The customer types and the note templates come down as files first.
        waitFor(() -> "普通客户".equals(text(R.id.buildcustomer_comtype))
                && activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).contains("buildcustomer_mb"));
    }

    @Test
    public void companyCustomerWithNotesAndPhotoIsStored() throws Exception {
        ShadowActivity sa = shadowOf(activity);
        set(R.id.buildcustomer_com, "青禾食品有限公司");
        set(R.id.buildcustomer_name, "陈青");
        set(R.id.buildcustomer_mobphone, "13612345678");
        set(R.id.buildcustomer_telphone, "021-5555666");
        set(R.id.buildcustomer_mail, "chen@qinghe.example");

        // Note template: the template grid, then the record screen's selection.
        activity.findViewById(R.id.buildcustomer_ydmb).performClick();
        Intent toTemplates = sa.getNextStartedActivityForResult().intent;
        Activity templates = Robolectric.buildActivity(BuildCustomer_TemplateActivity.class, toTemplates).setup().get();
        GridView grid = (GridView) templates.findViewById(R.id.buildcustomer_template_gview);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        sa.receiveResult(toTemplates, 2, shadowOf(templates).getResultIntent());
        Intent toRecord = sa.getNextStartedActivityForResult().intent;
        assertEquals("首次沟通要点", toRecord.getStringExtra("category"));
        String picked = toRecord.getStringExtra("data").replace("\"name\":\"明确\",\"selected\":\"F\"", "\"name\":\"明确\",\"selected\":\"T\"");
        sa.receiveResult(toRecord, Activity.RESULT_FIRST_USER, new Intent().putExtra("jsonStr", picked)
                .putExtra("category", "首次沟通要点").putExtra("did", toRecord.getStringExtra("did")));
        LinearLayout notes = (LinearLayout) activity.findViewById(R.id.buildcustomer_layout);
        assertEquals(1, notes.getChildCount());
        assertEquals("明确", ((TextView) notes.getChildAt(0).findViewById(R.id.buildcustomer_qy_tv_ydc)).getText().toString());

        // Photo: picker, then crop.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.buildcustomer_icon).performClick();
        Intent toPicker = sa.getNextStartedActivityForResult().intent;
        File photo = png("photo");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        sa.receiveResult(toPicker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", paths));
        Intent toCrop = sa.getNextStartedActivityForResult().intent;
        sa.receiveResult(toCrop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(png("cropped"))));

        activity.findViewById(R.id.buildcustomer_save).performClick();
        Intent[] web = new Intent[1];
        waitFor(() -> {
            Intent i = sa.getNextStartedActivity();
            if (i != null && WebViewActivity.class.getName().equals(i.getComponent().getClassName())) web[0] = i;
            return web[0] != null;
        });

        JSONObject c = find("青禾食品有限公司");
        assertNotNull(c);
        assertTrue(web[0].getStringExtra("imgurl").endsWith("/mx/run/#!/c=view&a=customer&id=" + c.getInt("id")));
        JSONObject con = c.getJSONArray("contacts").getJSONObject(0);
        assertEquals("陈青", con.getString("name"));
        assertEquals("13612345678", con.getString("mphone"));
        assertEquals("chen@qinghe.example", con.getString("email"));
        assertEquals("1", c.getString("type"));
        assertEquals("301", c.getString("tpl_id"));
        assertTrue(c.getString("remark").contains("明确"));
        assertFalse(c.optString("photo").isEmpty());

        // The search finds it.
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText key = (EditText) search.findViewById(R.id.search_edit);
        key.setText("青禾");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView hits = (ListView) search.findViewById(R.id.search_listview);
        waitFor(() -> hits.getAdapter() != null && hits.getAdapter().getCount() > 0);
        assertEquals("青禾食品有限公司", ((Map<?, ?>) hits.getAdapter().getItem(0)).get("value"));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        set(R.id.buildcustomer_name, "陈青");
        activity.findViewById(R.id.buildcustomer_save).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("客户名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(3, CustomerApi.customers(server).size());
    }

    private JSONObject find(String name) {
        for (JSONObject c : CustomerApi.customers(server)) {
            if (name.equals(c.optString("name"))) return c;
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void set(int id, String s) {
        ((EditText) activity.findViewById(id)).setText(s);
    }

    private static File png(String name) throws Exception {
        File f = File.createTempFile(name, ".png");
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
