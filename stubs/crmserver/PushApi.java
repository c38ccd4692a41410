/* Part of the stand-in CRM backend (see CrmServer): the push client ids that the phones upload. */
package crmserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushApi {

    private PushApi() {
    }

    /** Each user's ("com/user") push client id. */
    public static Map<String, String> clientIds(CrmServer s) {
        return s.state("push.clientids", ConcurrentHashMap::new);
    }

    static void install(CrmServer s) {
        s.route("/inf/upclientid.xt", r -> {
            JSONObject user = StartApi.session(s, r);
            if (user == null) return StartApi.loginErr().toString();
            clientIds(s).put(user.optString("com") + "/" + user.optString("user"), r.param("clientid", ""));
            return new JSONObject().put("ok", "1").toString();
        });
    }
}
