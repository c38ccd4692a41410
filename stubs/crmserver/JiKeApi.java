/*
 * Stand-in for the CRM backend's leads (集客, area: leads): the cmds sync_d_jk_* that jike.doJiKe
 * sends, answering from the leads and shared pages held here; a lead taken as a customer joins the
 * customers that OrderApi holds.
 */
package crmserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class JiKeApi {

    /** Rows per page of the lead and shared-page lists. */
    static final int PAGE = 10;

    /** One lead: what a visitor left on a shared page. */
    public static final class Lead {
        public final int id, pageId;
        public final String com, owner, title, creatdate;
        /** The visitor's fields, in the order the page asks them: {key, val}. */
        public final JSONArray content;
        public int addCust, addAction, addOrder, useFlag = 1, cuId;

        Lead(int id, String com, String owner, int pageId, String title, String creatdate, JSONArray content) {
            this.id = id;
            this.com = com;
            this.owner = owner;
            this.pageId = pageId;
            this.title = title;
            this.creatdate = creatdate;
            this.content = content;
        }

        public boolean processed() {
            return addCust == 1 || addAction == 1 || addOrder == 1 || useFlag == 0;
        }

        String status() {
            return processed() ? "已处理" : "未处理";
        }

        /** "姓名:张三 电话:138..." for the list card. */
        String summary() throws Exception {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < content.length(); i++) {
                JSONObject c = content.getJSONObject(i);
                if (c.getString("key").isEmpty()) continue;
                b.append(b.length() > 0 ? " " : "").append(c.getString("key")).append(":").append(c.getString("val"));
            }
            return b.toString();
        }

        String field(String key) throws Exception {
            for (int i = 0; i < content.length(); i++) {
                if (content.getJSONObject(i).getString("key").equals(key)) return content.getJSONObject(i).getString("val");
            }
            return "";
        }
    }

    /** One page shared by a user to collect leads. */
    public static final class Page {
        public final int id;
        public final String com, owner, title, creatdate;
        public int read;

        Page(int id, String com, String owner, String title, String creatdate, int read) {
            this.id = id;
            this.com = com;
            this.owner = owner;
            this.title = title;
            this.creatdate = creatdate;
            this.read = read;
        }
    }

    public static final class Data {
        public final List<Lead> leads = new ArrayList<Lead>();
        public final List<Page> pages = new ArrayList<Page>();
    }

    private JiKeApi() {
    }

    public static Data data(CrmServer s) {
        return s.state("leads", JiKeApi::seed);
    }

    static Data seed() {
        try {
            Data d = new Data();
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long now = System.currentTimeMillis();
            String[][] pages = {{"1002", "新品打印机限时优惠"}, {"1003", "办公耗材年度团购"}, {"1002", "免费上门安装预约"}};
            for (int i = 0; i < pages.length; i++) {
                d.pages.add(new Page(i + 1, "demo", pages[i][0], pages[i][1], f.format(new Date(now - 86400_000L * (10 - i))),
                        120 - 30 * i));
            }
            String[] names = {"赵敏", "钱多多", "孙立", "李娜", "周杰", "吴磊", "郑爽", "冯远", "陈晨", "褚明", "卫东", "蒋欣"};
            String[] firms = {"星河软件", "蓝海贸易", "金桥电子", "鼎盛建材", "青禾食品", "远航物流"};
            for (int i = 0; i < names.length; i++) {
                Page p = d.pages.get(i % d.pages.size());
                JSONArray content = new JSONArray()
                        .put(new JSONObject().put("key", "姓名").put("val", names[i]))
                        .put(new JSONObject().put("key", "电话").put("val", "1390000" + (1000 + i)))
                        .put(new JSONObject().put("key", "公司").put("val", firms[i % firms.length]))
                        .put(new JSONObject().put("key", "").put("val", "来源:分享页"));
                // the first three came in today, the rest over the past days
                long tm = i < 3 ? now - 600_000L * (i + 1) : now - 86400_000L * (i - 1);
                Lead l = new Lead(i + 1, "demo", p.owner, p.id, p.title, f.format(new Date(tm)), content);
                if (i >= 8) l.useFlag = 0;
                d.leads.add(l);
            }
            return d;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void install(CrmServer s) {
        data(s);
        s.cmd("/inf/sync/d.xt", "sync_d_jk_tongji", r -> StartApi.withSession(s, r, data(s), JiKeApi::tongji));
        s.cmd("/inf/sync/d.xt", "sync_d_jk_sharel", r -> StartApi.withSession(s, r, data(s), JiKeApi::shareList));
        s.cmd("/inf/sync/d.xt", "sync_d_jk_collectl", r -> StartApi.withSession(s, r, data(s), JiKeApi::leadList));
        s.cmd("/inf/sync/d.xt", "sync_d_jk_collectd", r -> StartApi.withSession(s, r, data(s), JiKeApi::leadDetail));
        s.cmd("/inf/sync/d.xt", "sync_d_jk_act", r -> StartApi.withSession(s, r, data(s), JiKeApi::act));
    }

    static String pageUrl(CrmServer s, int pageId) {
        return "http://127.0.0.1:" + s.port() + "/mx/run/#!/c=view&a=jkpage&id=" + pageId;
    }

    /** 100: leads that came in today, unprocessed leads, shared pages. */
    static JSONObject tongji(CrmServer s, Data d, String com, CrmServer.Req r) throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int t = 0, open = 0, share = 0;
        for (Lead l : d.leads) {
            if (!l.com.equals(com)) continue;
            if (l.creatdate.startsWith(today)) t++;
            if (!l.processed()) open++;
        }
        for (Page p : d.pages) if (p.com.equals(com)) share++;
        return new JSONObject().put("ok", 1).put("today", String.valueOf(t)).put("status0", String.valueOf(open))
                .put("share", String.valueOf(share));
    }

    static int page(CrmServer.Req r) {
        try {
            return Math.max(1, Integer.parseInt(r.param("page", "1").trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** 102: the leads, newest first, PAGE a page; status0=1 gives the unprocessed ones only. */
    static JSONObject leadList(CrmServer s, Data d, String com, CrmServer.Req r) throws Exception {
        boolean open = "1".equals(r.param("status0"));
        List<Lead> rows = new ArrayList<Lead>();
        for (Lead l : d.leads) {
            if (l.com.equals(com) && (!open || !l.processed())) rows.add(l);
        }
        rows.sort((a, b) -> b.creatdate.compareTo(a.creatdate));
        int page = page(r);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(rows.size(), page * PAGE); i++) {
            Lead l = rows.get(i);
            list.put(new JSONObject().put("id", String.valueOf(l.id)).put("title", l.title).put("owner", l.owner)
                    .put("content", l.summary()).put("creatdate", l.creatdate).put("status", l.status()));
        }
        return new JSONObject().put("ok", 1).put("list", list).put("next_page", rows.size() > page * PAGE ? page + 1 : 0);
    }

    /** 101: the shared pages with their reads and the leads they brought (ret_num). */
    static JSONObject shareList(CrmServer s, Data d, String com, CrmServer.Req r) throws Exception {
        List<Page> rows = new ArrayList<Page>();
        for (Page p : d.pages) if (p.com.equals(com)) rows.add(p);
        rows.sort((a, b) -> b.creatdate.compareTo(a.creatdate));
        int page = page(r);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(rows.size(), page * PAGE); i++) {
            Page p = rows.get(i);
            int ret = 0;
            for (Lead l : d.leads) if (l.pageId == p.id) ret++;
            list.put(new JSONObject().put("id", String.valueOf(p.id)).put("page_id", String.valueOf(p.id))
                    .put("title", p.title).put("owner", p.owner).put("read_num", String.valueOf(p.read))
                    .put("ret_num", String.valueOf(ret)).put("creatdate", p.creatdate).put("url", pageUrl(s, p.id)));
        }
        return new JSONObject().put("ok", 1).put("list", list).put("next_page", rows.size() > page * PAGE ? page + 1 : 0);
    }

    static Lead lead(Data d, String com, String id) {
        for (Lead l : d.leads) {
            if (l.com.equals(com) && String.valueOf(l.id).equals(id == null ? "" : id.trim())) return l;
        }
        return null;
    }

    /** 103: one lead, its fields as JSON text in "content", and what has been done with it. */
    static JSONObject leadDetail(CrmServer s, Data d, String com, CrmServer.Req r) throws Exception {
        Lead l = lead(d, com, r.param("id"));
        if (l == null) return new JSONObject().put("ok", 0).put("msg", "数据不存在");
        String name = "";
        if (l.cuId > 0) {
            OrderApi.Customer c = OrderApi.data(s).customers.get(l.cuId);
            if (c != null) name = c.name;
        }
        JSONObject o = new JSONObject().put("id", String.valueOf(l.id)).put("title", l.title).put("name", name)
                .put("owner", l.owner).put("content", l.content.toString()).put("creatdate", l.creatdate)
                .put("status", l.status()).put("add_cust", l.addCust).put("add_action", l.addAction)
                .put("add_order", l.addOrder).put("use_flag", l.useFlag).put("url", pageUrl(s, l.pageId))
                .put("page_id", String.valueOf(l.pageId));
        return new JSONObject().put("ok", 1).put("data", o);
    }

    /**
     * 104: act 0 makes the lead a new customer; 1 attaches it to the customer cu_id; 2 takes it as a
     * customer (cu_id, or none when 0); 3 marks it as needing no action.
     */
    static JSONObject act(CrmServer s, Data d, String com, CrmServer.Req r) throws Exception {
        Lead l = lead(d, com, r.param("id"));
        if (l == null) return fail("数据不存在");
        String act = r.param("act", "");
        String cu = r.param("cu_id", "0").trim();
        OrderApi.Data od = OrderApi.data(s);
        OrderApi.Customer c = null;
        if (!cu.isEmpty() && !cu.equals("0")) {
            c = OrderApi.customer(od, com, cu);
            if (c == null) return fail("客户不存在");
        }
        switch (act) {
            case "0": {
                if (l.addCust == 1) return fail("已添加为客户");
                String name = l.field("公司");
                if (name.isEmpty()) name = l.field("姓名");
                synchronized (od) {
                    c = od.addCustomer(com, name, "");
                    od.addContact(c, l.field("姓名"), l.field("电话"));
                }
                l.cuId = c.id;
                l.addCust = 1;
                break;
            }
            case "1":
                if (c == null) return fail("请选择客户");
                l.cuId = c.id;
                l.addOrder = 1;
                break;
            case "2":
                if (l.addAction == 1) return fail("已处理");
                if (c != null) l.cuId = c.id;
                l.addAction = 1;
                break;
            case "3":
                if (l.useFlag == 0) return fail("已标记为无需处理");
                l.useFlag = 0;
                break;
            default:
                return fail("未知操作");
        }
        return new JSONObject().put("ok", 1).put("msg", "");
    }

    static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("ok", 0).put("msg", msg);
    }
}
