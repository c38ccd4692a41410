/*
 * Stand-in for the CRM backend's customers (areas: customers, business cards): /inf/sync/d.xt
 * sync_d_cu_type and sync_d_rs1 (the gz files of customer types and of note templates, fetched
 * from /system/mpinf_down.xt), /inf/sync/u.xt sync_u_qcu (a quick new customer, with its photo)
 * and the card / contact upload at URL + vcfapi with cmd = vcfcmd (type cust or gr_cust).
 *
 * The customers live in s.state("customers", ...): a List<org.json.JSONObject>, one object per
 * customer: id (the cu_id, int), com (the company code of the user who added it), name, kind
 * ("cust" company or "gr_cust" personal), type, address, website, remark, tpl_id, photo (Base64,
 * may be absent) and contacts (JSONArray of {id, name, duty, mphone, tel, email, qq}). Other areas
 * (search) read it through CustomerApi.customers(s); lock the list while iterating.
 */
package crmserver;

import com.pelsazo.zzb.util.MD;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

public final class CustomerApi {

    /** The card / contact upload: URL + vcfapi with cmd = vcfcmd, as client_config.properties names them. */
    static final String VCF_PATH = "/inf/sync/u.xt";
    static final String VCF_CMD = "sync_u_vcf";

    static final String UPLOAD_KEY = "A7E276FA";

    static final long TYPES_STAMP = 1700000100L;
    static final long TEMPLATES_STAMP = 1700000200L;

    private CustomerApi() {
    }

    public static List<JSONObject> customers(CrmServer s) {
        return s.state("customers", CustomerApi::seed);
    }

    /** The files /system/mpinf_down.xt serves, by name (filemd + ".gz"), shared with other areas. */
    static Map<String, byte[]> files(CrmServer s) {
        return s.state("mpinf_down", ConcurrentHashMap::new);
    }

