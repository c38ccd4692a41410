/*
 * Runs the app's main screen: a navigation drawer whose choices load pages into a single
 * WebViewFragment, and an action-bar menu that opens voice, scanning, card and other activities
 * and sends their results back into the web view. On creation it sends users who are not logged in
 * to a welcome screen, reads a deep link or notification URL into mUrl, and registers a receiver
 * that reloads the page when the network connects. mUrl is a one-shot pending URL: onNewIntent or
 * onNavigationDrawerItemSelected loads it once a fragment exists, then sets it back to null.
 * Reloads go through autoLogin, which packs the saved user, company, password and an optional
 * target route into an encoded query under the "mx" base. The fragment calls back into the
 * activity for titles, file-chooser results and handler messages 3 to 5.
 */
package com.pelsazo.zzb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.slavesdk.MessageManager;
import com.pelsazo.zzb.shake.ShakeActivity;
import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.callrecord.CallRecordFileActivity;
import com.pelsazo.ssx.activity.SSXActivity;
import com.pelsazo.zzb.buildcustomer.BuildCustomerActivity;
import com.pelsazo.zzb.login.LoginActivity;
import com.pelsazo.zzb.rzybao.SayDayrepActivity;
import com.pelsazo.zzb.activity.VoiceDictationActivity;
import com.pelsazo.zzb.activity.VoiceSynthesizerSetActivity;
import com.pelsazo.zzb.activity.WelcomeActivity;
import com.pelsazo.zzb.util.GetPinYin;
import com.pelsazo.zzb.util.ListenDayrep;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.GuideActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.o.util.WifiUtil;
import com.pelsazo.zzb.vcard.BusinessCardActivity;
import com.pelsazo.zzb.vcard.Choose;
import xt.crm.mobi.vcard.c.activity.ShowResultActivity;

