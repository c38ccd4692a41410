/*
 * Runs the login screen, which accepts a username, company and password typed by hand, filled in
 * from an SMS, or replaced by a WeChat OAuth sign-in. Each path ends in loginService, which is
 * given the shared handler and a what code: 0 for password login and 6 for WeChat. The handler
 * runs on the thread that built it, closes the progress dialog, writes the returned session fields
 * into the "UserInfo" preferences and finishes the activity. The handler codes 4 and 5 come from
 * goLogin itself when the network test fails or a field is empty. The text watchers keep the login
 * button enabled only while all three fields are non-empty.
 */
package com.pelsazo.zzb.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.belnetia.teamin.model.LoginInit;
import com.belnetia.teamin.model.cfg;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.broadcast.SmsLoginReceiver;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.MD;
import com.pelsazo.zzb.util.PhoneInfo;
import com.pelsazo.zzb.util.WifiUtil;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

import rxaa.df.df;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These fields are static, so the watchers, the SMS listener and auth() read whichever views
     * the most recent onCreate assigned.
     */
    private static EditText username;
    private static EditText cominput;
    private static EditText pass;
    private Button login;

    private LinearLayout login_qq;
    private LinearLayout login_wx;
    private LinearLayout register;
    /**
     * Sends login requests and reports back to the handler with the what code it is given, 0 or 6.
     */
    private doLogin loginService;
    private Handler handler;
    /**
     * The "UserInfo" store that receives the server's session fields, and whose "islogin" flag
     * makes onCreate wipe it.
     */
    private SharedPreferences prefs;
    /**
     * Null until createpBar runs for the first time, which is why closepBar checks it.
     */
    ProgressDialog pBar;
    private UMShareAPI mShareAPI = null; //友盟分享组件

    SmsLoginReceiver smsLoginReceiver; // 短信登陆接收器

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mShareAPI = UMShareAPI.get(LoginActivity.this);
        // The application context is used, so the service does not keep this activity alive.
        loginService = doLogin.doLogin(getApplicationContext());
        prefs = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        username = (EditText) this.findViewById(R.id.username);
        cominput = (EditText) this.findViewById(R.id.company);

        pass = (EditText) this.findViewById(R.id.password);


        // The no-argument Handler binds to the looper of the thread running onCreate, so
        // loginService replies are handled on the UI thread and can touch views and toasts.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                // Codes 0 and 6 parse the same JSON reply, and 0 also records lastcallTime. Codes
                // 4 and 5 are sent by goLogin. Any other code does nothing.
                switch (msg.what) {
                    case 0:
                        LoginActivity.this.closepBar();
                        try {
                            JSONObject loginresult = (JSONObject) msg.obj;
                            // "ok" is compared as a string. "0" shows the server's errmsg. "1"
                            // stores the session. Any other value just leaves the dialog closed
                            // and the screen open.
                            if (loginresult.getString("ok").equals("0")) {
                                Toast.makeText(LoginActivity.this, loginresult.getString("errmsg"), Toast.LENGTH_LONG).show();
                            } else if (loginresult.getString("ok").equals("1")) {
                                // LoginInit gets the full reply before the preference writes below
                                // run.
                                LoginInit.init(loginresult, LoginActivity.this);
                                // Each key is committed separately and synchronously. A required
                                // key missing from the reply makes getString throw, which jumps to
                                // the outer catch after earlier keys are already saved and before
                                // finish runs.
                                prefs.edit().putBoolean("isnewlogin", true).commit();
                                prefs.edit().putString("sid", loginresult.getString("sid")).commit();
                                prefs.edit().putString("ssn", loginresult.getString("ssn")).commit();
                                prefs.edit().putString("ccn", loginresult.getString("ccn")).commit();
                                prefs.edit().putString("part", loginresult.getString("part")).commit();
                                prefs.edit().putString("com", loginresult.getString("com")).commit();
                                prefs.edit().putString("username", loginresult.getString("username")).commit();
                                prefs.edit().putString("comname", loginresult.getString("comname")).commit();
                                prefs.edit().putInt("type", loginresult.getInt("type")).commit();
                                prefs.edit().putString("underling", loginresult.getString("underling")).commit();
                                prefs.edit().putString("accountexpires", loginresult.getString("accountexpires")).commit();
                                prefs.edit().putString("key", loginresult.getString("key")).commit();
                                // The two cti flags and the timestamp are optional. If the reply
                                // lacks them, the error is logged and login still completes. Any
                                // write after the first missing key is skipped.
                                try {
                                    prefs.edit().putInt("cti_caiji", loginresult.getInt("cti_caiji")).commit();
                                    prefs.edit().putInt("cti_luyin", loginresult.getInt("cti_luyin")).commit();
                                    prefs.edit().putLong("lastcallTime",new Date().getTime()).commit();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Returns result code 0 together with the launching intent, then
                                // closes the screen.
                                setResult(0, getIntent());
                                LoginActivity.this.finish();
                            }
                        } catch (Exception e) {
                            // A reply that is not a JSONObject lands here, through
                            // ClassCastException or a missing "ok", and is shown raw as a toast.
                            // The nested try covers a null obj, whose toString would throw.
                            e.printStackTrace();
                            try {

                                Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }

                        break;
                    // Closes the dialog and the screen without storing anything.
                    case 1:
                        LoginActivity.this.closepBar();
                        LoginActivity.this.finish();
                        break;
                    // Sent by goLogin when WifiUtil.HttpTest does not return "ok".
                    case 4:
                        LoginActivity.this.closepBar();
                        Toast.makeText(LoginActivity.this, "网络不可用，请检查重试", Toast.LENGTH_SHORT).show();
                        break;
                    // Sent by goLogin when any of the three strings is empty.
                    case 5:
                        LoginActivity.this.closepBar();
                        Toast.makeText(LoginActivity.this, "请完整填写用户名、公司名、密码", Toast.LENGTH_SHORT).show();
                        break;
                    // The WeChat reply is handled like case 0, except that lastcallTime is not
                    // written here.
                    case 6:
                        LoginActivity.this.closepBar();
                        try {
                            JSONObject loginresult = (JSONObject) msg.obj;
                            if (loginresult.getString("ok").equals("0")) {
                                Toast.makeText(LoginActivity.this, loginresult.getString("errmsg"), Toast.LENGTH_LONG).show();
                            } else if (loginresult.getString("ok").equals("1")) {
                                LoginInit.init(loginresult, LoginActivity.this);
                                prefs.edit().putBoolean("isnewlogin", true).commit();
                                prefs.edit().putString("sid", loginresult.getString("sid")).commit();
                                prefs.edit().putString("ssn", loginresult.getString("ssn")).commit();
                                prefs.edit().putString("ccn", loginresult.getString("ccn")).commit();
                                prefs.edit().putString("part", loginresult.getString("part")).commit();
                                prefs.edit().putString("com", loginresult.getString("com")).commit();
                                prefs.edit().putString("username", loginresult.getString("username")).commit();
                                prefs.edit().putString("comname", loginresult.getString("comname")).commit();
                                prefs.edit().putInt("type", loginresult.getInt("type")).commit();
                                prefs.edit().putString("underling", loginresult.getString("underling")).commit();
                                prefs.edit().putString("accountexpires", loginresult.getString("accountexpires")).commit();
                                prefs.edit().putString("key", loginresult.getString("key")).commit();

                                try {
                                    prefs.edit().putInt("cti_caiji", loginresult.getInt("cti_caiji")).commit();
                                    prefs.edit().putInt("cti_luyin", loginresult.getInt("cti_luyin")).commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                setResult(0, getIntent());
                                LoginActivity.this.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {

                                Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }

                        break;


                }
            }
        };
        login = (Button) this.findViewById(R.id.login);
        // The button stays disabled until a watcher's auth() call sees all three fields non-empty.
        login.setEnabled(false);
        login.setOnClickListener(this);
        //微信开放登陆
        login_wx = (LinearLayout) this.findViewById(R.id.login_wx);
        login_wx.setOnClickListener(this);


        // Each of the three fields re-runs auth() after every edit, so clearing any one of them
        // disables the button again.
        pass.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
                auth();
            }
        });
        username.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
                auth();
            }
        });


        cominput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
                auth();
            }
        });


        smsLoginReceiver = new SmsLoginReceiver();
        // ACTION is the system SMS-received broadcast. Priority Integer.MAX_VALUE asks to be
        // placed first among ordered receivers for it.
        IntentFilter intentFilter = new IntentFilter(ACTION);
        intentFilter.setPriority(Integer.MAX_VALUE);
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        registerReceiver(smsLoginReceiver, intentFilter);


        // Fills all three fields from the message and logs in at once. Setting the text also fires
        // the watchers, so the button state stays in sync.
        smsLoginReceiver.setOnReceivedMessageListener(new SmsLoginReceiver.MessageListener() {

            @Override
            public void onReceived(String user, String com, String p) {
                username.setText(user);
                cominput.setText(com);
                pass.setText(p);
                goLogin(username.getText().toString(), cominput.getText().toString(), pass.getText().toString());
            }
        });


        // A stored "islogin" flag wipes every preference except the three guide flags. They are
        // read before clear() and written back afterwards, so first-run guides are not shown
        // again.
        if (prefs.getBoolean("islogin", false)) {
            boolean isfirstcome = prefs.getBoolean("isfirstcome", true);
            boolean guide_notification = prefs.getBoolean("guide_notification", true);
            boolean guide_tx = prefs.getBoolean("guide_tx", true);
            prefs.edit().clear().commit();
            prefs.edit().putBoolean("isfirstcome",isfirstcome).commit();
            prefs.edit().putBoolean("guide_notification",guide_notification).commit();
            prefs.edit().putBoolean("guide_tx",guide_tx).commit();
        }

    }

    /**
     * 首页用户登录审核
     */
    private void goLogin(String username, String cominput, String pass) {
        //重置本地密码
        cfg.getUserDat().setPsw(pass);
        // The raw password is stored through cfg before any check, so it is saved even when the
        // network test fails or a field is empty.
        cfg.saveUser();
        if (WifiUtil.HttpTest(getApplicationContext()).equals("ok")) {
            // This checks the untrimmed strings, while the request below sends trimmed, lowercased
            // values.
            if (auth(username, cominput, pass)) {
                createpBar();
                Display display = getWindowManager().getDefaultDisplay();
                // The device info string gets the screen size appended. On a 1080x1920 display it
                // ends in "&x=1080&y=1920".
                String phone = PhoneInfo.getPhoneInfo(LoginActivity.this) + "&x=" + display.getWidth() + "&y=" + display.getHeight();
                // Username and company are trimmed and lowercased, so " Alice " is sent as
                // "alice". The password is lowercased, passed through MD.getMD5Str, and the local
                // "appkey" property is prepended to the result. That combined string is passed
                // through MD.getMD5Str again.
                loginService.login(handler, 0, username.trim().toLowerCase(), cominput.trim().toLowerCase(), MD.getMD5Str(BaseUtils.getLocalProperty("appkey", getApplicationContext()) + MD.getMD5Str(pass.toLowerCase())), phone);
            } else {
                handler.sendEmptyMessage(5);
            }

        } else {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Drives only the button's enabled state. Empty fields are also caught separately by
     * auth(String, String, String) when goLogin runs.
     */
    public void auth() {
        if (username.getText().toString().length() > 0 && cominput.getText().toString().length() > 0 && pass.getText().toString().length() > 0) {
            login.setEnabled(true);
        } else {
            login.setEnabled(false);
        }

    }

    /**
     * Returns true only when all three strings have at least one character. Whitespace counts, so
     * " " passes.
     */
    public boolean auth(String username, String cominput, String pass) {
        boolean ok = false;
        if (username.length() > 0 && cominput.length() > 0 && pass.length() > 0) {
            ok = true;
        }
        return ok;
    }

    /**
     * Builds a new dialog on every call. closepBar cancels only the one most recently stored in
     * pBar.
     */
    public void createpBar() {
        pBar = new ProgressDialog(this);
        pBar.setTitle("登录");
        pBar.setMessage("正在登录，请稍候...");
        pBar.show();
    }

    public void closepBar() {
        if (pBar != null) {
            pBar.cancel();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restores saved values only into empty fields, so text typed before the activity was
        // stopped is kept. The username is read from the "user" key, and the company from the
        // "com" key that the handler writes.
        if (username.getText().toString().length() == 0) {
            username.setText(prefs.getString("user", ""));
        }
        if (cominput.getText().toString().length() == 0) {
            cominput.setText(prefs.getString("com", ""));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(smsLoginReceiver);
    }

    @Override
    public void onClick(View view) {
        // The QQ and register views get no click listener in onCreate, so of the three ids only
        // login and login_wx reach this switch through onCreate's wiring.
        switch (view.getId()) {
            case R.id.login:
                goLogin(username.getText().toString(), cominput.getText().toString(), pass.getText().toString());
                break;
            case R.id.login_wx:

                on_weixin();

                break;

            case R.id.register:
                Uri uri = Uri.parse("http://www.crm-vendor.example/webkit/free.html");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
                break;
            default:
                break;
        }

    }


    /**
     * Runs WeChat OAuth. On success it sends the returned ids and token to loginService with code
     * 6, so the reply reaches the handler's case 6.
     */
    private void on_weixin() {
        // cfg.loadStart is paired with cfg.loadStop in every callback: complete, error and cancel.
        cfg.loadStart();
        mShareAPI.doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                cfg.loadStop();
                LoginActivity.this.createpBar();
                try {
                    String phone = PhoneInfo.getPhoneInfo(LoginActivity.this.getApplicationContext());
                    // This builds "logintype=1&uid=…&lid=…&token=…", followed by the device info
                    // and "&pt=1", with unionid, openid and access_token URL-encoded as UTF-8. If
                    // any key is missing, map.get returns null and toString throws. The exception
                    // is caught and logged, and no request is sent.
                    String params = "logintype=1&uid=" + URLEncoder.encode(map.get("unionid").toString(), "UTF-8") + "&lid=" + URLEncoder.encode(map.get("openid").toString(), "UTF-8") + "&token=" + URLEncoder.encode(map.get("access_token").toString(), "UTF-8") + phone + "&pt=1";
                    loginService.wxLogin(handler, 6, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                cfg.loadStop();
                // The error is passed to df.msg. The progress dialog is not created on this path,
                // so there is nothing to close.
                df.msg("登录失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                cfg.loadStop();

            }
        });
    }

    private void on_qq() {
        // Starts QQ OAuth with empty callbacks, so a result has no effect on login.
        mShareAPI.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sharing API needs the activity result forwarded, or the OAuth callbacks in on_weixin
        // never fire after the auth screen returns.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Used only to build the filter for smsLoginReceiver in onCreate.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * 重写back键，实现后台运行，不再销毁activity
     **/
    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background, so the activity is neither finished nor
        // destroyed and the receiver stays registered.
        moveTaskToBack(true);
    }

}