    static List<JSONObject> seed() {
        List<JSONObject> l = new ArrayList<JSONObject>();
        try {
            l.add(customer(1001, "demo", "华东机电有限公司", "cust", "1")
                    .put("contacts", new JSONArray().put(contact(2001, "王建国", "13800001111", "wang@huadong.example"))));
            l.add(customer(1002, "demo", "远航物流", "cust", "2")
                    .put("contacts", new JSONArray().put(contact(2002, "李海", "13900002222", "lihai@yuanhang.example"))));
            l.add(customer(1003, "demo", "赵敏", "gr_cust", "0")
                    .put("contacts", new JSONArray().put(contact(2003, "赵敏", "13700003333", ""))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return java.util.Collections.synchronizedList(l);
    }

    static JSONObject customer(int id, String com, String name, String kind, String type) throws Exception {
        return new JSONObject().put("id", id).put("com", com).put("name", name).put("kind", kind).put("type", type)
                .put("address", "").put("website", "").put("remark", "").put("tpl_id", "");
    }

    static JSONObject contact(int id, String name, String mphone, String email) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("duty", "").put("mphone", mphone).put("tel", "")
                .put("email", email).put("qq", "");
    }

    static void install(CrmServer s) {
        customers(s);
        s.cmd("/inf/sync/d.xt", "sync_d_cu_type", r -> syncFile(s, r, "cu_type", TYPES_STAMP, types()).toString());
        s.cmd("/inf/sync/d.xt", "sync_d_rs1", r -> syncFile(s, r, "rs1", TEMPLATES_STAMP, templates()).toString());
        s.cmd("/inf/sync/u.xt", "sync_u_qcu", r -> quickCustomer(s, r).toString());
        s.cmd(VCF_PATH, VCF_CMD, r -> vcf(s, r).toString());
        s.route("/system/mpinf_down.xt", r -> {
            for (String k : r.params.keySet()) {
                byte[] f = files(s).get(k);
                if (f != null) return f;
            }
            return new byte[0];
        });
    }

    /**
     * Uploads sent with HttpUtil.httpPostBase64 (the quick customer with its photo) carry their
     * parameters (cmd, sid, ...) coded in "action" with the app's upload key: CrmServer opens them
     * into the parameters here, so the cmd routes find them.
     */
    static void openUpload(CrmServer.Req r) {
        String a = r.param("action");
        if (a == null || a.isEmpty() || r.param("cmd") != null) return;
        try {
            String plain = MD.strcode(a, UPLOAD_KEY, "DECODE");
            if (!plain.startsWith("cmd=") && !plain.contains("&cmd=")) return;
            Map<String, String> p = new LinkedHashMap<String, String>();
            CrmServer.Req.parseQuery(plain, p);
            for (Map.Entry<String, String> e : p.entrySet()) r.params.putIfAbsent(e.getKey(), e.getValue());
        } catch (RuntimeException e) {
            // not coded with the upload key: left as it is
        }
    }

    /** {filemd, new_stamp} naming the gz file, or {err} when the app's ls_stamp is already the newest. */
    static JSONObject syncFile(CrmServer s, CrmServer.Req r, String kind, long stamp, JSONObject content) throws Exception {
        JSONObject user = StartApi.session(s, r);
        if (user == null) return StartApi.loginErr();
        if ((long) Double.parseDouble(r.param("ls_stamp", "0")) >= stamp)
            return new JSONObject().put("err", "NO DATA NEED SYNC|没有数据可同步");
        String filemd = kind + "_" + user.getString("com") + "_" + stamp;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bo);
        gz.write(content.toString().getBytes(StandardCharsets.UTF_8));
        gz.close();
        files(s).put(filemd + ".gz", bo.toByteArray());
        return new JSONObject().put("filemd", filemd).put("new_stamp", stamp);
    }

    /** Customer types, keyed "0", "1", ... with name and num (the type the app sends back). */
    static JSONObject types() throws Exception {
        String[] names = {"普通客户", "重点客户", "代理商"};
        JSONObject t = new JSONObject();
        for (int i = 0; i < names.length; i++) {
            t.put("" + i, new JSONObject().put("name", names[i]).put("num", "" + (i + 1)));
        }
        return t;
    }

    /** Note templates: count, then "0".. with did and row {category, data (the option tree)}. */
    static JSONObject templates() throws Exception {
        String[][] tpl = {
                {"首次沟通要点", "客户需求", "明确,模糊,暂无", "预算", "充足,一般,紧张"},
                {"4S店首次沟通要点", "意向车型", "轿车,SUV,MPV", "购车时间", "一个月内,三个月内,未定"},
        };
        JSONObject f = new JSONObject().put("count", tpl.length);
        for (int i = 0; i < tpl.length; i++) {
            JSONArray a = new JSONArray();
            int id = 2;
            for (int g = 1; g + 1 < tpl[i].length; g += 2) {
                int gid = id++;
                a.put(new JSONObject().put("id", "" + gid).put("pId", "1").put("level", "1").put("name", tpl[i][g]));
                for (String opt : tpl[i][g + 1].split(",")) {
                    a.put(new JSONObject().put("id", "" + id++).put("pId", "" + gid).put("level", "2").put("name", opt)
                            .put("selected", "F"));
                }
            }
            f.put("" + i, new JSONObject().put("did", "" + (301 + i))
                    .put("row", new JSONObject().put("category", tpl[i][0]).put("data", a.toString())));
        }
        return f;
    }

    /** Ids of new customers and contacts, one sequence. */
    static int nextId(CrmServer s) {
        return s.state("customers.ids", () -> new AtomicInteger(5000)).incrementAndGet();
    }

    static JSONObject add(CrmServer s, JSONObject user, String name, String kind, String type, JSONObject con,
                          byte[] photo) throws Exception {
        List<JSONObject> l = customers(s);
        synchronized (l) {
            JSONObject c = customer(nextId(s), user.getString("com"), name, kind, type);
            con.put("id", nextId(s));
            c.put("contacts", new JSONArray().put(con));
            if (photo != null && photo.length > 0) c.put("photo", Base64.getEncoder().encodeToString(photo));
            l.add(c);
            return c;
        }
    }

    /** The quick new customer: stores it (and its photo, the Base64 upfile) and answers the url of its page. */
    static JSONObject quickCustomer(CrmServer s, CrmServer.Req r) throws Exception {
        JSONObject user = StartApi.session(s, r);
        if (user == null) return StartApi.loginErr();
        String name = r.param("cu_name", "").trim();
        if (name.isEmpty()) return new JSONObject().put("err", "客户名称不能为空");
        byte[] photo = null;
        String f = r.param("upfile");
        if (f != null && !f.isEmpty()) photo = Base64.getMimeDecoder().decode(f);
        for (byte[] b : r.files.values()) photo = b;
        JSONObject c = add(s, user, name, "cust", r.param("type", "0"),
                contact(0, r.param("name", ""), r.param("mphone", ""), r.param("email", "")).put("tel", r.param("tel", "")),
                photo);
        c.put("remark", r.param("cu_remark", "")).put("tpl_id", r.param("tpl_id", ""));
        return new JSONObject().put("url", "/mx/run/#!/c=view&a=customer&id=" + c.getInt("id"));
    }

    /** A card or phone contact as a company (cust) or personal (gr_cust) customer: {ok 1, cu_id} or {ok 0, errmsg}. */
    static JSONObject vcf(CrmServer s, CrmServer.Req r) throws Exception {
        JSONObject user = StartApi.session(s, r);
        if (user == null) return StartApi.loginErr();
        String kind = r.param("type", "");
        JSONObject card = new JSONObject(r.param("vcardinfo", "{}"));
        String name = card.optString("name").trim();
        String cname = card.optString("cname").trim();
        if (!kind.equals("cust") && !kind.equals("gr_cust")) return fail("未知的客户类型");
        if (name.isEmpty()) return fail("姓名不能为空");
        if (kind.equals("cust") && cname.isEmpty()) return fail("公司名称不能为空");
        String mobile = card.optString("mobile1");
        List<JSONObject> l = customers(s);
        synchronized (l) {
            for (JSONObject c : l) {
                JSONArray cons = c.optJSONArray("contacts");
                if (!c.optString("com").equals(user.getString("com")) || cons == null || cons.length() == 0) continue;
                JSONObject con = cons.getJSONObject(0);
                if (con.optString("name").equals(name) && !mobile.isEmpty() && con.optString("mphone").equals(mobile))
                    return fail("客户已存在：" + c.optString("name"));
            }
        }
        byte[] photo = null;
        for (byte[] b : r.files.values()) photo = b;
        JSONObject con = contact(0, name, mobile, card.optString("email")).put("tel", card.optString("tel1"))
                .put("duty", card.optString("duty"));
        JSONObject c = add(s, user, kind.equals("cust") ? cname : name, kind, "0", con, photo);
        c.put("address", card.optString("address")).put("website", card.optString("website"));
        return new JSONObject().put("ok", 1).put("cu_id", c.getInt("id"));
    }

    static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("ok", 0).put("errmsg", msg);
    }
}
