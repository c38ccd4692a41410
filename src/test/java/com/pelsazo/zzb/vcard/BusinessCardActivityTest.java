package com.pelsazo.zzb.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.SignedIn;

import crmserver.CrmServer;
import crmserver.CustomerApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusinessCardActivityTest {

    private CrmServer server;
    private ContentResolver cr;
    private ActivityController<BusinessCardActivity> controller;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, server, "boss", "demo");
        Robolectric.buildContentProvider(BaseContentProvider.class).create(BaseContentProvider.mAuthority);
        cr = app.getContentResolver();
    }

    private void card(String uuid, String name, String cname, long time) {
        ContentValues cv = new ContentValues();
        cv.put("carduuid", uuid);
        cv.put("name", name);
        cv.put("cname", cname);
        cv.put("mobile1", "1390000" + (time % 10000));
        cv.put("email", "");
        cv.put("status", 9);
        cv.put("localctime", time);
        cr.insert(BaseContentProvider.BUSINESSCARD_URI, cv);
    }

    private void open(int rows) throws Exception {
        controller = SignedIn.fromHome(R.id.fab, R.id.popup_paimp);
        list = (ListView) controller.get().findViewById(R.id.card_list);
        waitFor(() -> list.getAdapter().getCount() == rows);
    }

    private View row(int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks a row's button and runs the upload service it starts. */
    private void upload(int i, int button) throws Exception {
        row(i).findViewById(button).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(UploadCardIntentService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String status(String uuid) {
        Cursor c = cr.query(BaseContentProvider.BUSINESSCARD_URI, new String[]{"status", "cuid"}, "carduuid=?", new String[]{uuid}, null);
        c.moveToFirst();
        String s = c.getInt(0) + "/" + c.getString(1);
        c.close();
        return s;
    }

    @Test
    public void cardsAreAddedAsCompanyAndPersonalCustomers() throws Exception {
        card("u1", "刘洋", "星河软件", 1000);
        card("u2", "马丁", "", 2000);
        open(2);
        // Newest first.
        assertEquals("马丁", text(row(0), R.id.card_name));
        assertEquals("未识别", text(row(0), R.id.card_company));
        assertEquals("星河软件", text(row(1), R.id.card_company));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.company_custmer).getVisibility());

        upload(1, R.id.company_custmer);
        JSONObject company = find("星河软件");
        assertNotNull(company);
        assertEquals("10/" + company.getInt("id"), status("u1"));
        waitFor(() -> "已加为企业客户".equals(text(row(1), R.id.addcomplete_text)));
        assertEquals(View.GONE, row(1).findViewById(R.id.company_custmer).getVisibility());

        upload(0, R.id.personal_customer);
        JSONObject person = find("马丁");
        assertEquals("gr_cust", person.getString("kind"));
        assertEquals("11/" + person.getInt("id"), status("u2"));
        waitFor(() -> "已加为个人客户".equals(text(row(0), R.id.addcomplete_text)));
    }

    @Test
    public void failedUploadShowsTheBackendsMessage() throws Exception {
        card("u3", "", "鼎盛建材", 3000);
        open(1);
        upload(0, R.id.company_custmer);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("9/null", status("u3"));
        assertEquals(3, CustomerApi.customers(server).size());
    }

    @Test
    public void listKeepsAtMostHundredCards() throws Exception {
        for (int i = 0; i <= 100; i++) {
            card("c" + i, "名片" + i, "公司" + i, 10000 + i);
        }
        open(101);
        controller.pause().stop();
        waitFor(() -> {
            Cursor c = cr.query(BaseContentProvider.BUSINESSCARD_URI, new String[]{"carduuid"}, null, null, "_id");
            int n = c.getCount();
            c.moveToFirst();
            boolean oldestGone = "c1".equals(c.getString(0));
            c.close();
            return n == 100 && oldestGone;
        });
    }

    private JSONObject find(String name) {
        for (JSONObject c : CustomerApi.customers(server)) {
            if (name.equals(c.optString("name"))) return c;
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
