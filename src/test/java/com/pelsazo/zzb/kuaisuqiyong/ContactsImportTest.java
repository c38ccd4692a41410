package com.pelsazo.zzb.kuaisuqiyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.firstpage.InfoActivity;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsImportTest {

    /** The phone's contacts: two people, with phones, e-mail and address rows. */
    public static class Contacts extends ContentProvider {
        static final String[][] PEOPLE = {
                {"1", "孙丽", "13511112222", "0571-8888777", "sunli@mail.example", "杭州市西湖区文三路 1 号"},
                {"2", "周强", "13633334444", "", "", ""},
        };

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            Matcher m = Pattern.compile("= (\\d+)").matcher(selection == null ? "" : selection);
            String id = m.find() ? m.group(1) : null;
            String path = uri.getPath();
            MatrixCursor c;
            if (path.equals("/contacts")) {
                c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
                for (String[] p : PEOPLE) {
                    if (id == null || id.equals(p[0])) c.addRow(new Object[]{p[0], p[1], 1});
                }
            } else if (path.equals("/data/phones")) {
                c = new MatrixCursor(new String[]{"data1", "data2"});
                for (String[] p : PEOPLE) {
                    if (!p[0].equals(id)) continue;
                    c.addRow(new Object[]{p[2], ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
                    if (!p[3].isEmpty()) c.addRow(new Object[]{p[3], ContactsContract.CommonDataKinds.Phone.TYPE_WORK});
                }
            } else if (path.equals("/data/emails")) {
                c = new MatrixCursor(new String[]{"data1", "data2"});
                for (String[] p : PEOPLE) {
                    if (p[0].equals(id) && !p[4].isEmpty()) c.addRow(new Object[]{p[4], 1});
                }
            } else {
                c = new MatrixCursor(new String[]{"data2", "data4", "data7", "data8", "data9", "data1"});
                for (String[] p : PEOPLE) {
                    if (p[0].equals(id) && !p[5].isEmpty()) c.addRow(new Object[]{1, null, null, null, null, p[5]});
                }
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        SignedIn.as(RuntimeEnvironment.getApplication(), server, "boss", "demo");
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void twoPhoneContactsBecomeCustomers() throws Exception {
        Activity contacts = SignedIn.fromHome(R.id.activity_zzb_ksqy, R.id.ksqy_contact).get();
        ListView list = (ListView) contacts.findViewById(R.id.contacts_list);
        assertEquals(2, list.getAdapter().getCount());
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        contacts.findViewById(R.id.contacts_ok).performClick();
        Intent toAdd = shadowOf(contacts).getNextStartedActivity();
        assertEquals(2, toAdd.getIntegerArrayListExtra("contactIds").size());

        Activity add = Robolectric.buildActivity(AddCustActivity.class, toAdd).setup().get();
        assertEquals("孙丽", text(add, R.id.addcust_name));
        assertEquals("13511112222", text(add, R.id.addcust_mobile));
        assertEquals("sunli@mail.example", text(add, R.id.addcust_email));

        // A company customer needs the company's name.
        add.findViewById(R.id.addcust_addqy).performClick();
        assertEquals("请填写公司名", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.addcust_com)).setText("西湖茶业");
        add.findViewById(R.id.addcust_addqy).performClick();
        confirm("导入成功");

        // The second contact, as a personal customer.
        assertEquals("周强", text(add, R.id.addcust_name));
        add.findViewById(R.id.addcust_addgr).performClick();
        confirm("导入成功");
        assertEquals(InfoActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        JSONObject company = find("西湖茶业");
        assertNotNull(company);
        assertEquals("cust", company.getString("kind"));
        assertEquals("孙丽", company.getJSONArray("contacts").getJSONObject(0).getString("name"));
        assertEquals("0571-8888777", company.getJSONArray("contacts").getJSONObject(0).getString("tel"));
        assertEquals("杭州市西湖区文三路 1 号", company.getString("address"));
        assertEquals("gr_cust", find("周强").getString("kind"));
    }

    @Test
    public void aContactAlreadyACustomerShowsTheBackendsMessage() throws Exception {
        Intent toAdd = new Intent().putIntegerArrayListExtra("contactIds", new java.util.ArrayList<>(java.util.Arrays.asList(2, 2)));
        Activity add = Robolectric.buildActivity(AddCustActivity.class, toAdd).setup().get();
        add.findViewById(R.id.addcust_addgr).performClick();
        confirm("导入成功");
        add.findViewById(R.id.addcust_addgr).performClick();
        assertEquals("客户已存在：周强", message(confirmDialog()));
        assertEquals(4, CustomerApi.customers(server).size());
    }

    @Test
    public void theNextContactDoesNotTakeTheCompanyTyped() throws Exception {
        Intent toAdd = new Intent().putIntegerArrayListExtra("contactIds", new java.util.ArrayList<>(java.util.Arrays.asList(1, 2)));
        Activity add = Robolectric.buildActivity(AddCustActivity.class, toAdd).setup().get();
        ((EditText) add.findViewById(R.id.addcust_com)).setText("西湖茶业");
        add.findViewById(R.id.addcust_addqy).performClick();
        confirm("导入成功");
        assertEquals("周强", text(add, R.id.addcust_name));
        assertEquals("", text(add, R.id.addcust_com));
    }

    private void confirm(String message) throws Exception {
        AlertDialog d = confirmDialog();
        assertEquals(message, message(d));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog confirmDialog() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing()) return (AlertDialog) d;
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog");
    }

    private static String message(AlertDialog d) {
        return ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private JSONObject find(String name) {
        List<JSONObject> l = CustomerApi.customers(server);
        for (JSONObject c : l) {
            if (name.equals(c.optString("name"))) return c;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }
}
