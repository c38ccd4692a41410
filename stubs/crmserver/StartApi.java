/*
 * Stand-in for the CRM backend's login, sessions and home screen (area: start): the users it holds,
 * /inf/loginok.xt and /inf/logout.xt, the session check every area calls (session(s, r)), the web
 * auto-login page, and the home screen's data (feed pages, counters, menus, people, avatar upload).
 */
package crmserver;

import com.pelsazo.zzb.util.MD;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StartApi {

    /** The app's appkey (src/main/assets/client_config.properties): pass = MD5(appkey + MD5(lower(pass))). */
    public static final String APPKEY = "zzbcrm2017";
    /** The key HttpUtil_SSX encodes the "action" parameter with. */
    public static final String ACTION_KEY = "CIPHER_KEY_PLACEHOLDER";
    /** The key the web auto-login links are encoded with. */
    public static final String WEB_KEY = "xtcrm";
    /** The errmsg of a request whose session is unknown or expired (R.string.loginerr in the app). */
    public static final String LOGIN_ERR = "NO LOGIN未登录";
    /** The errmsg of a login with a wrong user, company or password. */
    public static final String BAD_LOGIN = "用户名、公司名或密码错误";

    /** One user the backend holds. */
    public static final class User {
        public final String user, com, comname, part, username, dep, pass, expires;
        public final int type;
        public String spic = "";

        User(String user, String com, String comname, String part, String username, String dep,
             String pass, int type, String expires) {
            this.user = user;
            this.com = com;
            this.comname = comname;
            this.part = part;
            this.username = username;
            this.dep = dep;
            this.pass = pass;
            this.type = type;
            this.expires = expires;
        }

        /** The password hash the app sends. */
        public String passHash() {
            return MD.getMD5Str(APPKEY + MD.getMD5Str(pass.toLowerCase()));
        }

        public JSONObject json() {
            JSONObject o = new JSONObject();
            try {
                o.put("user", user).put("com", com).put("comname", comname).put("part", part)
                        .put("username", username).put("dep", dep).put("type", type);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return o;
        }
    }

    /** A logged-in session. */
    public static final class Session {
        public final User user;
        public final String sid, ssn, ccn, key;

        Session(User user) {
            this.user = user;
            this.sid = UUID.randomUUID().toString().replace("-", "");
            this.ssn = Long.toHexString(System.nanoTime());
            this.ccn = user.com;
            this.key = MD.getMD5Str(sid + user.part);
        }
    }

    /** One entry of the home screen's feed (the app's DataBean). */
    public static final class Feed {
        public final String com, own, bt, nr, xm, lx, bz, je, url;
        public final int ty, cale;
        public final long tm;

        Feed(String com, String own, int ty, String bt, String nr, String xm, String lx, String je,
             String url, long tm) {
            this.com = com;
            this.own = own;
            this.ty = ty;
            this.bt = bt;
            this.nr = nr;
            this.xm = xm;
            this.lx = lx;
            this.bz = "";
            this.je = je;
            this.url = url;
            this.cale = 0;
            this.tm = tm;
        }
    }

    /** What this area holds. */
    public static final class Data {
        public final Map<String, User> users = new LinkedHashMap<String, User>();
        public final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
        public final List<Feed> feed = new ArrayList<Feed>();
        public final Map<String, Integer> customers = new LinkedHashMap<String, Integer>();
        public final Map<String, Long> targets = new LinkedHashMap<String, Long>();
        public long tzTm = System.currentTimeMillis() / 1000;

        void add(User u) {
            users.put(u.user + "@" + u.com, u);
        }

        User user(String user, String com) {
            return users.get(user + "@" + com);
        }
    }

    private StartApi() {
    }

    public static Data data(CrmServer s) {
        return s.state("start", StartApi::seed);
    }

    static Data seed() {
        Data d = new Data();
        d.add(new User("boss", "demo", "演示科技有限公司", "1001", "王建国", "总经办", "123456", 0, "2030-12-31"));
        d.add(new User("zhangsan", "demo", "演示科技有限公司", "1002", "张三", "销售一部", "zs2017", 1, "2030-12-31"));
        d.add(new User("lisi", "demo", "演示科技有限公司", "1003", "李四", "销售二部", "ls2017", 1, "2030-12-31"));
        d.add(new User("chen", "oldco", "旧时贸易", "2001", "陈默", "销售部", "123456", 0, "2019-06-30"));
        d.customers.put("demo", 128);
        d.customers.put("oldco", 12);
        d.targets.put("demo", 500000L);
        d.targets.put("oldco", 50000L);
        String[][] people = {{"1001", "王建国"}, {"1002", "张三"}, {"1003", "李四"}};
        String[] firms = {"华东机电", "远航物流", "青禾食品", "鼎盛建材", "星河软件", "蓝海贸易", "金桥电子"};
        long now = System.currentTimeMillis();
        for (int i = 0; i < 45; i++) {
            String[] p = people[i % 3];
            String firm = firms[i % firms.length];
            long tm = now - 3600_000L * 5 * i;
            switch (i % 5) {
                case 0:
                    d.feed.add(new Feed("demo", p[0], 0, p[1] + " 跟进了客户", "与" + firm + "沟通了报价方案", firm, "1390000" + (1000 + i), "",
                            "/c=view&a=customer&id=" + (100 + i), tm));
                    break;
                case 1:
                    d.feed.add(new Feed("demo", p[0], 1, p[1] + " 新建了联系人", "", "刘经理", "1380000" + (1000 + i), "",
                            "/c=view&a=contact&id=" + (200 + i), tm));
                    break;
                case 2:
                    d.feed.add(new Feed("demo", p[0], 2, p[1] + " 签订了合同", firm + "年度采购合同", "", "", String.valueOf(12000 + 500 * i) + ".00",
                            "/c=view&a=order&id=" + (300 + i), tm));
                    break;
                case 3:
                    d.feed.add(new Feed("demo", p[0], 3, p[1] + " 登记了回款", firm + "第一期回款", "", "", String.valueOf(8000 + 300 * i) + ".50",
                            "/c=view&a=payback&id=" + (400 + i), tm));
                    break;
                default:
                    d.feed.add(new Feed("demo", p[0], 0, p[1] + " 提交了日报", "今天拜访了" + firm + "，约好下周演示", "", "", "",
                            "/c=view&a=dayrep&id=" + (500 + i), tm));
                    break;
            }
        }
        return d;
    }

    static void install(CrmServer s) {
        data(s);
        s.route("/inf/loginok.xt", r -> login(s, r).toString());
        s.route("/inf/logout.xt", r -> {
            Session ss = sessionOf(s, r);
            if (ss != null) data(s).sessions.remove(ss.sid);
            return new JSONObject().put("ok", "1").toString();
        });
        s.route("/mx/autologin.xt", r -> webLogin(s, r));
        s.route("/mx/run/", r -> page(s, r, "CRM"));
        s.cmd("/inf/sync/d.xt", "sync_d_desk", r -> desk(s, r).toString());
        s.cmd("/inf/sync/d.xt", "sync_d_info", r -> info(s, r).toString());
        s.cmd("/inf/sync/d.xt", "sync_d_user", r -> users(s, r).toString());
        s.cmd("/inf/sync/d.xt", "sync_d_menu", r -> menus(s, r).toString());
        s.cmd("/inf/sync/u.xt", "sync_u_pic", r -> upPic(s, r).toString());
    }

    /**
     * The "action" parameter that HttpUtil_SSX sends holds the request's own parameters, encoded
     * with MD: they are added to the request's parameters (CrmServer calls this before it picks a
     * route, so routes keyed on "cmd" work for encoded requests too).
     */
    static void openAction(CrmServer.Req r) {
        String a = r.param("action");
        if (a == null || a.isEmpty()) return;
        String plain;
        try {
            plain = MD.decode(a, ACTION_KEY, "DECODE");
        } catch (Throwable e) {
            return;
        }
        if (plain == null || !plain.contains("=")) return;
        Map<String, String> p = new LinkedHashMap<String, String>();
        CrmServer.Req.parseQuery(plain, p);
        for (Map.Entry<String, String> e : p.entrySet()) r.params.putIfAbsent(e.getKey(), e.getValue());
    }

    /** The logged-in user of a request (sid, ssn and ccn), or null: the caller answers with LOGIN_ERR. */
    public static JSONObject session(CrmServer s, CrmServer.Req r) {
        Session ss = sessionOf(s, r);
        if (ss == null) return null;
        try {
            return ss.user.json().put("sid", ss.sid).put("key", ss.key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** An area's answer to a signed-in user's request: d is the area's data, com the user's company. */
    interface AreaHandler<D> {
        JSONObject handle(CrmServer s, D d, String com, CrmServer.Req r) throws Exception;
    }

    /** Runs h on the area's data, locked, for the request's user; without a session the login error. */
    static <D> String withSession(CrmServer s, CrmServer.Req r, D d, AreaHandler<D> h) throws Exception {
        JSONObject user = session(s, r);
        if (user == null) return loginErr().toString();
        synchronized (d) {
            return h.handle(s, d, user.getString("com"), r).toString();
        }
    }

    static Session sessionOf(CrmServer s, CrmServer.Req r) {
        String sid = r.param("sid", "");
        Session ss = data(s).sessions.get(sid);
        if (ss == null || !ss.ssn.equals(r.param("ssn", "")) || !ss.ccn.equals(r.param("ccn", ""))) return null;
        return ss;
    }

    /** Ends every session, as the real backend does when sessions time out. */
    public static void expireSessions(CrmServer s) {
        data(s).sessions.clear();
    }

    /** The answer of a request without a valid session. */
    public static JSONObject loginErr() {
        try {
            return new JSONObject().put("ok", "0").put("errmsg", LOGIN_ERR).put("err", LOGIN_ERR);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("ok", "0").put("errmsg", msg);
    }

    static JSONObject login(CrmServer s, CrmServer.Req r) throws Exception {
        Data d = data(s);
        if ("1".equals(r.param("logintype"))) {
            // WeChat sign-in: no WeChat account is bound to a user here.
            return fail("该微信未绑定账号，请用账号密码登录");
        }
        String user = r.param("user", "").trim().toLowerCase();
        String com = r.param("com", "").trim().toLowerCase();
        String pass = r.param("pass", "");
        if (user.isEmpty() || com.isEmpty() || pass.isEmpty()) return fail("请完整填写用户名、公司名、密码");
        User u = d.user(user, com);
        if (u == null || !u.passHash().equalsIgnoreCase(pass)) return fail(BAD_LOGIN);
        if (u.expires.compareTo(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())) < 0) {
            return fail("账号已于" + u.expires + "到期，请续费后登录");
        }
        Session ss = new Session(u);
        d.sessions.put(ss.sid, ss);
        StringBuilder underling = new StringBuilder();
        if (u.type == 0) {
            for (User o : d.users.values()) {
                if (o.com.equals(u.com) && o != u) underling.append(underling.length() > 0 ? "," : "").append(o.part);
            }
        }
        return new JSONObject().put("ok", "1").put("errmsg", "").put("sid", ss.sid).put("ssn", ss.ssn)
                .put("ccn", ss.ccn).put("part", u.part).put("com", u.com).put("username", u.username)
                .put("comname", u.comname).put("type", u.type).put("underling", underling.toString())
                .put("accountexpires", u.expires).put("key", ss.key).put("cti_caiji", 1).put("cti_luyin", 1);
    }

    /** Home screen: one page (start, num) of the company's feed, newest first, and its counters. */
    static JSONObject desk(CrmServer s, CrmServer.Req r) throws Exception {
        Session ss = sessionOf(s, r);
        if (ss == null) return loginErr();
        Data d = data(s);
        List<Feed> mine = new ArrayList<Feed>();
        long hk = 0, qy = 0;
        for (Feed f : d.feed) {
            if (!f.com.equals(ss.ccn)) continue;
            mine.add(f);
            if (f.ty == 3) hk += (long) Double.parseDouble(f.je);
            if (f.ty == 2) qy += (long) Double.parseDouble(f.je);
        }
        mine.sort((a, b) -> Long.compare(b.tm, a.tm));
        int start = Integer.parseInt(r.param("start", "0"));
        int num = Integer.parseInt(r.param("num", "20"));
        JSONArray rows = new JSONArray();
        for (int i = start; i < Math.min(mine.size(), start + num); i++) {
            rows.put(row(mine.get(i)));
        }
        long target = d.targets.getOrDefault(ss.ccn, 1L);
        JSONObject info = new JSONObject().put("yhk", String.valueOf(hk)).put("yhkp", (int) (hk * 100 / target))
                .put("yqy", String.valueOf(qy)).put("yqyp", (int) (qy * 100 / target))
                .put("hk", String.valueOf(hk)).put("qy", String.valueOf(qy))
                .put("kh", String.valueOf(d.customers.getOrDefault(ss.ccn, 0))).put("tz_tm", String.valueOf(d.tzTm));
        return new JSONObject().put("ok", "1").put("info", info).put("data", rows).put("total", mine.size());
    }

    static JSONObject row(Feed f) throws Exception {
        return new JSONObject().put("bc", f.ty).put("own", f.own).put("bt", f.bt).put("nr", f.nr)
                .put("xm", f.xm).put("lx", f.lx).put("tm", String.valueOf(f.tm)).put("bz", f.bz)
                .put("je", f.je).put("jc", 0).put("ty", f.ty).put("url", f.url).put("cale", f.cale);
    }

    /** What a home-screen counter is made of: payments (gathering_note), contracts or customers' entries. */
    static JSONObject info(CrmServer s, CrmServer.Req r) throws Exception {
        Session ss = sessionOf(s, r);
        if (ss == null) return loginErr();
        String type = r.param("type", "");
        JSONArray rows = new JSONArray();
        for (Feed f : data(s).feed) {
            if (!f.com.equals(ss.ccn)) continue;
            boolean in = type.equals("gathering_note") ? f.ty == 3
                    : type.equals("contract") ? f.ty == 2
                    : type.equals("customer") && f.url.contains("a=customer");
            // customers as the customer/contact card (ty 1 with bt/xm/lx) that the list fills
            if (in) rows.put(type.equals("customer") ? row(f).put("ty", 1) : row(f));
        }
        return new JSONObject().put("ok", "1").put("data", rows);
    }

    /** The people of the user's company. */
    static JSONObject users(CrmServer s, CrmServer.Req r) throws Exception {
        Session ss = sessionOf(s, r);
        if (ss == null) return loginErr();
        JSONArray rows = new JSONArray();
        for (User u : data(s).users.values()) {
            if (!u.com.equals(ss.ccn)) continue;
            rows.put(new JSONObject().put("user", u.user).put("name", u.username).put("part", u.part)
                    .put("type", u.type).put("status", 1).put("dep", u.dep).put("issuper", u.type == 0 ? 1 : 0)
                    .put("spic", u.spic).put("mt", "0"));
        }
        return new JSONObject().put("ok", "1").put("data", rows);
    }

    /** The side menu: groups and their pages (paths under URL). */
    static JSONObject menus(CrmServer s, CrmServer.Req r) throws Exception {
        if (sessionOf(s, r) == null) return loginErr();
        Object[][] groups = {
                {"工作台", new String[][]{{"工作台", ""}}},
                {"日程", new String[][]{{"我的日程", "/mx/run/#!/c=list&a=task"}, {"新建日程", "/mx/run/#!/c=add&a=task"}}},
                {"客户", new String[][]{{"客户列表", "/mx/run/#!/c=list&a=customer"}, {"新建客户", "/mx/run/#!/c=add&a=customer"}}},
                {"联系人", new String[][]{{"联系人列表", "/mx/run/#!/c=list&a=contact"}}},
                {"销售机会", new String[][]{{"机会列表", "/mx/run/#!/c=list&a=chance"}}},
                {"合同|订单", new String[][]{{"订单列表", "/mx/run/#!/c=list&a=order"}, {"回款记录", "/mx/run/#!/c=list&a=payback"}}},
                {"工具-统计", new String[][]{{"销售统计", "/mx/run/#!/c=tongji&a=index"}}},
        };
        JSONArray menu = new JSONArray();
        for (Object[] g : groups) {
            JSONArray items = new JSONArray();
            for (String[] it : (String[][]) g[1]) items.put(new JSONObject().put("title", it[0]).put("url", it[1]));
            menu.put(new JSONObject().put("title", g[0]).put("items", items));
        }
        return new JSONObject().put("ok", "1").put("menu", menu);
    }

    /** The user's new avatar (Base64 in "upfile"). */
    static JSONObject upPic(CrmServer s, CrmServer.Req r) throws Exception {
        Session ss = sessionOf(s, r);
        if (ss == null) return loginErr();
        String pic = r.param("upfile", "");
        if (pic.isEmpty()) return fail("没有图片");
        ss.user.spic = pic;
        return new JSONObject().put("ok", "1");
    }

    /** The web app's auto-login link: checks the user it names, then shows the page it asks for. */
    static String webLogin(CrmServer s, CrmServer.Req r) throws Exception {
        String a = r.param("action", "");
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (String key : new String[]{WEB_KEY, ACTION_KEY}) {
            try {
                String plain = key.equals(WEB_KEY) ? MD.strcode(a, key, "DECODE") : MD.decode(a, key, "DECODE");
                if (plain != null && plain.contains("=")) {
                    CrmServer.Req.parseQuery(plain, p);
                    if (p.containsKey("user") || p.containsKey("part")) break;
                }
            } catch (Throwable e) {
                // not this key
            }
        }
        User u = data(s).user(p.getOrDefault("user", "").toLowerCase(), p.getOrDefault("com", "").toLowerCase());
        if (u == null) {
            // BaseUtils.autoLogin names the user by company, part and the key of a session
            for (Session ss : data(s).sessions.values()) {
                if (ss.user.part.equals(p.get("part")) && ss.ccn.equals(p.get("com")) && ss.key.equals(p.get("key"))) u = ss.user;
            }
        } else if (!u.passHash().equalsIgnoreCase(p.getOrDefault("pass", ""))) {
            u = null;
        }
        if (u == null) return "<html><body><h3>" + LOGIN_ERR + "</h3></body></html>";
        return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + u.comname + " · " + u.username
                + "</h3><p>" + p.getOrDefault("url", "") + "</p></body></html>";
    }

    static String page(CrmServer s, CrmServer.Req r, String title) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body></body></html>";
    }
}
