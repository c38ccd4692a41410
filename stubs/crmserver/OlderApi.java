/*
 * Stand-in for the CRM backend (area: older version): the older main screen's web page titles
 * (sync_d_title) and the pages that show a close button (sync_d_title_c).
 */
package crmserver;

import org.json.JSONArray;
import org.json.JSONObject;

class OlderApi {
    static void install(CrmServer s) {
        s.cmd("/inf/sync/d.xt", "sync_d_title", r -> {
            if (StartApi.session(s, r) == null) return StartApi.loginErr().toString();
            String[][] titles = {{"#!/c=home&a=index", "工作台"}, {"#!/c=list&a=task", "日程"},
                    {"#!/c=list&a=customer", "客户"}, {"#!/c=list&a=contact", "联系人"},
                    {"#!/c=list&a=chance", "销售机会"}, {"#!/c=list&a=order", "合同|订单"},
                    {"#!/c=tongji&a=index", "统计"}};
            JSONArray data = new JSONArray();
            for (String[] t : titles) data.put(new JSONObject().put("url", t[0]).put("title", t[1]));
            return new JSONObject().put("ok", "1").put("data", data).toString();
        });
        s.cmd("/inf/sync/d.xt", "sync_d_title_c", r -> {
            if (StartApi.session(s, r) == null) return StartApi.loginErr().toString();
            JSONArray data = new JSONArray().put(new JSONObject().put("url", "#!/c=list&a=customer").put("flag", 1));
            return new JSONObject().put("ok", "1").put("data", data).toString();
        });
    }
}
