/* Part of the stand-in CRM backend (see CrmServer): the shake area's endpoints. */
package crmserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * /inf/shake.xt by cmd, for the session's user (StartApi): getshakedata answers the user's SMS batches to send, tasks and schedules
 * that are neither handled nor already on the phone (the ids it sends); updateshakedata records
 * the ids the phone has handled (sent, imported or quit).
 */
public final class ShakeApi {

    /** One user's shake work. */
    public static final class Work {
        public final Map<String, JSONObject> sms = new LinkedHashMap<String, JSONObject>();
        public final Map<String, JSONObject> task = new LinkedHashMap<String, JSONObject>();
        public final Map<String, JSONObject> schedule = new LinkedHashMap<String, JSONObject>();
        /** "sms:ID", "task:ID", "schedule:ID" of the items the phone reported as handled. */
        public final Set<String> handled = new LinkedHashSet<String>();

        Work() {
            try {
                sms.put("5001", new JSONObject().put("id", "5001").put("body", "王经理您好，新品样册已寄出，请查收。")
                        .put("tels", new JSONArray().put("13912345678").put("13987654321")).put("part", "销售部")
                        .put("time", 1700000000L));
                task.put("7001", new JSONObject().put("id", "7001").put("title", "回访上海明远").put("status", "1")
                        .put("content", "确认样册收到并约见面时间").put("owner", "张三").put("who", "李四")
                        .put("cu_name", "上海明远贸易有限公司").put("cu_id", "101").put("stdate", "2024-05-10")
                        .put("sttime", "09:00").put("endate", "2024-05-10").put("entime", "10:00")
                        .put("crdate", "2024-05-08").put("link", ""));
                schedule.put("8001", new JSONObject().put("id", "8001").put("title", "拜访杭州青禾").put("type", "拜访")
                        .put("content", "演示新版系统").put("owner", "张三").put("who", "张三")
                        .put("cu_name", "杭州青禾科技").put("cu_id", "102").put("con_id", "赵磊")
                        .put("stdate", "2024-05-12").put("sttime", "14:00").put("endate", "2024-05-12")
                        .put("entime", "16:00").put("crdate", "2024-05-08").put("status", "0").put("link", ""));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Map<String, Work> all(CrmServer s) {
        return s.state("shake", java.util.concurrent.ConcurrentHashMap::new);
    }

    /** The work of a user ("user@com"). */
    public static Work work(CrmServer s, String user) {
        return all(s).computeIfAbsent(user, k -> new Work());
    }

    /** The work of the request's logged-in user, or null without a session. */
    static Work work(CrmServer s, CrmServer.Req r) {
        JSONObject u = StartApi.session(s, r);
        return u == null ? null : work(s, u.optString("user") + "@" + u.optString("com"));
    }

    /** The answer without a session: the app logs in again (NetworkController.updateSid) and retries. */
    static JSONObject noSession() throws Exception {
        return new JSONObject().put("ok", "-1").put("errmsg", StartApi.LOGIN_ERR);
    }

    static void install(CrmServer s) {
        String path = "/inf/shake.xt";
        s.cmd(path, "getshakedata", r -> {
            Work w = work(s, r);
            if (w == null) return noSession();
            JSONObject held = new JSONObject(r.param("data", "{}"));
            JSONObject out = new JSONObject().put("ok", "1").put("ret", "1");
            synchronized (w) {
                out.put("sms", fresh(w.sms, w.handled, "sms", held.optJSONArray("sms")));
                out.put("task", fresh(w.task, w.handled, "task", held.optJSONArray("task")));
                out.put("schedule", fresh(w.schedule, w.handled, "schedule", held.optJSONArray("schedule")));
            }
            return out;
        });
        s.cmd(path, "updateshakedata", r -> {
            Work w = work(s, r);
            if (w == null) return noSession();
            JSONObject ids = new JSONObject(r.param("data", "{}"));
            synchronized (w) {
                for (String kind : new String[]{"sms", "task", "schedule"}) {
                    JSONArray a = ids.optJSONArray(kind);
                    for (int i = 0; a != null && i < a.length(); i++) w.handled.add(kind + ":" + a.getString(i));
                }
            }
            return new JSONObject().put("ok", "1").put("ret", "1");
        });
    }

    private static JSONArray fresh(Map<String, JSONObject> items, Set<String> handled, String kind, JSONArray held) {
        Set<String> onPhone = new LinkedHashSet<String>();
        for (int i = 0; held != null && i < held.length(); i++) onPhone.add(held.optString(i));
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONObject> e : items.entrySet()) {
            if (!handled.contains(kind + ":" + e.getKey()) && !onPhone.contains(e.getKey())) out.put(e.getValue());
        }
        return out;
    }
}
