package com.pelsazo.zzb.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.WebViewActivity;
import com.zbar.lib.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import crmserver.CrmServer;
import crmserver.OrderApi;

import static com.pelsazo.zzb.SignedIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    private CrmServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        ctx = RuntimeEnvironment.getApplication();
        SignedIn.as(ctx, server, "zhangsan", "demo");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static double money(String s) {
        return Double.parseDouble(s.replaceAll("[^0-9.]", ""));
    }

    /** Starts the activity the parent asked a result of, as the parent's intent names it. */
    private static <T extends Activity> T child(Activity parent, Class<T> cls, ShadowActivity.IntentForResult[] req) {
        ShadowActivity.IntentForResult r = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        req[0] = r;
        return Robolectric.buildActivity(cls, r.intent).setup().get();
    }

    private static void back(Activity parent, ShadowActivity.IntentForResult req, Activity child) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(req.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits until the activity starts the screen of this class (other starts are passed over). */
    private static Intent started(Activity a, Class<?> cls) {
        Intent[] found = new Intent[1];
        until(() -> {
            for (Intent i = shadowOf(a).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(a).getNextStartedActivity()) {
                if (i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens a new order and waits for the base reply (automatic numbering). */
    private static OrderActivity open() throws Exception {
        OrderActivity a = SignedIn.<OrderActivity>fromHome(R.id.fab, R.id.popup_dingdan).get();
        until(() -> !a.findViewById(R.id.danhao).isEnabled());
        return a;
    }

    /** Picks the customer named in the search list of Order_SearchCustActivity. */
    private static void pickCustomer(OrderActivity order, String name) {
        order.findViewById(R.id.kehu).performClick();
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        Order_SearchCustActivity search = child(order, Order_SearchCustActivity.class, req);
        ListView lv = (ListView) search.findViewById(R.id.searchcust_listview);
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        int pos = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("name"))) pos = i;
        }
        lv.performItemClick(null, pos, pos);
        back(order, req[0], search);
        until(() -> text(order, R.id.kehu).equals(name));
    }

    /** In the product list, opens the product, sets quantity and discount, and confirms with the button named. */
    /** Picks the product named in AddProductActivity's list and returns its details screen. */
    private static Prod_Details_AddActivity pickProduct(AddProductActivity add, String name, ShadowActivity.IntentForResult[] req) {
        ListView lv = (ListView) add.findViewById(R.id.addproduct_lv);
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
        int pos = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object t = ((Map<?, ?>) lv.getAdapter().getItem(i)).get("title1");
            if (t != null && t.toString().trim().startsWith(name)) pos = i;
        }
        lv.performItemClick(null, pos, pos);
        return child(add, Prod_Details_AddActivity.class, req);
    }

    private static void addProduct(AddProductActivity add, String name, String num, String discount, int button) {
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        Prod_Details_AddActivity d = pickProduct(add, name, req);
        ((EditText) d.findViewById(R.id.prod_num)).setText(num);
        ((EditText) d.findViewById(R.id.prod_discount)).setText(discount);
        shadowOf(d).clickMenuItem(R.id.confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        back(add, req[0], d);
    }

    @Test
    public void newOrderWithTwoProductsIsSavedAndReadBack() throws Exception {
        OrderActivity order = open();
        pickCustomer(order, "华东机电有限公司");

        order.findViewById(R.id.mingxi_add).performClick();
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        AddProductActivity add = child(order, AddProductActivity.class, req);
        // 1200 x 2 at 90% = 2160, tax 13% = 280.80; 150 x 3 = 450, tax 58.50
        addProduct(add, "激光打印机", "2", "90", DialogInterface.BUTTON_POSITIVE);
        addProduct(add, "硒鼓", "3", "100", DialogInterface.BUTTON_NEGATIVE);
        back(order, req[0], add);

        ListView lines = (ListView) order.findViewById(R.id.mingxi_list);
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals(2949.30, money(text(order, R.id.heji)), 0.001);
        assertEquals(339.30, money(text(order, R.id.shui)), 0.001);

        shadowOf(order).clickMenuItem(R.id.save);
        Intent web = started(order, WebViewActivity.class);
        assertTrue(order.isFinishing());

        assertEquals(1, OrderApi.data(server).orders.size());
        String id = String.valueOf(OrderApi.data(server).orders.keySet().iterator().next());
        assertTrue(web.getStringExtra("imgurl").endsWith("a=contract&id=" + id));
        JSONObject back = new JSONObject(SignedIn.call(ctx, server, "/inf/sync/d.xt", "cmd=sync_d_ord_data&id=" + id));
        assertEquals("华东机电有限公司", back.getJSONObject("cust").getString("cu_name"));
        assertEquals("1002", back.getString("who"));
        JSONArray goods = back.getJSONArray("goods");
        assertEquals(2, goods.length());
        assertEquals("激光打印机", goods.getJSONObject(0).getJSONObject("prod").getString("name"));
        assertEquals(2, money(goods.getJSONObject(0).getString("amount")), 0.001);
        assertEquals(2440.80, money(goods.getJSONObject(0).getString("sum")), 0.001);
        assertEquals(3, money(goods.getJSONObject(1).getString("amount")), 0.001);
        assertEquals(508.50, money(goods.getJSONObject(1).getString("sum")), 0.001);
        assertEquals(2949.30, money(back.getString("sum")), 0.001);
        assertTrue(back.getString("number").startsWith("HT"));
    }

    @Test
    public void scannedCodeAddsItsProduct() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        OrderActivity order = open();
        order.findViewById(R.id.mingxi_sys).performClick();
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        CaptureActivity scan = child(order, CaptureActivity.class, req);
        scan.codeText.setText("6901234500035");
        scan.confirm.performClick();
        back(order, req[0], scan);

        // one product answers the code, so its detail opens at once
        AddProductActivity add = child(order, AddProductActivity.class, req);
        ShadowActivity.IntentForResult[] detail = new ShadowActivity.IntentForResult[1];
        until(() -> shadowOf(add).peekNextStartedActivityForResult() != null);
        Prod_Details_AddActivity d = child(add, Prod_Details_AddActivity.class, detail);
        assertEquals("硒鼓/TN-12/黑色[个]", text(d, R.id.prod_title));
        shadowOf(d).clickMenuItem(R.id.confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        back(add, detail[0], d);
        back(order, req[0], add);

        ListView lines = (ListView) order.findViewById(R.id.mingxi_list);
        assertEquals(1, lines.getAdapter().getCount());
        assertEquals(169.50, money(text(order, R.id.heji)), 0.001);
    }

    private String saveOrder() throws Exception {
        JSONObject o = new JSONObject().put("id", 0).put("cu_id", "2").put("subject", "货架更新").put("number", "")
                .put("who", "1002").put("type", "1").put("op_id", "102").put("con_id", "").put("name", "陈主管")
                .put("addr", "宁波市北仑区港城大道12号").put("mphone", "13800001002").put("begin_date", "2026-12-01")
                .put("end_date", "2026-12-20").put("pay_mode", "1").put("memo", "").put("cu_sub", "")
                .put("money_type", "").put("money_rate", "")
                .put("goods", new JSONArray()
                        .put(new JSONObject().put("id", "0").put("name", "4").put("un_price", "120.50").put("amount", "10")
                                .put("sum", "1361.65").put("memo", "").put("tax_rate", "13").put("tax_money", "156.65"))
                        .put(new JSONObject().put("id", "0").put("name", "5").put("un_price", "200.00").put("amount", "1")
                                .put("sum", "226.00").put("memo", "").put("tax_rate", "13").put("tax_money", "26.00")));
        JSONObject res = new JSONObject(SignedIn.call(ctx, server, "/inf/sync/u.xt",
                "cmd=sync_u_ord_save&data=" + java.net.URLEncoder.encode(o.toString(), "UTF-8")));
        return res.getString("id");
    }

    @Test
    public void editOrderChangesALineOnTheBackend() throws Exception {
        String id = saveOrder();
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
                new Intent(ctx, OrderActivity.class).putExtra("order_id", Integer.parseInt(id))).setup().get();
        until(() -> text(order, R.id.kehu).equals("远航物流股份公司"));
        assertEquals("货架更新", text(order, R.id.zhuti));
        ListView lines = (ListView) order.findViewById(R.id.mingxi_list);
        assertEquals(2, lines.getAdapter().getCount());

        lines.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        Prod_Details_EditActivity edit = child(order, Prod_Details_EditActivity.class, req);
        assertTrue(text(edit, R.id.prod_title).startsWith("复印纸"));
        ((EditText) edit.findViewById(R.id.prod_num)).setText("12");
        String shown = text(edit, R.id.prod_hj);
        shadowOf(edit).clickMenuItem(R.id.confirm);
        back(order, req[0], edit);

        shadowOf(order).clickMenuItem(R.id.save);
        started(order, WebViewActivity.class);

        assertEquals(1, OrderApi.data(server).orders.size());
        JSONObject back = new JSONObject(SignedIn.call(ctx, server, "/inf/sync/d.xt", "cmd=sync_d_ord_data&id=" + id));
        JSONArray goods = back.getJSONArray("goods");
        assertEquals(2, goods.length());
        assertEquals(12, money(goods.getJSONObject(0).getString("amount")), 0.001);
        assertEquals(money(shown), money(goods.getJSONObject(0).getString("sum")), 0.001);
        assertEquals(1, money(goods.getJSONObject(1).getString("amount")), 0.001);
    }

    @Test
    public void saveWithoutCustomerIsRefused() throws Exception {
        OrderActivity order = open();
        shadowOf(order).clickMenuItem(R.id.save);
        assertEquals("请填写客户", ShadowToast.getTextOfLatestToast());
        assertTrue(OrderApi.data(server).orders.isEmpty());
    }

    @Test
    public void saveWithoutProductsGetsTheBackendsCheck() throws Exception {
        OrderActivity order = open();
        pickCustomer(order, "青禾食品有限公司");
        shadowOf(order).clickMenuItem(R.id.save);
        until(() -> "请添加订单明细".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(OrderApi.data(server).orders.isEmpty());
        assertFalse(order.isFinishing());
        order.findViewById(R.id.kehu_del).performClick();
        shadowOf(order).clickMenuItem(R.id.save);
        assertEquals("请填写客户", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unsavedNewOrderIsKeptAsDraft() throws Exception {
        ActivityController<OrderActivity> c = SignedIn.fromHome(R.id.fab, R.id.popup_dingdan);
        OrderActivity order = c.get();
        until(() -> !order.findViewById(R.id.danhao).isEnabled());
        pickCustomer(order, "鼎盛建材集团");
        ((EditText) order.findViewById(R.id.zhuti)).setText("办公设备换新");
        order.findViewById(R.id.mingxi_add).performClick();
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        AddProductActivity add = child(order, AddProductActivity.class, req);
        addProduct(add, "硒鼓", "3", "100", DialogInterface.BUTTON_NEGATIVE);
        back(order, req[0], add);
        c.pause().stop().destroy();
        JSONObject draft = new JSONObject(ctx.getSharedPreferences("UserInfo", 0).getString("order_cache", "{}"));
        assertEquals("4", draft.getString("cu_id"));

        OrderActivity again = open();
        assertEquals("鼎盛建材集团", text(again, R.id.kehu));
        assertEquals("办公设备换新", text(again, R.id.zhuti));
        assertEquals(1, ((ListView) again.findViewById(R.id.mingxi_list)).getAdapter().getCount());
        assertEquals(508.50, money(text(again, R.id.heji)), 0.001);
    }

    @Test
    public void reopenedDraftKeepsTheCustomersOpportunitiesAndContacts() throws Exception {
        ActivityController<OrderActivity> c = SignedIn.fromHome(R.id.fab, R.id.popup_dingdan);
        OrderActivity order = c.get();
        until(() -> !order.findViewById(R.id.danhao).isEnabled());
        pickCustomer(order, "鼎盛建材集团");
        until(() -> {
            order.findViewById(R.id.opport).performClick();
            return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 1;
        });
        c.pause().stop().destroy();

        ActivityController<OrderActivity> c2 = SignedIn.fromHome(R.id.fab, R.id.popup_dingdan);
        OrderActivity again = c2.get();
        until(() -> text(again, R.id.kehu).equals("鼎盛建材集团"));
        again.findViewById(R.id.opport).performClick();
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        c2.pause().stop().destroy();
        JSONObject draft = new JSONObject(ctx.getSharedPreferences("UserInfo", 0).getString("order_cache", "{}"));
        assertEquals("办公设备换新", draft.getJSONArray("opport").getJSONObject(0).getString("name"));
        assertEquals(2, draft.getJSONArray("contact").length());
    }

    @Test
    public void productLineKeepsTheTypedDiscountAndAnEmptyQuantity() throws Exception {
        OrderActivity order = open();
        order.findViewById(R.id.mingxi_add).performClick();
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        AddProductActivity add = child(order, AddProductActivity.class, req);
        Prod_Details_AddActivity d = pickProduct(add, "硒鼓", req);
        EditText discount = (EditText) d.findViewById(R.id.prod_discount);
        discount.setText("9");
        assertEquals("9", discount.getText().toString());
        ((EditText) d.findViewById(R.id.prod_num)).setText("");
        d.findViewById(R.id.prod_num_jia).performClick();
        assertEquals("", text(d, R.id.prod_num));
    }

    @Test
    public void productsOfEveryTopLevelCategoryAreListed() throws Exception {
        OrderApi.Data d = OrderApi.data(server);
        d.classes.add(new JSONObject().put("id", 4).put("upid", 0).put("title", "办公耗材"));
        d.classes.get(2).put("upid", 4); // 耗材 moves under the new top-level category
        OrderActivity order = open();
        order.findViewById(R.id.mingxi_add).performClick();
        AddProductActivity add = child(order, AddProductActivity.class, new ShadowActivity.IntentForResult[1]);
        ListView lv = (ListView) add.findViewById(R.id.addproduct_lv);
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.append(((Map<?, ?>) lv.getAdapter().getItem(i)).get("title1")).append('\n');
        }
        assertTrue(names.toString(), names.toString().contains("激光打印机"));
        assertTrue(names.toString(), names.toString().contains("硒鼓"));
    }
}
