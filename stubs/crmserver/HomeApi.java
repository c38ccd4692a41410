/* Part of the stand-in CRM backend (see CrmServer): the home screen's search, notifications and colleague feed (area: home). */
package crmserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class HomeApi {

    static final String PATH = "/inf/sync/d.xt";
    static final long HOUR = 3600 * 1000L;

    /** One notification (the app's DataBean of ty 6 notice, 7 task or 8 approval), for one company. */
    static final class Notice {
        final String com, bt, nr, url;
        final int ty;
        final long tm;

        Notice(String com, int ty, String bt, String nr, String url, long tm) {
            this.com = com;
            this.ty = ty;
            this.bt = bt;
            this.nr = nr;
            this.url = url;
            this.tm = tm;
        }
    }

    private HomeApi() {
    }

    static void install(CrmServer s) {
        // The counters' tz_tm is the time of the newest notification.
        long newest = 0;
        for (Notice n : notices(s)) newest = Math.max(newest, n.tm);
        StartApi.data(s).tzTm = newest / 1000;
        s.cmd(PATH, "cus_con_SEARCH", r -> {
            JSONObject user = StartApi.session(s, r);
            if (user == null) return StartApi.loginErr().toString();
            return search(s, user.getString("com"), r.param("kw", "").trim()).toString();
        });
        s.cmd(PATH, "sync_d_notice", r -> {
            JSONObject user = StartApi.session(s, r);
            if (user == null) return StartApi.loginErr().toString();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            synchronized (notices(s)) {
                for (Notice n : notices(s))
                    if (n.com.equals(user.getString("com"))) rows.add(row(n.ty, "", n.bt, n.nr, n.url, n.tm, 0));
            }
            return page(rows, r).toString();
        });
        s.cmd(PATH, "sync_d_dynamic", r -> {
            JSONObject user = StartApi.session(s, r);
            if (user == null) return StartApi.loginErr().toString();
            return page(feed(s, user.getString("com"), r.param("part", "")), r).toString();
        });
    }

    /** The notifications, newest first. */
    static List<Notice> notices(CrmServer s) {
        return s.state("home.notices", HomeApi::seed);
    }

    /**
     * Adds a notification dated now and makes it the newest: the home screen's counters answer its
     * time as tz_tm, which the app compares with the time the notification list was last opened.
     */
    public static void addNotice(CrmServer s, String com, int ty, String bt, String nr, String url) {
        long now = System.currentTimeMillis();
        notices(s).add(0, new Notice(com, ty, bt, nr, url, now));
        StartApi.data(s).tzTm = now / 1000;
    }

    /**
     * Customers by name (cus), customers by a contact's phone (cti), contacts by name (con), email
     * and QQ, among the company's customers; up to 10 hits each under res (id to label), num is the total.
     */
    static JSONObject search(CrmServer s, String com, String kw) throws Exception {
        if (kw.isEmpty()) return new JSONObject().put("ok", 0).put("err", "请输入要搜索的内容");
        JSONObject cus = section(), cti = section(), con = section(), email = section(), qq = section();
        List<JSONObject> customers = CustomerApi.customers(s);
        synchronized (customers) {
            for (JSONObject c : customers) {
                if (!c.optString("com").equals(com)) continue;
                String cuId = c.optString("id"), name = c.optString("name");
                if (name.contains(kw)) hit(cus, cuId, name);
                JSONArray contacts = c.optJSONArray("contacts");
                boolean phoneHit = false;
                for (int i = 0; contacts != null && i < contacts.length(); i++) {
                    JSONObject p = contacts.getJSONObject(i);
                    String id = p.optString("id"), label = p.optString("name") + "（" + name + "）";
                    if (p.optString("name").contains(kw)) hit(con, id, label);
                    if (!p.optString("email").isEmpty() && p.optString("email").contains(kw)) hit(email, id, label + " " + p.optString("email"));
                    if (!p.optString("qq").isEmpty() && p.optString("qq").contains(kw)) hit(qq, id, label + " " + p.optString("qq"));
                    if (!phoneHit && (phone(p, "mphone", kw) || phone(p, "tel", kw))) {
                        hit(cti, cuId, name + " " + (phone(p, "mphone", kw) ? p.optString("mphone") : p.optString("tel")));
                        phoneHit = true;
                    }
                }
            }
        }
        JSONObject data = new JSONObject().put("con", con).put("cus", cus).put("cti", cti).put("email", email).put("qq", qq);
        return new JSONObject().put("ok", 1).put("data", data);
    }

    /** One colleague's entries of the company's feed, newest first. */
    static List<JSONObject> feed(CrmServer s, String com, String part) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        List<StartApi.Feed> feed = StartApi.data(s).feed;
        synchronized (feed) {
            for (StartApi.Feed f : feed) {
                if (f.com.equals(com) && f.own.equals(part)) {
                    JSONObject row = row(f.ty, f.own, f.bt, f.nr, f.url, f.tm, f.cale);
                    try {
                        row.put("xm", f.xm).put("lx", f.lx).put("je", f.je).put("bz", f.bz);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    out.add(row);
                }
            }
        }
        out.sort((a, b) -> Long.compare(Long.parseLong(b.optString("tm")), Long.parseLong(a.optString("tm"))));
        return out;
    }

    static JSONObject page(List<JSONObject> all, CrmServer.Req r) throws Exception {
        int start = Math.max(Integer.parseInt(r.param("start", "0")), 0);
        int num = Integer.parseInt(r.param("num", "20"));
        JSONArray rows = new JSONArray();
        for (int i = start; i < all.size() && i < start + num; i++) rows.put(all.get(i));
        return new JSONObject().put("ok", "1").put("data", rows).put("total", all.size());
    }

    private static boolean phone(JSONObject p, String field, String kw) {
        return !p.optString(field).isEmpty() && p.optString(field).contains(kw);
    }

    private static JSONObject section() throws Exception {
        return new JSONObject().put("num", 0).put("res", new JSONObject());
    }

    private static void hit(JSONObject section, String id, String label) throws Exception {
        int num = section.getInt("num");
        if (num < 10) section.getJSONObject("res").put(id, label);
        section.put("num", num + 1);
    }

    static JSONObject row(int ty, String own, String bt, String nr, String url, long tm, int cale) {
        try {
            return new JSONObject().put("bc", 0).put("own", own).put("bt", bt).put("nr", nr).put("xm", "").put("lx", "")
                    .put("tm", String.valueOf(tm)).put("bz", "").put("je", "").put("jc", 0).put("ty", ty).put("url", url)
                    .put("cale", cale);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static List<Notice> seed() {
        long now = System.currentTimeMillis();
        List<Notice> l = new ArrayList<Notice>();
        l.add(new Notice("demo", 6, "系统通知", "本周五下午三点召开销售例会", "/c=view&a=bulletin&id=41", now - HOUR));
        l.add(new Notice("demo", 7, "任务提醒", "回访华东机电有限公司", "/c=view&a=action&id=42", now - 5 * HOUR));
        l.add(new Notice("demo", 8, "审批", "远航物流年度供货协议待审批", "/c=view&a=approval&id=43", now - 28 * HOUR));
        l.add(new Notice("oldco", 6, "系统通知", "账号即将到期，请联系管理员续费", "/c=view&a=bulletin&id=44", now - 3 * HOUR));
        return java.util.Collections.synchronizedList(l);
    }
}
