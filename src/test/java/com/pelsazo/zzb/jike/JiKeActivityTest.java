package com.pelsazo.zzb.jike;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.doWelcome;
import com.pelsazo.zzb.order.Order_SearchCustActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import crmserver.CrmServer;
import crmserver.JiKeApi;
import crmserver.OrderApi;

import static com.pelsazo.zzb.SignedIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h2000dp")
public class JiKeActivityTest {

    private CrmServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        ctx = RuntimeEnvironment.getApplication();
        SignedIn.as(ctx, server, "zhangsan", "demo");
        // the company's people, as the home screen fetches them, name the owners of the leads
        boolean[] synced = new boolean[1];
        doWelcome.doWelcome(ctx).getUserData(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                synced[0] = true;
            }
        }, 1);
        until(() -> synced[0]);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The views with this id in the tree, in order. */
    private static List<View> views(View v, int id, List<View> into) {
        if (v.getId() == id) into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), id, into);
        }
        return into;
    }

    /** The texts of the text views with this id in the activity, in order. */
    private static List<String> texts(Activity a, int id) {
        List<String> t = new ArrayList<String>();
        for (View v : views(a.getWindow().getDecorView(), id, new ArrayList<View>())) {
            t.add(((TextView) v).getText().toString());
        }
        return t;
    }

    /** The ids of the unprocessed leads, as the backend lists them. */
    private List<String> unprocessed() throws Exception {
        JSONArray list = new JSONObject(SignedIn.call(ctx, server, "/inf/sync/d.xt",
                "cmd=sync_d_jk_collectl&page=1&status0=1")).getJSONArray("list");
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.length(); i++) ids.add(list.getJSONObject(i).getString("id"));
        return ids;
    }

    @Test
    public void countsAndListsAreShown() {
        JiKeActivity a = Robolectric.buildActivity(JiKeActivity.class).setup().get();
        until(() -> text(a, R.id.jk_today).equals("3") && !texts(a, R.id.jk_collect_title).isEmpty());
        assertEquals("8", text(a, R.id.jk_collect));
        assertEquals("3", text(a, R.id.jk_share));
        List<String> content = texts(a, R.id.jk_collect_content);
        assertTrue(content.get(0).contains("姓名:赵敏"));
        assertEquals("张三:", texts(a, R.id.jk_collect_name).get(0));
        assertEquals("未处理", texts(a, R.id.jk_collect_status).get(0));

        // a lead's card opens its detail
        List<View> titles = views(a.getWindow().getDecorView(), R.id.jk_collect_title, new ArrayList<View>());
        ((View) titles.get(0).getParent()).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(JiKe_CollectDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("id"));

        a.findViewById(R.id.jk_collect_status0).performClick();
        open = shadowOf(a).getNextStartedActivity();
        JiKe_collect_Stutas0ctivity s0 = Robolectric.buildActivity(JiKe_collect_Stutas0ctivity.class, open).setup().get();
        until(() -> texts(s0, R.id.jk_collect_title).size() == 8);
        assertFalse(texts(s0, R.id.jk_collect_status).contains("已处理"));

        a.findViewById(R.id.jk_collect_sharel).performClick();
        open = shadowOf(a).getNextStartedActivity();
        JiKe_Collect_SharelActivity sh = Robolectric.buildActivity(JiKe_Collect_SharelActivity.class, open).setup().get();
        until(() -> texts(sh, R.id.jk_sharel_title).size() == 3);
        assertTrue(texts(sh, R.id.jk_sharel_title).contains("新品打印机限时优惠"));
        assertTrue(texts(sh, R.id.jk_sharel_read).contains("浏览:120"));
    }

    private JiKe_CollectDetailActivity detail(String id) {
        JiKe_CollectDetailActivity d = Robolectric.buildActivity(JiKe_CollectDetailActivity.class,
                new Intent(ctx, JiKe_CollectDetailActivity.class).putExtra("id", id)).setup().get();
        until(() -> text(d, R.id.collect_status).length() > 0);
        return d;
    }

    private void processed(JiKe_CollectDetailActivity d, String id, int row) throws Exception {
        until(() -> "数据已处理".equals(ShadowToast.getTextOfLatestToast()));
        until(() -> text(d, R.id.collect_status).equals("已处理"));
        assertFalse(d.findViewById(row).isClickable());
        assertFalse(unprocessed().contains(id));
    }

    @Test
    public void leadDetailIsShown() {
        JiKe_CollectDetailActivity d = detail("1");
        assertEquals("姓名:赵敏\n电话:13900001000\n公司:星河软件\n", text(d, R.id.collect_content));
        assertEquals("未处理", text(d, R.id.collect_status));
        assertTrue(d.findViewById(R.id.jk_collect_detail_l_addcust).isClickable());
    }

    @Test
    public void eachActionMovesTheLeadOutOfTheUnprocessedList() throws Exception {
        assertEquals(8, unprocessed().size());

        // act 0: add as customer
        JiKe_CollectDetailActivity d = detail("1");
        d.findViewById(R.id.jk_collect_detail_l_addcust).performClick();
        processed(d, "1", R.id.jk_collect_detail_l_addcust);
        boolean added = false;
        for (OrderApi.Customer c : OrderApi.data(server).customers.values()) added |= c.name.equals("星河软件");
        assertTrue(added);

        // act 3: no action needed
        d = detail("2");
        d.findViewById(R.id.jk_collect_detail_l_userflag).performClick();
        processed(d, "2", R.id.jk_collect_detail_l_userflag);

        // act 2: as customer, without linking one
        d = detail("3");
        d.findViewById(R.id.jk_collect_detail_l_addaction).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, 1, 1);
        processed(d, "3", R.id.jk_collect_detail_l_addaction);

        // act 1: attach to a customer picked in the customer search
        d = detail("4");
        d.findViewById(R.id.jk_collect_detail_l_addorder).performClick();
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        search.findViewById(R.id.ssx_sulilistbuilder_search).performClick();
        ShadowActivity.IntentForResult req = shadowOf(d).getNextStartedActivityForResult();
        Order_SearchCustActivity pick = Robolectric.buildActivity(Order_SearchCustActivity.class, req.intent).setup().get();
        ListView lv = (ListView) pick.findViewById(R.id.searchcust_listview);
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        assertEquals("华东机电有限公司", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("name"));
        lv.performItemClick(null, 0, 0);
        shadowOf(d).receiveResult(req.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        processed(d, "4", R.id.jk_collect_detail_l_addorder);
        assertEquals(1, JiKeApi.data(server).leads.get(3).cuId);

        assertEquals(4, unprocessed().size());
        JiKeActivity a = Robolectric.buildActivity(JiKeActivity.class).setup().get();
        until(() -> texts(a, R.id.jk_collect).contains("4"));
    }

    @Test
    public void actionOnAnUnknownCustomerIsRefused() throws Exception {
        JSONObject res = new JSONObject(SignedIn.call(ctx, server, "/inf/sync/d.xt",
                "cmd=sync_d_jk_act&id=5&act=1&cu_id=999"));
        assertEquals(0, res.getInt("ok"));
        assertTrue(unprocessed().contains("5"));
    }
}
