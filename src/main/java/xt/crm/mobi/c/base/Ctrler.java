package xt.crm.mobi.c.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pelsazo.zzb.callrecord.doCTIReceiver;
import com.pelsazo.zzb.callrecord.doCallRecord;
import com.pelsazo.zzb.kuaisuqiyong.doAddCust;
import com.pelsazo.zzb.login.doLogin;
import com.pelsazo.zzb.login.doUpClientID;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.JsonHelper;
import com.pelsazo.zzb.vcard.CardData;

import org.json.JSONObject;

/**
 * The older version's controller: one per process, holding the "UserInfo" preferences and the
 * config, and running named actions. Actions that a current do* class does go to that class.
 */
public class Ctrler {
    private static final String TAG = "Ctrler";
    private static Ctrler instance;
    private Context context;
    public SharedPreferences sp;
    public Handler mHandler;
    /** Receives the result (a JSONObject in obj) of an action that answers, such as the login. */
    public Handler handler;
    private Activity currentActivity;

    private Ctrler(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /** The controller; a null context returns the one made before. */
    public static synchronized Ctrler getInstance(Context context) {
        if (instance == null || (context != null && instance.context != context.getApplicationContext())) {
            instance = new Ctrler(context.getApplicationContext());
        }
        return instance;
    }

    public void setHandler() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /** The screen in front, set by the older version's screens as they start. */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public String getSystemProperty(String name) {
        return BaseUtils.getLocalProperty(name, context);
    }

    /**
     * Runs the named action: "action.doCTIReceiver" uploads the kind named first (sms, phone,
     * isCallRecord), "action.doCallRecord" the call recordings, "action.doAutoLogin" signs in
     * again with the saved account, "login.c.action.doUpClientID" sends the saved push client id,
     * "action.doContacts" adds a phone contact to the CRM as the customer type named (cust, gr_cust),
     * "action.doVCF" a business card (its JSON) as the customer type named.
     */
    public void doAction(String action, Object... args) {
        if ("action.doCTIReceiver".equals(action)) {
            doCTIReceiver.doCTIReceiver(context).up((String) args[0]);
        } else if ("action.doCallRecord".equals(action)) {
            doCallRecord.doCallRecord(context).up(mHandler);
        } else if ("login.c.action.doLogin".equals(action)) {
            // user, company, password hash, phone info
            doLogin.doLogin(context).login(handler, 0, (String) args[0], (String) args[1], (String) args[2], (String) args[3]);
        } else if ("action.doAutoLogin".equals(action)) {
            doLogin.doLogin(context).AutoLogin();
        } else if ("login.c.action.doUpClientID".equals(action)) {
            new doUpClientID(context).up(sp.getString("clientid", ""));
        } else if ("action.doContacts".equals(action)) {
            addContact((String) args[3], (JSONObject) args[4], (Handler) args[6]);
        } else if ("action.doVCF".equals(action)) {
            // sid, ssn, ccn (the saved ones), customer type, card JSON, reply format
            addCard((String) args[3], JsonHelper.convertToObject((String) args[4], CardData.class));
        } else {
            Log.w(TAG, "no action " + action);
        }
    }

    /** Sends the card through doAddCust; handler gets the reply as a JSONObject. */
    private void addCard(String type, CardData card) {
        new doAddCust(context).doAdd(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    handler.obtainMessage(0, new JSONObject((String) msg.obj)).sendToTarget();
                } catch (Exception e) {
                    Log.w(TAG, "no card reply: " + msg.obj);
                }
            }
        }, 0, type, card);
    }

    /**
     * Sends the contact (the phone's field names) through doAddCust; the caller's handler gets 100
     * (company customer) or 200 (personal customer) when it is added, else -1 after a toast of why.
     */
    private void addContact(final String type, JSONObject json, final Handler handle) {
        CardData card = new CardData();
        card.name = json.optString("name");
        card.mobile1 = json.optString("phone_mobile");
        card.cname = json.optString("company");
        card.email = json.optString("email_work");
        card.address = json.optString("address_work_street");
        card.website = json.optString("website");
        new doAddCust(context).doAdd(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject result;
                try {
                    result = new JSONObject((String) msg.obj);
                } catch (Exception e) {
                    result = new JSONObject();
                }
                if (result.optInt("ok") == 1) {
                    handle.sendEmptyMessage("gr_cust".equals(type) ? 200 : 100);
                } else {
                    Toast.makeText(context, result.optString("errmsg", "联系人未能添加到CRM"), Toast.LENGTH_SHORT).show();
                    handle.sendEmptyMessage(-1);
                }
            }
        }, 0, type, card);
    }
}
