/*
 * Stand-in for the CRM backend's daily/weekly/monthly reports (area: reports): /inf2/mxdayrep.xt
 * with each key the app sends (getnum, getstatus, gettemplate, savedayrep, gettext, getdayrep,
 * upreadstatus, upaudiofile), holding the reports per user and day.
 */
package crmserver;

import com.pelsazo.zzb.util.MD;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DayrepApi {

    /** The key ListenDayrep.httpPostBase64 encodes its "action" parameter with. */
    static final String UPLOAD_KEY = "A7E276FA";
    static final String SUBMITTED = "日报已提交，无法操作";

    /** One report: item day, week or month, of the user part for the day (or the week's or month's first day). */
    public static final class Report {
        public final int id;
        public final String com, part, username, item, time;
        public String zj = "", jh = "";
        public boolean submitted;
        public byte[] audio;
        /** Who has read it (parts), and the audio replies to it (reader part to the mp3). */
        public final Set<String> readBy = new HashSet<String>();
        public final Map<String, byte[]> replies = new LinkedHashMap<String, byte[]>();
        public boolean repliesSeen = true;

        Report(int id, String com, String part, String username, String item, String time) {
            this.id = id;
            this.com = com;
            this.part = part;
            this.username = username;
            this.item = item;
            this.time = time;
        }
    }

    public static final class Data {
        public final List<Report> reports = new ArrayList<Report>();
        int nextId = 1;

        public synchronized Report find(String com, String part, String item, String time) {
            for (Report r : reports) {
                if (r.com.equals(com) && r.part.equals(part) && r.item.equals(item) && r.time.equals(time)) return r;
            }
            return null;
        }

        public synchronized Report byId(int id) {
            for (Report r : reports) {
                if (r.id == id) return r;
            }
            return null;
        }

        synchronized Report add(String com, String part, String username, String item, String time) {
            Report r = new Report(nextId++, com, part, username, item, time);
            reports.add(r);
            return r;
        }
    }

    private DayrepApi() {
    }

    public static Data data(CrmServer s) {
        return s.state("reports", DayrepApi::seed);
    }

    static Data seed() {
        Data d = new Data();
        String today = day(0), yesterday = day(-1);
        Report r = d.add("demo", "1002", "张三", "day", yesterday);
        r.zj = "<p>上午拜访华东机电，确认了二期需求。</p><p>下午整理远航物流的报价。</p>";
        r.jh = "<p>明天把报价发给远航物流。</p>";
        r.submitted = true;
        r = d.add("demo", "1003", "李四", "day", today);
        r.zj = "<p>今天电话回访了三个老客户，青禾食品有追加订单意向。</p>";
        r.submitted = true;
        r = d.add("demo", "1003", "李四", "week", weekStart());
        r.zj = "<p>本周新增客户两家，回款八万元。</p>";
        r.submitted = true;
        r = d.add("demo", "1001", "王建国", "day", yesterday);
        r.zj = "<p>审核了销售一部的季度计划。</p>";
        r.submitted = true;
        r.replies.put("1002", new byte[0]);
        r.repliesSeen = false;
        return d;
    }

    static void install(CrmServer s) {
        data(s);
        s.route("/inf2/mxdayrep.xt", r -> handle(s, r).toString());
    }

    static JSONObject handle(CrmServer s, CrmServer.Req r) throws Exception {
        openUpload(r);
        JSONObject user = StartApi.session(s, r);
        if (user == null) {
            return new JSONObject().put("ret", 0).put("errmsg", StartApi.LOGIN_ERR).put("ok", -1).put("err", StartApi.LOGIN_ERR);
        }
        Data d = data(s);
        String com = user.getString("com"), part = user.getString("part");
        String key = r.param("key", "");
        switch (key) {
            case "getnum":
                return getnum(s, d, com, part);
            case "getstatus": {
                Report rep = d.find(com, part, "day", r.param("time", day(0)));
                if (rep != null && rep.submitted) return fail(SUBMITTED);
                return new JSONObject().put("ret", 1).put("msg", "").put("zj", rep == null ? "" : rep.zj)
                        .put("jh", rep == null ? "" : rep.jh).put("wtime", "").put("zjchk", "").put("jhchk", "");
            }
            case "gettemplate": {
                JSONArray tpl = new JSONArray();
                tpl.put(new JSONObject().put("title", "工作日报").put("tpl", "<p>今日完成：</p><p>遇到问题：</p><p>明日计划：</p>"));
                tpl.put(new JSONObject().put("title", "拜访日报").put("tpl", "<p>拜访客户：</p><p>沟通结果：</p><p>下一步：</p>"));
                return new JSONObject().put("ret", 1).put("data", tpl);
            }
            case "savedayrep": {
                String time = r.param("time", day(0));
                synchronized (d) {
                    Report rep = d.find(com, part, "day", time);
                    if (rep != null && rep.submitted) return fail(SUBMITTED);
                    if (rep == null) rep = d.add(com, part, user.optString("username"), "day", time);
                    rep.zj = r.param("zj", "");
                    rep.audio = upfile(r);
                    rep.submitted = true;
                }
                return new JSONObject().put("ret", 1)
                        .put("gourl", "/mx/run/#!/c=report&a=view&type=myself&item=day&time=" + time + "&app=zzb");
            }
            case "gettext": {
                JSONObject t = new JSONObject().put("ver", 1)
                        .put("welcome1", "您好，").put("welcome2", "听日报时可以随时语音回复。").put("welcome3", "下面为您播放日报。")
                        .put("no", "未检测到声音，现在继续播放日报。").put("uo", "已接收到您的回复。")
                        .put("uoo", "下面继续播放日报。").put("uoerr", "无法连接网络，请您稍后手动上传。");
                return new JSONObject().put("ret", 1).put("data", t.toString());
            }
            case "getdayrep": {
                int id = Integer.parseInt(r.param("id", "0"));
                JSONArray rows = new JSONArray();
                for (Report rep : unread(s, d, com, part, null)) {
                    if (id == 0 || rep.id == id) rows.put(listen(rep));
                }
                if (id != 0 && rows.length() == 0 && d.byId(id) != null) rows.put(listen(d.byId(id)));
                return new JSONObject().put("ret", 1).put("data", rows.toString());
            }
            case "upreadstatus": {
                Report rep = d.byId(Integer.parseInt(r.param("id", "0")));
                if (rep == null) return fail("日报不存在");
                synchronized (d) {
                    rep.readBy.add(part);
                }
                return new JSONObject().put("ret", 1);
            }
            case "upaudiofile": {
                Report rep = d.byId(Integer.parseInt(r.param("id", "0")));
                byte[] audio = upfile(r);
                if (rep == null) return fail("日报不存在");
                if (audio == null) return fail("没有收到录音文件");
                synchronized (d) {
                    rep.replies.put(part, audio);
                    rep.repliesSeen = false;
                }
                return new JSONObject().put("ret", 1);
            }
            default:
                return fail("未知操作 " + key);
        }
    }

    /** Counts for the hub: X0 own reports with replies not yet seen, X1 underlings' reports not yet read. */
    static JSONObject getnum(CrmServer s, Data d, String com, String part) throws Exception {
        JSONObject o = new JSONObject().put("ret", 1);
        StringBuilder where = new StringBuilder();
        for (String p : underlings(s, com, part)) where.append(where.length() > 0 ? "," : "").append(p);
        o.put("where", where.toString());
        for (String item : new String[]{"day", "week", "month"}) {
            int mine = 0;
            synchronized (d) {
                for (Report rep : d.reports) {
                    if (rep.com.equals(com) && rep.part.equals(part) && rep.item.equals(item) && !rep.repliesSeen) mine++;
                }
            }
            o.put(item + "0", mine).put(item + "1", unread(s, d, com, part, item).size());
        }
        return o;
    }

    static List<Report> unread(CrmServer s, Data d, String com, String part, String item) {
        Set<String> under = underlings(s, com, part);
        List<Report> out = new ArrayList<Report>();
        synchronized (d) {
            for (Report rep : d.reports) {
                if (rep.com.equals(com) && under.contains(rep.part) && rep.submitted && !rep.readBy.contains(part)
                        && (item == null || rep.item.equals(item))) out.add(rep);
            }
        }
        return out;
    }

    /** The parts whose reports a user reads: everyone else of the company for a manager (type 0). */
    static Set<String> underlings(CrmServer s, String com, String part) {
        Set<String> out = new HashSet<String>();
        StartApi.User me = null;
        for (StartApi.User u : StartApi.data(s).users.values()) {
            if (u.com.equals(com) && u.part.equals(part)) me = u;
        }
        if (me == null || me.type != 0) return out;
        for (StartApi.User u : StartApi.data(s).users.values()) {
            if (u.com.equals(com) && u != me) out.add(u.part);
        }
        return out;
    }

    /** A report as ListenDayrep reads it: its content is {"c0": text, ...} without the HTML. */
    static JSONObject listen(Report rep) throws Exception {
        String kind = rep.item.equals("day") ? "日报" : rep.item.equals("week") ? "周报" : "月报";
        JSONObject content = new JSONObject();
        int i = 0;
        for (String part : new String[]{rep.zj, rep.jh}) {
            String text = part.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            if (text.length() > 0) content.put("c" + i++, text);
        }
        return new JSONObject().put("id", rep.id).put("type", rep.item)
                .put("title", rep.username + " " + rep.time + " " + kind + "。").put("content", content.toString());
    }

    static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("ret", 0).put("errmsg", msg);
    }

    static byte[] upfile(CrmServer.Req r) {
        String f = r.param("upfile");
        if (f == null || f.isEmpty()) return r.files.isEmpty() ? null : r.files.values().iterator().next();
        return Base64.getMimeDecoder().decode(f);
    }

    /** An upload's parameters come in "action", encoded with UPLOAD_KEY. */
    static void openUpload(CrmServer.Req r) {
        String a = r.param("action");
        if (a == null || a.isEmpty() || r.param("key") != null) return;
        try {
            String plain = MD.strcode(a, UPLOAD_KEY, "DECODE");
            if (plain != null && plain.contains("=")) {
                Map<String, String> p = new LinkedHashMap<String, String>();
                CrmServer.Req.parseQuery(plain, p);
                for (Map.Entry<String, String> e : p.entrySet()) r.params.putIfAbsent(e.getKey(), e.getValue());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    static String weekStart() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