public class DrawerMenuActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
	public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
	private static final String TAG = "DrawerMenuActivity";
	/**
	 * Static, so every instance shares it. The first Back press on the home route sets it, and a
	 * runnable posted for 2000 ms clears it. A second press inside that window exits.
	 */
	private static boolean mDoubleBackToExitPressedOnce;

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;
	private String mUpdateTitle;
	/**
	 * Pending URL from a deep link or notification. It is set by initPassedUrl and set back to
	 * null once it has been loaded.
	 */
	String mUrl = null;

	private NetworkReceiver mReceiver;
	/**
	 * NetworkReceiver sets this when the network connects while the fragment is not visible.
	 * onStart then refreshes and clears it.
	 */
	private boolean mRefresh = false;

	/**
	 * Listens for both connectivity and Wi-Fi state broadcasts. It runs once at the end of
	 * onCreate and is paired with unregisterReceiver in onDestroy.
	 */
	private void registerReceiver() {
		mReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter(CONNECTIVITY_CHANGE);
		filter.addAction(WIFI_STATE_CHANGED);
		registerReceiver(mReceiver, filter);
	}

	/**
	 * The null check lets onDestroy run even if registration never happened.
	 */
	private void unregisterReceiver() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * WebViewFragment implements this and passes itself to its chrome and view clients, so page
	 * events reach the fragment through these methods.
	 */
	public interface DrawerMenuCallback {
		public void loadUrl(String url);

		public void onTitleChange(String mIntialTitle);

		public void onConnectFail(int errorCode, String description, String failingUrl);

		public void onStartLoad();

		public void openFileChooser(ValueCallback<Uri> uploadMsg);
	}

	private MenuItem mActionMenu;
	private Drawable mMenuIconUp;
	private Drawable mMenuIconDown;

	private SharedPreferences sp;
	private WebViewFragment mWebViewFrg;
	private int dayrepID;
	private Handler mHandler;
	/**
	 * Holds the page's upload callback between openFileChooser and the FILE_SELECTED result. It is
	 * set to null after one answer.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * The value 4 sits apart from the codes 101 to 107 that onActivityResult handles in its
	 * else-if chain.
	 */
	public final static int FILE_SELECTED = 4; // 本地文件上传

	/**
	 * getUrl and autoLogin both pass these two values to MD.strcode, so both build their query in
	 * the same format.
	 */
	public final static String key = "STRCODE_KEY_PLACEHOLDER"; // MD.strcode 密钥
	public final static String action = "ENCODE"; // MD.strcode 加密模式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_drawer_menu);

		// 初始化ctrler
		ctrler = Ctrler.getInstance(this);
		ctrler.setCurrentActivity(this);
		// 软键盘弹出时调整布局
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// finish() does not leave onCreate, so the drawer set-up, receiver registration and the
		// rest below still run for this instance.
		if (sp.getBoolean("islogin", false) == false) {
			Intent i = new Intent();
			i.setClass(DrawerMenuActivity.this, WelcomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		}
		// Runs before the drawer is set up, so mUrl is already filled when the first drawer choice
		// creates the fragment.
		initPassedUrl(getIntent());

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		new WebTitleSyncTask().execute(this);
		new WebTitleCFlagSyncTask().execute(this);
		// 个推
		MessageManager.getInstance().initialize(getApplicationContext());
		// 工作汇报语音设置事件处理
		mHandler = new Handler() {
			// WebViewFragment.loadUrl sends these codes through handleMessage(int) when it sees
			// dayrep: URLs. Code 3 plays the report whose id was stored just before by
			// setDayReportId, 4 opens voice synthesis settings, and 5 uses the no-id ListenDayrep
			// form. The handler is built here on the main thread, so these run on the UI thread.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3:// 工作汇报语音合成
					new ListenDayrep(DrawerMenuActivity.this, dayrepID);
					break;
				case 4:// 语音合成设置
					Intent intent = new Intent(DrawerMenuActivity.this,
							VoiceSynthesizerSetActivity.class);
					startActivity(intent);
					break;
				case 5:// 获取录音实例
					new ListenDayrep(DrawerMenuActivity.this);
					break;
				}
				super.handleMessage(msg);
			}
		};

		// 广播检查版本更新
		Intent intent = new Intent("com.pelsazo.zzb.upapk.z.broadcast.VersionCheckReceiver");
		sendBroadcast(intent);
		// 开启短信监听
		if(sp.getInt("cti_caiji", 0)==1){
			Intent i = new Intent("com.pelsazo.zzb.broadcast.startSmsObserver");
			sendBroadcast(i);
		}
		// The two overflow icons are swapped by the menu visibility listener set in initActionbar.
		mMenuIconDown = getResources().getDrawable(R.drawable.muneright);
		mMenuIconUp = getResources().getDrawable(R.drawable.munerightop);
		
		registerReceiver();
		initActionbar();
	}

	@SuppressLint("NewApi")
	private void initActionbar() {
		ActionBar bar = getSupportActionBar();
		bar.setLogo(R.drawable.logo);

		bar.addOnMenuVisibilityListener(new ActionBar.OnMenuVisibilityListener() {

			@Override
			public void onMenuVisibilityChanged(boolean isVisible) {
				// mActionMenu is set in onCreateOptionsMenu only when the drawer is closed. This
				// listener uses whichever item was last stored there.
				if (isVisible)
					mActionMenu.setIcon(mMenuIconUp);
				else
					mActionMenu.setIcon(mMenuIconDown);
			}
		});
	}

	/**
	 * For an activity that is already running, a URL in the new intent loads at once if the
	 * fragment exists. Otherwise it stays pending in mUrl until the next drawer choice.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initPassedUrl(intent);
		if (mWebViewFrg != null && mUrl != null) {
			mWebViewFrg.loadUrl(mUrl);
			mUrl = null;
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}

	private void initPassedUrl(Intent intent) {
		Bundle b = intent.getExtras();
		final Intent intent2 = intent;
		if (isStartFromWeb(intent2)) {
			try {
				// getUrl returns null for hosts it does not know, which clears any earlier pending
				// URL.
				mUrl = getUrl(intent2.getData());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String imgurl = b != null ? b.getString("imgurl") : null;
		Log.d(TAG, " **** imgurl " + imgurl);
		if (b != null && imgurl != null && imgurl.length() > 0) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification 1 is cancelled for any non-empty imgurl, even one that isAppUrl then
			// rejects.
			manager.cancel(1);
			if (isAppUrl(imgurl)) {
				mUrl = imgurl;
			}
		}
	}

	private boolean isAppUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		String host = uri.getHost();
		if (host == null) {
			return false;
		}
		String[] bases = { BaseUtils.getLocalProperty("URL", this), BaseUtils.getLocalProperty("mx", this) };
		for (String base : bases) {
			if (base != null && host.equalsIgnoreCase(Uri.parse(base).getHost())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is cleared even when no refresh happens, so a stale request cannot fire on a
		// later start.
		if (mRefresh && mWebViewFrg != null) {
			refresh();
		}
		mRefresh = false;
	}
	

	/**
	 * Request codes 101 to 107 share one else-if chain. FILE_SELECTED is checked on its own
	 * afterwards. wv is null when there is no fragment or its view has been destroyed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		WebView wv = null;
		if (mWebViewFrg != null)
			wv = mWebViewFrg.getWebView();

		// 识别名片结果
		if (requestCode == 101 && intent != null) {
			// The "" + prefix turns a missing extra into the text "null", which is why the check
			// compares against "null" and not against a null value.
			String vcf = "" + intent.getStringExtra("result_vcf");
			if (vcf.length() > 0 && !vcf.equals("null")) {
				intent.setClass(DrawerMenuActivity.this,
						ShowResultActivity.class);
				startActivityForResult(intent, 103);
			}
		}// 从相册获取图片识别
		else if (requestCode == 102 && intent != null) {
			Uri uri = intent.getData();
			String pathstr = Uri.parse(uri.toString()).toString();
			String imgPath = "";
			// file: URIs are used as they are. content: URIs are resolved through column 1 of the
			// query result. Any other scheme leaves imgPath empty.
			if (pathstr.startsWith("file:")) {
				imgPath = pathstr;
			} else if (pathstr.startsWith("content:")) {
				Cursor cursor = getContentResolver().query(uri, null, null,
						null, null);
				cursor.moveToFirst();
				imgPath = "file://" + cursor.getString(1); // 图片文件路径
				cursor.close();
			}
			Choose.RecognizeImage(this, imgPath);
		}
		// 提交新建名片结果，跳转至客户页面
		else if (requestCode == 103 && intent != null) {
			String cu_id = "" + intent.getStringExtra("cu_id");
			// The value "cxsm" marks a failed save. The dialog shows the error extra and offers to
			// photograph the card again.
			if (cu_id.equals("cxsm")) {
				showDialogerr(this,
						"" + intent.getStringExtra("err"));
			} else {
				if (wv != null) {
					wv.loadUrl(BaseUtils.getLocalProperty("URL", this)
							+ "/mx/run/#!/c=view&a=customer&id=" + cu_id);
				}
			}
		}// 二维码扫描结果
		else if (requestCode == 104 && intent != null) {
			String qrCode = "" + intent.getStringExtra("qrCode");
			if (wv != null) {
				// Only codes that start with the short-link prefix are accepted. The prefix plus
				// "/?" is removed, and the rest is passed as the code parameter.
				if (qrCode.startsWith("http://qr-short.example")) {
					wv.loadUrl(BaseUtils.getLocalProperty("URL", this)
							+ "/mx/qr.xt?code="
							+ qrCode.replace("http://qr-short.example/?", ""));
				} else {
					Toast.makeText(this, "不是有效的二维码", Toast.LENGTH_LONG).show();
				}
			}

		}// 转至二维码识别开启界面
		else if (requestCode == 105) {
			Intent i = new Intent(DrawerMenuActivity.this, CaptureActivity.class);// 转至扫码界面
			startActivityForResult(i, 104);
		}// 转至语音查客户结果页面
		else if (requestCode == 106) {
			// The try block absorbs a null intent, so str stays empty and the error branch runs.
			String str = "";
			try {
				str = intent.getStringExtra("result");
			} catch (Exception e) {// 无数据需要捕获
				e.printStackTrace();
			}
			if (str.length() > 0) {
				queryCustomer(str);
			} else {
				try {
					Toast.makeText(this,
							"" + intent.getStringExtra("err"),
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {// 无数据需要捕获
					e.printStackTrace();
				}
			}
		}// 工作汇报
		else if (requestCode == 107) {
			String str = "";
			try {
				str = intent.getStringExtra("imgurl");
			} catch (Exception e) {// 无数据需要捕获
				e.printStackTrace();
			}
			// imgurl holds a path that is added to the "URL" base. It is loaded through the
			// fragment's loadUrl, so the network check and scheme dispatch still apply.
			if (str.length() > 0) {
				String url = BaseUtils.getLocalProperty("URL", DrawerMenuActivity.this) + str;
				if (wv != null) {
					mWebViewFrg.loadUrl(url);
				}
			}
		}
		// The page callback gets null on cancel or when no data came back, so the page still
		// receives an answer. The field is then cleared.
		if (requestCode == FILE_SELECTED) {// 选择本地文件回调
			if (null == mUploadMessage)
				return;
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 查询客户
	 */
	public void queryCustomer(String str) {
		// Removes full-width Chinese punctuation from dictated text. GetPinYin then gives the
		// initials that are sent as the customer list's extend filter.
		str = str.replace("。", "").replace("，", "").replace("？", "")
				.replace("！", "").replace("、", "").replace("；", "")
				.replace("：", "").trim();
		String pyzt = GetPinYin.getPinYinZiTou(str);// 取声母
		WebView wv = null;
		if (mWebViewFrg != null)
			wv = mWebViewFrg.getWebView();
		if (wv != null) {
			Toast.makeText(this, "查询条件：" + pyzt, Toast.LENGTH_LONG).show();
			wv.loadUrl(BaseUtils.getLocalProperty("URL", this)
					+ "/mx/run/#!/c=list&a=customer&extend=" + pyzt);
		}
	}

	/**
	 * 显示错误提示弹框，可选择重新拍名片
	 * 
	 * @param context
	 * @param err
	 */
	public void showDialogerr(Activity context, String err) {
		// The positive button builds a new Choose to take another card photo. The negative button
		// only closes the dialog.
		View view = LayoutInflater.from(context).inflate(
				R.layout.showresult_dialog_err, null);
		TextView tv = (TextView) view.findViewById(R.id.showresulterr);
		tv.setText(err);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
				.setTitle("提示").setView(view)
				.setPositiveButton("拍名片", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Choose(DrawerMenuActivity.this);
					}
				})
				.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}

	private String getUrl(Uri data) throws UnsupportedEncodingException {
		String url = null;
		String id = data.getLastPathSegment();
		String host = data.getHost();
		Log.d("TAG", "id : " + id + " type : " + host);
		String newstr = "user=" + URLEncoder.encode(sp.getString("user", ""));
		newstr += "&com=" + URLEncoder.encode(sp.getString("com", ""));
		newstr += "&pass=" + URLEncoder.encode(sp.getString("pass", ""));
		String turl = null;
		if (id != null && host != null) {
			// 日程
			if (host.equals("task") || host.equals("calendar")) {
				turl = "#!/c=view&a=action&id=" + id;
			} else if (host.equals("customer")) { // 客户
				turl = "#!/c=view&a=customer&id=" + id;
			}
			if (turl != null) {
				turl = newstr + "&url=" + URLEncoder.encode(turl);
				// Newlines are removed from the MD.strcode output before the whole string is
				// URL-encoded into the query.
				url = BaseUtils.getLocalProperty("mx", this)
						+ URLEncoder.encode(MD.strcode(turl, key, action).replace("\n", ""));
			}
		}
		return url;
	}

	private boolean isStartFromWeb(final Intent intent) {
		return intent != null && intent.getData() != null
				&& intent.getData().toString().startsWith("belnetia://");
	}

	/**
	 * The first choice creates the fragment, starting at the pending mUrl if one exists and at the
	 * drawer URL otherwise, and commits it into the container. Later choices reuse the same
	 * fragment and load the new URL with its title.
	 */
	@Override
	public void onNavigationDrawerItemSelected(String title, String url) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (mWebViewFrg == null) {
			mWebViewFrg = WebViewFragment.newInstance(title, mUrl != null ? mUrl : url);
			mUrl = null;

			fragmentManager.beginTransaction()
					.replace(R.id.container, mWebViewFrg).commit();
		} else {
			mWebViewFrg.loadUrl(url, title);
		}

		// After the first branch mUrl is already null, so this runs only for a reused fragment.
		// The pending URL then goes straight to the WebView, after the drawer URL, without the
		// fragment's network check.
		if (mUrl != null) {
			mWebViewFrg.getWebView().loadUrl(mUrl);
			mUrl = null;
		}

	}

	/**
	 * The fragment calls this from onAttach and from loadUrl(url, title).
	 */
	public void onSectionAttached(String title) {
		mTitle = title;
		restoreActionBar();
	}

	/**
	 * A page title stored here takes priority over the drawer title in restoreActionBar. Passing
	 * null falls back to mTitle.
	 */
	public void updateTitle(String title) {
		mUpdateTitle = title;
		if (title != null) {
			getSupportActionBar().setTitle(title);
		} else {
			getSupportActionBar().setTitle(mTitle);
		}

	}

	/**
	 * The drawer section title in mTitle shows only while mUpdateTitle is null.
	 */
	public synchronized void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(true);
			if (mUpdateTitle != null) {
				actionBar.setTitle(mUpdateTitle);
			} else {
				actionBar.setTitle(mTitle);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The first item of drawer_menu is kept as mActionMenu so the visibility listener can swap
		// its icon.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.drawer_menu, menu);
			mActionMenu = menu.getItem(0);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// Voice report uses request code 107, dictation uses 106, and QR scanning uses 104
		// directly or 105 through the guide. The other items start their activity without waiting
		// for a result.
		switch (id) {
		case R.id.action_settings_sayrep: // 语音汇报
			Intent intent = new Intent(this, SayDayrepActivity.class);
			startActivityForResult(intent, 107);

			break;
		case R.id.action_settings_listenrep: // 语音听报
			new ListenDayrep(this);
			break;
		case R.id.action_settings_sayandlookup: // 语音查客户
			// 调用语音听写
			Intent i = new Intent();
			i.setClass(this, VoiceDictationActivity.class);
			startActivityForResult(i, 106);
			break;
		case R.id.action_settings_fastcreate: // 快速新建
			Intent intfk = new Intent();
			intfk.setClass(this, BuildCustomerActivity.class);
			startActivity(intfk);
			break;
		case R.id.action_settings_ssx: // SSX
			Intent intent2 = new Intent();
			intent2.setClass(this, SSXActivity.class);
			startActivity(intent2);
			break;
		case R.id.action_settings_businesscard:
			Intent intentPhoto = new Intent();
			intentPhoto.setClass(this, BusinessCardActivity.class);
			startActivity(intentPhoto);
			break;
		case R.id.action_settings_qrcode: // 二维码扫描
			// Once isqrCode is true, the guide page is skipped and the scanner opens directly.
			if (sp.getBoolean("isqrCode", false)) {// 判斷是否需要每次開啓二維碼時顯示二維碼指導頁面
				Intent i1 = new Intent(DrawerMenuActivity.this, CaptureActivity.class);// 轉至掃碼界面
				startActivityForResult(i1, 104);
			} else {
				Intent i1 = new Intent(DrawerMenuActivity.this, GuideActivity.class);
				startActivityForResult(i1, 105);
			}
			break;
		case R.id.action_settings_shake: // 摇一摇
			Intent i2 = new Intent();
			i2.setClass(this, ShakeActivity.class);
			startActivity(i2);
			break;
		case R.id.action_settings_smsbox:// 信息盒子
			Intent in = new Intent();
			in.setClass(this, CallRecordFileActivity.class);
			startActivity(in);
			break;
		case R.id.action_settings_customermenu:// 客户和生意专用菜单
			Intent i3 = new Intent();
			i3.setClass(this, UserDefinedMenuActivity.class);
			startActivity(i3);
			break;
		case R.id.action_settings_unregister:
			logout();
			break;
		}

		// Items handled above still reach the superclass, which then returns its own result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * 显示网页内容的Fragment
	 */
	public static class WebViewFragment extends Fragment implements
			DrawerMenuCallback, View.OnClickListener {
		/**
		 * The arguments carry the drawer title and the start URL. onAttach sends the title to the
		 * activity, and initWebView loads the URL.
		 */
		private static final String ARG_SECTION_TITLE = "section_title";
		private static final String ARG_SECTION_URL = "section_url";
		/**
		 * mIsWebViewAvailable is true from initWebView until onDestroyView. getWebView returns
		 * null outside that window, even though mWebView is destroyed only in onDestroy.
		 */
		private BaseWebView mWebView;
		private boolean mIsWebViewAvailable;
		/**
		 * Set in onAttach. onCreateView and loadUrl rely on it, so they need the fragment to be
		 * attached.
		 */
		DrawerMenuActivity mActivity;
		/**
		 * The URL most recently passed to loadUrl(String). The retry dialog reloads it, and
		 * onBackPressed compares against it.
		 */
		String mUrl;
		private ProgressBar mProgress;
		private View mGuide;
		private View mNetworkFailInfo;
		private TextView mFainMsg;
		private Button mFainRetry;

		/**
		 * Returns a new instance of this fragment for the given title and url.
		 */
		public static WebViewFragment newInstance(String title, String url) {
			WebViewFragment fragment = new WebViewFragment();
			Bundle args = new Bundle();
			args.putString(ARG_SECTION_TITLE, title);
			args.putString(ARG_SECTION_URL, url);
			fragment.setArguments(args);
			return fragment;
		}

		public WebViewFragment() {
		}

		/**
		 * mGuide is assigned in onCreateView, so this depends on the view having been created.
		 */
		public void onDrawerOpened() {
			if (mGuide.getVisibility() == View.VISIBLE) {
				mGuide.setVisibility(View.GONE);
			}
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_drawer_menu,
					container, false);
			mProgress = (ProgressBar) rootView
					.findViewById(R.id.web_progressbar);
			mGuide = rootView.findViewById(R.id.slide_menu_remind);
			mNetworkFailInfo = rootView.findViewById(R.id.connect_fail_view);
			mFainMsg = (TextView) rootView.findViewById(R.id.network_fail_info);
			mFainRetry = (Button) rootView.findViewById(R.id.network_retry);
			mFainRetry.setOnClickListener(this);
			SharedPreferences sp = mActivity.getSharedPreferences("UserInfo",
					Context.MODE_PRIVATE);
			// new_guide defaults to true and is written false at once, so the hint shows once.
			// Because logout clears UserInfo, it shows again after the next login.
			boolean guide = sp.getBoolean("new_guide", true);
			if (guide) {
				mGuide.setVisibility(View.VISIBLE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("new_guide", false);
				edit.commit();
			}
			initWebView(rootView);

			return rootView;
		}

		/**
		 * If the view is rebuilt, the old WebView is destroyed first. The URL comes from the
		 * arguments, not from the last loaded page, so a rebuilt view starts again from the start
		 * URL. The database path is an app-private "database" directory.
		 */
		private void initWebView(View rootView) {
			if(mWebView != null) {
				mWebView.destroy();
			}
			mWebView = (BaseWebView) rootView.findViewById(R.id.zzb_webview);
			mWebView.requestFocusFromTouch();
			mWebView.setWebChromeClient(new BaseWebChromeClient(mProgress,
					this));
			mWebView.setWebViewClient(new BaseWebViewClient(mProgress, this,
					mActivity));
			mUrl = getArguments().getString(ARG_SECTION_URL);

			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setDomStorageEnabled(true);
			String dbPath = mWebView.getContext().getDir("database", 0)
					.getPath();
			mWebView.getSettings().setDatabasePath(dbPath);
			mIsWebViewAvailable = true;
			loadUrl(mUrl);
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((DrawerMenuActivity) activity).onSectionAttached(getArguments()
					.getString(ARG_SECTION_TITLE));
			mActivity = (DrawerMenuActivity) activity;
		}

		/**
		 * Pauses the WebView together with the fragment.
		 */
		public void onPause() {
			super.onPause();
			mWebView.onPause();
		}

		/**
		 * The WebView resumes before the fragment's own resume.
		 */
		public void onResume() {
			mWebView.onResume();
			super.onResume();
		}

		@Override
		public void onDestroyView() {
			// Only marks the view as gone, so getWebView returns null. Destroying the WebView
			// happens in onDestroy.
			mIsWebViewAvailable = false;
			super.onDestroyView();

		}

		@Override
		public void onDestroy() {
			if (mWebView != null) {
				mWebView.destroy();
				mWebView = null;
			}
			super.onDestroy();
		}

		/**
		 * Loads first, then updates the action-bar title to match.
		 */
		public void loadUrl(String url, String title) {
			loadUrl(url);
			mActivity.onSectionAttached(title);
		}

		@Override
		public void loadUrl(String url) {
			mUrl = url;
			// 检测联网情况
			if (WifiUtil.HttpTest(getActivity()).equals("ok")) {
				String localurl = BaseUtils.getLocalProperty("URL",
						this.mActivity);
				/**
				 * 如果以mailto,geo,tel,sms开头的，调用其它的方法.
				 */
				if (url.startsWith("mailto:") || url.startsWith("geo:")
						|| url.startsWith("tel:") || url.startsWith("sms:")) {
					// 用ACTION_VIEW启动URL
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("dayrep:")) {
					try {
						// For example, the payload {"key":"getdayrep","id":7} has two fields, so
						// it stores id 7 and then sends message 3. {"key":"set"} sends 4, and
						// {"key":"getdayrep"} alone sends 5. The id is stored before the message,
						// because the handler reads dayrepID when the message runs. A missing
						// "key" throws JSONException, which is caught.
						JSONObject j = new JSONObject(URLDecoder.decode(url.replace("dayrep:", "")));
						if (j.length() == 2 && j.getString("key").equals("getdayrep")) {// 获取汇报录音实例
							mActivity.setDayReportId(j.getInt("id"));
							mActivity.handleMessage(3);
						} else if (j.getString("key").equals("set")) {
							mActivity.handleMessage(4);
						} else if (j.length() == 1
								&& j.getString("key").equals("getdayrep")) {// 获取本地录音实例
							mActivity.handleMessage(5);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (url.endsWith("/mx/run/login.xt")) {// /mx/run/login.xt
															// 作为js的logout用
					mWebView.loadUrl(mActivity.autoLogin(""));
					onStartLoad();
				} else if (url.equals(localurl
						+ "/mx/run/#!/c=login&a=index&logout=1")) {
					mActivity.finish();
				} else {
					mWebView.loadUrl(url);
					onStartLoad();
				}
			} else {
				noIntenet(mWebView);
			}

		}

		/**
		 * 手机未连接网络提示对话框
		 */
		public void noIntenet(final WebView view) {
			// "确定" only closes the dialog. "重试" calls loadUrl(mUrl) again, which reopens this
			// dialog if the device is still offline.
			AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
			String msg = "没有检测到网络连接!", wtn = "提示";
			ad.setTitle(wtn).setMessage(msg);
			ad.setPositiveButton("确定", new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setNegativeButton("重试", new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					WebViewFragment.this.loadUrl(mUrl);
				}
			}).show();
		}

		public WebView getWebView() {
			return mIsWebViewAvailable ? mWebView : null;
		}

		public String getWebUrl() {
			return mUrl;
		}

		@Override
		public void onTitleChange(String title) {
			mActivity.updateTitle(title);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mActivity.setUploadMessage(uploadMsg);
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			mActivity.startActivityForResult(
					Intent.createChooser(i, "请选择"), FILE_SELECTED);
		}

		@Override
		public void onConnectFail(int errorCode, String description,
				String failingUrl) {
			// The failure panel stays visible until onStartLoad hides it at the next load. Its
			// retry button calls the activity's refresh.
			mNetworkFailInfo.setVisibility(View.VISIBLE);
		}

		@Override
		public void onClick(View v) {
			mActivity.refresh();
		}

		@Override
		public void onStartLoad() {
			if (mNetworkFailInfo.getVisibility() == View.VISIBLE) {
				mNetworkFailInfo.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * With a fragment but no live WebView, Back does nothing. The home route needs two presses
	 * within 2000 ms. Login routes and the bare run root close the activity. A null page URL or an
	 * empty history also closes it.
	 */
	@Override
	public void onBackPressed() {
		if (mWebViewFrg != null) {
			WebView wv = mWebViewFrg.getWebView();
			if (wv != null) {
				String url = wv.getUrl();
				if (url == null) {
					finish();
				} else {
					String l = BaseUtils.getLocalProperty("URL", this);
					if (url.equals(l + "/mx/run/#!/c=home&a=index")) {
						if (mDoubleBackToExitPressedOnce) {
							super.onBackPressed();
						} else {
							mDoubleBackToExitPressedOnce = true;
							BaseUtils.showToast(this, getResources().getString(
									R.string.onbackpress_double_click), false);
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									mDoubleBackToExitPressedOnce = false;
								}
							}, 2000);
						}
					} else if (url.equals(l + "/mx/run/#!/c=login&a=index")) {
						finish();
					} else if (url.equals(l + "/mx/run/")) {
						finish();
					} else if (url.equals("https://www.crm-vendor.example/mx/run/login.xt")) {

						finish();
					} else if (url
							.equals("http://www.crm-vendor.example/mx/run/#!/c=login&a=index&logout=1")) {

						finish();
					} else if (wv.canGoBack()) {
						try {
							// For example, if the drawer loaded the customer list and the page is
							// still on it, Back loads home instead of going back in history. After
							// moving on to a detail page the URLs differ, so goBack runs.
							if (url.equals(mWebViewFrg.getWebUrl())) {
								mWebViewFrg.loadUrl(
										l + "/mx/run/#!/c=home&a=index",
										getString(R.string.web_home));
							} else {
								wv.goBack();
							}
						} catch (Exception e) {
							e.printStackTrace();
							finish();
						}
					} else {
						finish();
					}
				}
			}
		} else {
			super.onBackPressed();
		}
	}

	public void refresh() {
		WebView wv = mWebViewFrg.getWebView();
		final String url;
		if (wv != null) {
			String wvurl = wv.getUrl();
			String s = BaseUtils.getLocalProperty("URL", this) + "/mx/run/";
			if (wvurl != null && wvurl.startsWith(s)) {
				url = autoLogin(wvurl.replace(s, ""));
			} else {
				url = autoLogin("");
			}
		} else {
			url = autoLogin("");
		}
		mWebViewFrg.loadUrl(url);
	}

	/**
	 * On confirm it cancels notification 1, removes session cookies, clears every UserInfo
	 * preference (login flag, credentials, guide flags), opens the login screen and finishes.
	 */
	public void logout() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("注销");
		ad.setMessage("您确定要注销当前用户吗?");
		ad.setPositiveButton("确定", new OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				// 在注销时取消通知
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);

				CookieManager.getInstance().removeSessionCookie();
				sp.edit().clear().commit();
				Intent intent = new Intent();
				intent.setClass(DrawerMenuActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		ad.setNegativeButton("取消", new OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
			}
		});
		ad.show();// 显示对话框
	}

	/**
	 * Does nothing until onCreate has built the handler. The message runs later on the main
	 * thread.
	 */
	public void handleMessage(int flag) {
		if (mHandler != null)
			mHandler.sendEmptyMessage(flag);
	}

	public void setDayReportId(int id) {
		dayrepID = id;
	}

	/**
	 * For example, user "a b", company "c", password "p" and an empty u give
	 * "user=a+b&com=c&pass=p". URLEncoder turns the space into +. A non-empty u adds "&url=" with
	 * u encoded. The whole string is passed through MD.strcode, stripped of newlines, encoded
	 * again and appended to the mx base.
	 */
	public String autoLogin(String u) {
		String strS = "user=" + URLEncoder.encode(sp.getString("user", ""));
		strS += "&com=" + URLEncoder.encode(sp.getString("com", ""));
		strS += "&pass=" + URLEncoder.encode(sp.getString("pass", ""));
		if (u.length() > 0) {
			strS += "&url=" + URLEncoder.encode(u);
		}
		return BaseUtils.getLocalProperty("mx", this)// mx
				+ URLEncoder.encode(MD.strcode(strS, key, action).replace("\n", ""));
	}

	public void setUploadMessage(ValueCallback<Uri> uploadMsg) {
		mUploadMessage = uploadMsg;
	}

	@Override
	public void onDrawerOpened() {
		if (mWebViewFrg != null) {
			mWebViewFrg.onDrawerOpened();
		}
	}
	
	/**
	 * Only a connected network matters. A visible fragment refreshes at once; otherwise the
	 * refresh waits for onStart through mRefresh. Disconnects are ignored.
	 */
	private class NetworkReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conn.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				if (mWebViewFrg != null
						&& mWebViewFrg.isVisible()) {
					refresh();
				} else {
					mRefresh = true;
				}
			}
		}

	};
	
	private static final int LOGIN_RESULT_CODE = 1000;
	/**
	 * Assigned in onCreate from Ctrler.getInstance and given this activity as the current one.
	 */
	private Ctrler ctrler;
}
