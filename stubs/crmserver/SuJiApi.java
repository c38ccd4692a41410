/*
 * Stand-in for the CRM backend's quick capture (area: quick capture): /inf/sync/d.xt sync_d_mp
 * (the gz file of note templates and people, which /system/mpinf_down.xt serves) and
 * sync_d_cus_search, and /inf/sync/u.xt yd_u_mp (notes) and sync_u_mp (voice notes and photos with
 * the Base64 file), holding the notes per company.
 */
package crmserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

public final class SuJiApi {

    /** One note, voice note or photo the app uploaded (type 0, 1 or 2). */
    public static final class Note {
        public final int did;
        public final String com, owner;
        public int type;
        public String title = "", comName = "", category = "", data = "", fileName = "", tplId = "";
        public byte[] file;

        Note(int did, String com, String owner) {
            this.did = did;
            this.com = com;
            this.owner = owner;
        }
    }

    /** A note template (record_suggest): category and its tree of options as JSON text. */
    public static final class Template {
        public final int did;
        public final String com, category, data;
        public final long stamp;

        Template(int did, String com, String category, String data, long stamp) {
            this.did = did;
            this.com = com;
            this.category = category;
            this.data = data;
            this.stamp = stamp;
        }
    }

    public static final class Data {
        public final List<Note> notes = new ArrayList<Note>();
        public final List<Template> templates = new ArrayList<Template>();
        public final List<String> customers = new ArrayList<String>();
        int nextDid = 5001;

        public synchronized Note note(int did) {
            for (Note n : notes) {
                if (n.did == did) return n;
            }
            return null;
        }
    }

    private SuJiApi() {
    }

    public static Data data(CrmServer s) {
        return s.state("quick capture", SuJiApi::seed);
    }

    /** The files /system/mpinf_down.xt serves (CtiApi's route), by name (filemd + ".gz"). */
    public static Map<String, byte[]> files(CrmServer s) {
        return s.state("mpinf_down", ConcurrentHashMap::new);
    }

    static Data seed() {
        Data d = new Data();
        long stamp = 1700000000L;
        String[][] tpl = {
                {"初次拜访记录", "客户意向", "强烈,一般,暂无", "决策人", "已见到,未见到", "下一步", "发资料,约演示,报价&合同"},
                {"催款拜访", "回款情况", "已承诺,拖延,拒付", "下一步", "再次拜访,发函,上报"},
                {"老客户维护跟进", "满意度", "满意,一般,不满意", "新需求", "有,没有"},
        };
        for (int i = 0; i < tpl.length; i++) {
            d.templates.add(new Template(101 + i, "demo", tpl[i][0], tree(tpl[i]), stamp + i));
        }
        for (String c : new String[]{"华东机电", "华东电力设备", "远航物流", "青禾食品", "鼎盛建材", "星河软件"}) {
            d.customers.add(c);
        }
        return d;
    }

    /** The option tree of a template, as SuJi_RecordActivity reads it: groups under pId 1, their options under them. */
    static String tree(String[] t) {
        JSONArray a = new JSONArray();
        int id = 2;
        try {
            for (int g = 1; g + 1 < t.length; g += 2) {
                int gid = id++;
                a.put(new JSONObject().put("id", "" + gid).put("pId", "1").put("level", "1").put("name", t[g])
                        .put("open", "true").put("isParent", "true"));
                for (String opt : t[g + 1].split(",")) {
                    a.put(new JSONObject().put("id", "" + id++).put("pId", "" + gid).put("level", "2").put("name", opt)
                            .put("selected", "F"));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return a.toString();
    }

    static void install(CrmServer s) {
        data(s);
        s.cmd("/inf/sync/d.xt", "sync_d_mp", r -> syncDown(s, r).toString());
        s.cmd("/inf/sync/d.xt", "sync_d_cus_search", r -> cusSearch(s, r).toString());
        s.cmd("/inf/sync/u.xt", "yd_u_mp", r -> upload(s, r).toString());
        s.cmd("/inf/sync/u.xt", "sync_u_mp", r -> upload(s, r).toString());
    }

    /** Templates newer than ls_stamp: {filemd, new_stamp} naming the gz file, or {err} when none is newer. */
    static JSONObject syncDown(CrmServer s, CrmServer.Req r) throws Exception {
        JSONObject user = StartApi.session(s, r);
        if (user == null) return StartApi.loginErr();
        String com = user.getString("com");
        Data d = data(s);
        long ls = (long) Double.parseDouble(r.param("ls_stamp", "0"));
        long newest = ls;
        JSONObject file = new JSONObject();
        JSONObject pr = new JSONObject();
        for (StartApi.User u : StartApi.data(s).users.values()) {
            if (u.com.equals(com)) pr.put(u.part, u.username);
        }
        file.put("pr", pr).put("su", new JSONObject());
        int n = 0;
        synchronized (d) {
            for (Template t : d.templates) {
                if (!t.com.equals(com) || t.stamp <= ls) continue;
                newest = Math.max(newest, t.stamp);
                String day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t.stamp * 1000));
                file.put("" + n++, new JSONObject().put("dtname", "record_suggest").put("did", t.did).put("dflag", 0)
                        .put("row", new JSONObject().put("status", 1).put("category", t.category).put("data", t.data)
                                .put("create_date", day).put("last_modify", day).put("owner", "")));
            }
        }
        if (n == 0) return new JSONObject().put("err", "");
        file.put("count", n + 3);
        String filemd = com + "_" + user.getString("part") + "_" + newest;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bo);
        gz.write(file.toString().getBytes(StandardCharsets.UTF_8));
        gz.close();
        files(s).put(filemd + ".gz", bo.toByteArray());
        return new JSONObject().put("filemd", filemd).put("new_stamp", newest);
    }

    static JSONObject cusSearch(CrmServer s, CrmServer.Req r) throws Exception {
        if (StartApi.session(s, r) == null) return StartApi.loginErr();
        String k = r.param("k", "");
        JSONArray rows = new JSONArray();
        for (String c : data(s).customers) {
            if (c.contains(k)) rows.put(new JSONObject().put("name", c));
        }
        return new JSONObject().put("data", rows);
    }

    /**
     * Stores the uploaded note (its row, and the Base64 upfile of a voice note or photo) and answers
     * {localId: {dtname, did}}; a note that has a did already is updated.
     */
    static JSONObject upload(CrmServer s, CrmServer.Req r) throws Exception {
        JSONObject user = StartApi.session(s, r);
        if (user == null) return StartApi.loginErr();
        JSONObject up = new JSONObject(r.param("data", "{}"));
        JSONObject row = up.optJSONObject("row");
        if (row == null) row = new JSONObject();
        Data d = data(s);
        Note n;
        synchronized (d) {
            n = d.note(up.optInt("did"));
            if (n == null || !n.com.equals(user.getString("com"))) {
                n = new Note(d.nextDid++, user.getString("com"), user.getString("part"));
                d.notes.add(n);
            }
            n.type = row.optInt("type", n.type);
            n.title = row.optString("title", n.title);
            n.comName = row.optString("com_name", n.comName);
            n.category = row.optString("category", n.category);
            Object data = row.opt("data");
            n.data = data == null ? n.data : data.toString();
            n.fileName = row.optString("file_name", n.fileName);
            n.tplId = r.param("tpl_id", up.optString("tpl_id", n.tplId));
            String f = r.param("upfile");
            if (f != null && !f.isEmpty()) n.file = Base64.getMimeDecoder().decode(f);
        }
        return new JSONObject().put(up.optString("id"), new JSONObject().put("dtname", "quick_record").put("did", n.did));
    }
}
