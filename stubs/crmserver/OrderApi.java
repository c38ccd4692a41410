/*
 * Stand-in for the CRM backend's orders (area: orders): the cmds sync_d_ord_* and sync_u_ord_save
 * that order.doOrder sends, answering from the customers, contacts, opportunities, products (with
 * classes and pictures), users and orders held here.
 */
package crmserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class OrderApi {

    /** At most this many rows answer a search; the app shows its hint from this count up. */
    static final int MAX_ROWS = 500;

    public static final class Customer {
        public final int id;
        public final String com, name, address;
        public final List<JSONObject> contacts = new ArrayList<JSONObject>();
        public final List<JSONObject> opports = new ArrayList<JSONObject>();

        Customer(int id, String com, String name, String address) {
            this.id = id;
            this.com = com;
            this.name = name;
            this.address = address;
        }
    }

    public static final class Product {
        public final int id, cls;
        public final String com, name, model, spec, unit, price, usd, lnum, code;
        public byte[] pic;

        Product(int id, String com, int cls, String name, String model, String spec, String unit, String price,
                String usd, String lnum, String code) {
            this.id = id;
            this.com = com;
            this.cls = cls;
            this.name = name;
            this.model = model;
            this.spec = spec;
            this.unit = unit;
            this.price = price;
            this.usd = usd;
            this.lnum = lnum;
            this.code = code;
        }

        JSONObject json() throws Exception {
            return new JSONObject().put("id", id).put("class", cls).put("name", name).put("model", model)
                    .put("spec", spec).put("unit", unit).put("price", price).put("lnum", lnum).put("code", code)
                    .put("memo", "").put("str_price", new JSONObject().put("USD", usd));
        }
    }

    /** What this area holds. Orders are kept as the JSON the app saved, lines under "goods". */
    public static final class Data {
        public final Map<String, String[][]> users = new LinkedHashMap<String, String[][]>();
        public final Map<Integer, Customer> customers = new LinkedHashMap<Integer, Customer>();
        public final List<JSONObject> classes = new ArrayList<JSONObject>();
        public final Map<Integer, Product> products = new LinkedHashMap<Integer, Product>();
        public final Map<Integer, JSONObject> orders = new LinkedHashMap<Integer, JSONObject>();
        public int nextCustomer = 1, nextContact = 1, nextOrder = 1, nextLine = 1;

        public synchronized Customer addCustomer(String com, String name, String address) {
            Customer c = new Customer(nextCustomer++, com, name, address);
            customers.put(c.id, c);
            return c;
        }

        synchronized void addContact(Customer c, String name, String mp) throws Exception {
            c.contacts.add(new JSONObject().put("id", nextContact++).put("nm", name).put("mp", mp).put("ad", c.address));
        }
    }

    private OrderApi() {
    }

    public static Data data(CrmServer s) {
        return s.state("orders", OrderApi::seed);
    }

    static Data seed() {
        try {
            Data d = new Data();
            d.users.put("demo", new String[][]{{"1001", "王建国"}, {"1002", "张三"}, {"1003", "李四"}});
            String[][] custs = {
                    {"华东机电有限公司", "上海市浦东新区张江路88号", "刘经理", "13800001001", "年度设备采购"},
                    {"远航物流股份公司", "宁波市北仑区港城大道12号", "陈主管", "13800001002", "仓储货架更新"},
                    {"青禾食品有限公司", "杭州市余杭区文一西路300号", "周总", "13800001003", "生产线包装耗材"},
                    {"鼎盛建材集团", "苏州市工业园区星湖街1号", "吴采购", "13800001004", "办公设备换新"},
            };
            for (String[] c : custs) {
                Customer cu = d.addCustomer("demo", c[0], c[1]);
                d.addContact(cu, c[2], c[3]);
                d.addContact(cu, "王助理", "0571-8800" + (1000 + cu.id));
                cu.opports.add(new JSONObject().put("id", 100 + cu.id).put("name", c[4]));
            }
            d.classes.add(new JSONObject().put("id", 1).put("upid", 0).put("title", "办公设备"));
            d.classes.add(new JSONObject().put("id", 2).put("upid", 1).put("title", "打印机"));
            d.classes.add(new JSONObject().put("id", 3).put("upid", 1).put("title", "耗材"));
            Object[][] prods = {
                    {1, 2, "激光打印机", "LJ-200", "A4", "台", "1200", "170", "35", "6901234500011", "2a6fb0"},
                    {2, 2, "彩色喷墨打印机", "CJ-50", "-", "台", "800", "115", "12", "6901234500028", "c0392b"},
                    {3, 3, "硒鼓", "TN-12", "黑色", "个", "150", "21", "240", "6901234500035", "333333"},
                    {4, 3, "复印纸", "", "A4 70g", "箱", "120.5", "17", "500", "6901234500042", "f1c40f"},
                    {5, 0, "安装服务", "", "-", "次", "200", "28", "999", "6901234500059", "27ae60"},
            };
            for (Object[] p : prods) {
                Product pr = new Product((Integer) p[0], "demo", (Integer) p[1], (String) p[2], (String) p[3],
                        (String) p[4], (String) p[5], (String) p[6], (String) p[7], (String) p[8], (String) p[9]);
                pr.pic = png(32, 32, (String) p[10]);
                d.products.put(pr.id, pr);
            }
            return d;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void install(CrmServer s) {
        data(s);
        s.cmd("/inf/sync/d.xt", "sync_d_ord_base", r -> StartApi.withSession(s, r, data(s), OrderApi::base));
        s.cmd("/inf/sync/d.xt", "sync_d_ord_prod", r -> StartApi.withSession(s, r, data(s), OrderApi::prodSetup));
        s.cmd("/inf/sync/d.xt", "sync_d_ord_searchcust", r -> StartApi.withSession(s, r, data(s), OrderApi::searchCust));
        s.cmd("/inf/sync/d.xt", "sync_d_ord_cuinfo", r -> StartApi.withSession(s, r, data(s), OrderApi::cuInfo));
        s.cmd("/inf/sync/d.xt", "sync_d_ord_searchprod", r -> StartApi.withSession(s, r, data(s), OrderApi::searchProd));
        s.cmd("/inf/sync/d.xt", "sync_d_ord_pic", r -> StartApi.withSession(s, r, data(s), OrderApi::pic));
        s.cmd("/inf/sync/d.xt", "sync_d_ord_data", r -> StartApi.withSession(s, r, data(s), OrderApi::orderData));
        s.cmd("/inf/sync/u.xt", "sync_u_ord_save", r -> StartApi.withSession(s, r, data(s), OrderApi::save));
    }

    static JSONObject err(String msg) throws Exception {
        return new JSONObject().put("ok", "0").put("err", msg);
    }

    /** 10: numbering, owners, types, pay modes, currencies and rates (the lists as JSON text). */
    static JSONObject base(CrmServer s, Data d, String com, CrmServer.Req r) throws Exception {
        JSONArray users = new JSONArray();
        for (String[] u : d.users.getOrDefault(com, new String[0][])) {
            users.put(new JSONObject().put("part", u[0]).put("name", u[1]));
        }
        JSONArray type = new JSONArray().put(kv(1, "销售合同")).put(kv(2, "服务合同")).put(kv(3, "框架协议"));
        JSONArray payMode = new JSONArray().put(kv(1, "银行转账")).put(kv(2, "现金")).put(kv(3, "承兑汇票"));
        JSONObject money = new JSONObject()
                .put("name", new JSONArray().put(new JSONObject().put("k", "RMB").put("v", "人民币"))
                        .put(new JSONObject().put("k", "USD").put("v", "美元")))
                .put("rate", new JSONArray().put(new JSONObject().put("k", "RMB").put("v", "1"))
                        .put(new JSONObject().put("k", "USD").put("v", "7.1")));
        return new JSONObject().put("contract_no", 1).put("moneymult_setup", 1).put("user", users.toString())
                .put("type", type.toString()).put("pay_mode", payMode.toString()).put("moneymult", money.toString());
    }

    static JSONObject kv(int k, String v) throws Exception {
        return new JSONObject().put("k", k).put("v", v);
    }

    /** 16: tax setting, decimal places of price and quantity, and the product class tree. */
    static JSONObject prodSetup(CrmServer s, Data d, String com, CrmServer.Req r) throws Exception {
        JSONArray cls = new JSONArray();
        for (JSONObject c : d.classes) cls.put(c);
        return new JSONObject().put("s_product_tax", "1").put("tax_rate", "13")
                .put("s_price", new JSONObject().put("pricen", 2).put("num_n", 0)).put("class", cls);
    }

    /** 17: the company's customers whose name holds the key, as {"count", "0".."n-1": {id, nm0}}. */
    static JSONObject searchCust(CrmServer s, Data d, String com, CrmServer.Req r) throws Exception {
        String key = r.param("key", "").trim();
        JSONObject res = new JSONObject();
        int n = 0;
        for (Customer c : d.customers.values()) {
            if (!c.com.equals(com) || !c.name.contains(key) || n >= MAX_ROWS) continue;
            res.put(String.valueOf(n++), new JSONObject().put("id", String.valueOf(c.id)).put("nm0", c.name));
        }
        return res.put("count", n);
    }

    /** 11: one customer's opportunities, contacts and address. */
    static JSONObject cuInfo(CrmServer s, Data d, String com, CrmServer.Req r) throws Exception {
        Customer c = customer(d, com, r.param("cu_id", ""));
        if (c == null) return err("客户不存在");
        return new JSONObject().put("opport", new JSONArray(c.opports)).put("contact", new JSONArray(c.contacts))
                .put("address", c.address);
    }

    static Customer customer(Data d, String com, String id) {
        try {
            Customer c = d.customers.get(Integer.parseInt(id.trim()));
            return c != null && c.com.equals(com) ? c : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 12: products by key: an empty key gives all; otherwise the key matches a product's bar/QR code
     * exactly, or its name, model, spec or class title.
     */
    static JSONObject searchProd(CrmServer s, Data d, String com, CrmServer.Req r) throws Exception {
        String key = r.param("key", "").trim();
        JSONObject res = new JSONObject();
        int n = 0;
        for (Product p : d.products.values()) {
            if (p.com.equals(com) && p.code.equals(key)) res.put(String.valueOf(n++), p.json());
        }
        if (n == 0) {
            for (Product p : d.products.values()) {
                if (!p.com.equals(com) || n >= MAX_ROWS) continue;
                if (key.isEmpty() || p.name.contains(key) || p.model.contains(key) || p.spec.contains(key)
                        || className(d, p.cls).contains(key)) {
                    res.put(String.valueOf(n++), p.json());
                }
            }
        }
        return res.put("count", n);
    }

    static String className(Data d, int id) throws Exception {
        for (JSONObject c : d.classes) {
            if (c.getInt("id") == id) return c.getString("title");
        }
        return "";
    }

    /** 13: a product's picture, Base64 in "pic". */
    static JSONObject pic(CrmServer s, Data d, String com, CrmServer.Req r) throws Exception {
        Product p = product(d, com, r.param("id", ""));
        if (p == null || p.pic == null) return err("没有图片");
        return new JSONObject().put("pic", Base64.getEncoder().encodeToString(p.pic));
    }

    static Product product(Data d, String com, String id) {
        try {
            Product p = d.products.get(Integer.parseInt(id.trim()));
            return p != null && p.com.equals(com) ? p : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 14: a saved order with its customer, opportunities, contacts and lines (each with its product). */
    static JSONObject orderData(CrmServer s, Data d, String com, CrmServer.Req r) throws Exception {
        JSONObject o;
        try {
            o = d.orders.get(Integer.parseInt(r.param("id", "").trim()));
        } catch (NumberFormatException e) {
            o = null;
        }
        if (o == null || !com.equals(o.optString("com"))) return err("订单不存在");
        Customer c = customer(d, com, o.getString("cu_id"));
        JSONObject res = new JSONObject(o.toString());
        res.remove("com");
        res.put("cust", new JSONObject().put("id", c.id).put("cu_name", c.name).put("address", c.address));
        res.put("opport", new JSONArray(c.opports)).put("contact", new JSONArray(c.contacts));
        JSONArray goods = new JSONArray();
        JSONArray lines = o.getJSONArray("goods");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject g = new JSONObject(lines.getJSONObject(i).toString());
            Product p = product(d, com, g.getString("name"));
            g.put("prod", p == null ? new JSONObject().put("id", g.getString("name")).put("name", "").put("lnum", "0")
                    : p.json());
            goods.put(g);
        }
        return res.put("goods", goods);
    }

    /**
     * 15: saves the order JSON the app builds ("data"): id 0 makes a new order, otherwise the order
     * is updated; lines with id 0 are added, lines with dflag 1 removed. Answers the order's id.
     */
    static JSONObject save(CrmServer s, Data d, String com, CrmServer.Req r) throws Exception {
        JSONObject in;
        try {
            in = new JSONObject(r.param("data", ""));
        } catch (Exception e) {
            return err("订单数据有误");
        }
        Customer c = customer(d, com, in.optString("cu_id"));
        if (c == null) return err("请填写客户");
        int id = in.optInt("id", 0);
        JSONObject old = d.orders.get(id);
        if (id != 0 && (old == null || !com.equals(old.optString("com")))) return err("订单不存在");
        JSONArray lines = in.optJSONArray("goods");
        JSONArray kept = new JSONArray();
        double sum = 0, tax = 0;
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject g = lines.getJSONObject(i);
            if (g.optInt("dflag", 0) == 1) continue;
            if (product(d, com, g.optString("name")) == null) return err("产品不存在");
            double amount, lineSum;
            try {
                amount = Double.parseDouble(g.getString("amount"));
                lineSum = Double.parseDouble(g.getString("sum").replace(",", ""));
                Double.parseDouble(g.getString("un_price"));
            } catch (Exception e) {
                return err("明细的数量、单价或金额有误");
            }
            if (amount <= 0) return err("明细的数量须大于0");
            JSONObject line = new JSONObject();
            line.put("id", g.optInt("id", 0) > 0 && old != null ? g.getInt("id") : d.nextLine++);
            for (String k : new String[]{"name", "un_price", "amount", "sum", "memo", "tax_rate", "tax_money"}) {
                line.put(k, g.optString(k));
            }
            line.put("sort_cd", kept.length());
            kept.put(line);
            sum += lineSum;
            try {
                tax += Double.parseDouble(g.optString("tax_money", "0").replace(",", ""));
            } catch (NumberFormatException e) {
                // no tax on this line
            }
        }
        if (kept.length() == 0) return err("请添加订单明细");
        JSONObject o = new JSONObject();
        if (id == 0) id = d.nextOrder++;
        o.put("id", id).put("com", com).put("dtname", "contract").put("cu_id", String.valueOf(c.id));
        for (String k : new String[]{"subject", "who", "op_id", "con_id", "name", "addr", "money_type", "money_rate",
                "mphone", "begin_date", "end_date", "pay_mode", "memo", "cu_sub"}) {
            o.put(k, in.optString(k));
        }
        o.put("type", in.optString("type").isEmpty() ? "1" : in.optString("type"));
        String number = in.optString("number");
        if (number.isEmpty() || "自动生成".equals(number)) {
            number = old != null ? old.getString("number")
                    : "HT" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id);
        }
        o.put("number", number);
        o.put("goods", kept);
        o.put("tax_money", String.format("%.2f", tax));
        o.put("sum", in.has("sum") ? in.getString("sum") : String.format("%.2f", sum));
        d.orders.put(id, o);
        return new JSONObject().put("ok", "1").put("id", String.valueOf(id));
    }

    /** A solid-colour PNG of w x h (rgb as "rrggbb"), the product pictures' placeholder art. */
    static byte[] png(int w, int h, String rgb) throws Exception {
        int v = Integer.parseInt(rgb, 16);
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (v >> 16);
                raw[i++] = (byte) (v >> 8);
                raw[i++] = (byte) v;
            }
        }
        Deflater def = new Deflater();
        def.setInput(raw);
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
