/*
 * Uploads one stored business card to the server in the background. startActionUploadCard queues
 * an intent carrying the card uuid and a type. onHandleIntent resets the retry counter and calls
 * handleActionUploadCard. That method loads the row through getData, builds a form string from the
 * UserInfo session values and the URL properties, and posts it with the logo file through
 * HttpUtil.uploadFile. An "ok" of "1" shows a toast and updateCard stores the returned cuid and a
 * status; "0" shows the server message; a login-error message triggers an auto login and one more
 * attempt. Toasts are posted to UIHandler so they run on the main thread.
 */
package com.pelsazo.zzb.vcard;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.login.doLogin;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil;
import com.pelsazo.zzb.util.JsonHelper;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UploadCardIntentService extends IntentService {
	/**
	 * onHandleIntent ignores intents carrying any other action.
	 */
	private static final String ACTION_UPLOADCARD = "com.pelsazo.zzb.action.CARD";

	private static final String EXTRA_UUID = "uuid";
	private static final String EXTRA_TYPE = "type";

	private static final String TAG = "UploadCardIntentService";

	/**
	 * Created in onCreate, which runs on the main thread, so messages are handled there rather
	 * than on the worker thread.
	 */
	private UIHandler mUIHandler;

	/**
	 * The retry counter belongs to the service instance and is reset for each intent, so every
	 * upload gets its own two attempts.
	 */
	private int MAX_RETRY = 2;
	private int retry = 0;

	public UploadCardIntentService() {
		super("UploadCardIntentService");
	}

	@Override
	public void onCreate() {
		// The handler exists before any intent can be handled.
		mUIHandler = new UIHandler();
		super.onCreate();
	}

	/**
	 * Starts this service to upload the card with the given uuid. If the
	 * service is already performing a task this action will be queued.
	 * 
	 * @see IntentService
	 */
	public static void startActionUploadCard(Context context, String uuid, String type) {

		Intent intent = new Intent(context, UploadCardIntentService.class);
		intent.setAction(ACTION_UPLOADCARD);
		intent.putExtra(EXTRA_UUID, uuid);
		intent.putExtra(EXTRA_TYPE, type);
		// IntentService runs queued intents one at a time on a single worker thread, so uploads
		// never overlap.
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_UPLOADCARD.equals(action)) {
				final String uuid = intent.getStringExtra(EXTRA_UUID);
				final String type = intent.getStringExtra(EXTRA_TYPE);
				// Needed because the counter is an instance field that would otherwise carry over
				// from the previous intent.
				retry = 0;
				handleActionUploadCard(uuid, type);
			}
		}
	}

	/**
	 * Uploads the card in the provided background thread.
	 */
	private synchronized void handleActionUploadCard(String uuid, String type) {

		// Null means no row matches the uuid; nothing is sent and no toast is shown.
		CardData data = getData(uuid);
		// 名片不存在
		if (data == null) {
			return;
		}

		SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Missing preference values are sent as empty strings.
		String sid = sp.getString("sid", "");
		String ccn = sp.getString("ccn", "");
		String ssn = sp.getString("ssn", "");
		// The endpoint is the "URL" property followed directly by the "vcfapi" property.
		String url = BaseUtils.getLocalProperty("URL", getApplicationContext())
				+ BaseUtils.getLocalProperty("vcfapi", getApplicationContext());
		String cmd = BaseUtils.getLocalProperty("vcfcmd", getApplicationContext());

		StringBuffer str = new StringBuffer();

		str.append("sid=" + sid);
		str.append("&ssn=" + ssn);
		str.append("&ccn=" + ccn);
		str.append("&cmd=" + cmd);
		str.append("&type=" + type);
		// The card JSON is URL-encoded because it can contain characters such as & and = that
		// would split the form string.
		str.append("&vcardinfo=" + URLEncoder.encode(JsonHelper.convertObjToJson(data)));

		str.append("&datatype=newjson");

		Log.i("##debug", "##" + JsonHelper.convertObjToJson(data));

		String result = null;
		try {
			// The logo path is the file sent with the form. A thrown exception leaves result null,
			// so the method returns below without a toast or any database change.
			result = HttpUtil.uploadFile(data.logo, url, str.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i("##debug", ">>>>>result>>>>> " + result);

		if (result == null || result.length() == 0) {
			return;
		}

		try {
			JSONObject json = new JSONObject(result);
			// A missing "ok" key throws JSONException, which is caught below and ends the attempt
			// silently.
			String ok = json.getString("ok");

			Log.d(TAG, ">>> ok >>" + ok);

			if ("1".equals(ok)) { // 上传成功
				Log.d(TAG, "saved >>> " + data.name);
				showToast(data.name + " 添加成功");
				String cuid = json.getString("cu_id");
				// The server's "cu_id" is written back to the row together with the new status.
				updateCard(uuid, cuid, type);

			} else if ("0".equals(ok)) { // 上传失败
				Log.d(TAG, "show error >>>>>> " + json.getString("errmsg"));
				showToast(json.getString("errmsg"));
			} else if (getString(R.string.loginerr).equals(json.getString("errmsg"))) { // 会话失效
				doLogin.doLogin(getApplicationContext()).AutoLogin();
				// With MAX_RETRY of 2, the first login error raises retry to 1 and makes a second
				// attempt (1 < 2). A second login error raises it to 2 and stops.
				retry++;
				if(retry < MAX_RETRY){
					handleActionUploadCard(uuid, type);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hands the text to the main thread, because this method is called from the worker thread.
	 */
	private void showToast(String str) {
		Message msg = mUIHandler.obtainMessage();
		msg.obj = str;
		mUIHandler.sendMessage(msg);
	}

	private class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj always holds the String set by showToast.
			BaseUtils.showToast(getApplicationContext(), msg.obj.toString());

			super.handleMessage(msg);
		}

	}

	private void updateCard(String uuid, String cuid, String type) {
		ContentValues values = new ContentValues();
		// "cust" gives status 10 and any other type gives 11; type must be non-null because equals
		// is called on it.
		if (type.equals("cust")) {
			values.put("status", 10); // 客户
		} else {
			values.put("status", 11); // 联系人
		}
		values.put("cuid", cuid);
		// Matches by carduuid, so every row sharing that uuid is updated.
		getContentResolver().update(BaseContentProvider.BUSINESSCARD_URI, values, "carduuid=?", new String[] { uuid });
	}

	private CardData getData(String uuid) {
		Cursor cursor = null;
		// Only the contact and company columns are copied; status, cuid and fields are in the
		// projection but are not read, so they keep the CardData defaults.
		CardData data = new CardData();
		try {
			cursor = getContentResolver().query(BaseContentProvider.BUSINESSCARD_URI, PROJECTION, "carduuid=?",
					new String[] { uuid }, null);
			if (cursor != null && cursor.moveToFirst()) {
				data.carduuid = cursor.getString(CARDUUID_INDEX);
				data.name = cursor.getString(NAME_INDEX);
				data.duty = cursor.getString(DUTY_INDEX);
				data.mobile1 = cursor.getString(MOBILE1_INDEX);
				data.mobile2 = cursor.getString(MOBILE2_INDEX);
				data.email = cursor.getString(EMAIL_INDEX);
				data.tel1 = cursor.getString(TEL1_INDEX);
				data.tel2 = cursor.getString(TEL2_INDEX);
				data.fax = cursor.getString(FAX_INDEX);
				data.cname = cursor.getString(CNAME_INDEX);
				data.address = cursor.getString(ADDRESS_INDEX);
				data.website = cursor.getString(WEBSITE_INDEX);
				data.logo = cursor.getString(LOGO_INDEX);

			} else {
				return null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return data;
	}

	/**
	 * Each *_INDEX constant below is the position of its column in this array, so reordering the
	 * array means updating them; _id at position 0 has no constant.
	 */
	private static final String[] PROJECTION = new String[] {
			"_id", "carduuid", "cname", "cuid", "fields", // 0-4
			"name", "status", "duty", "mobile1", "mobile2", // 5-9
			"email", "tel1", "tel2", "fax", "address", // 10-14
			"website", "logo", // 15-16
	};

	private static final int CARDUUID_INDEX = 1;
	private static final int CNAME_INDEX = 2;
	private static final int CUID_INDEX = 3;
	private static final int FIELDS_INDEX = 4;
	private static final int NAME_INDEX = 5;
	private static final int STATUS_INDEX = 6;
	private static final int DUTY_INDEX = 7;
	private static final int MOBILE1_INDEX = 8;
	private static final int MOBILE2_INDEX = 9;
	private static final int EMAIL_INDEX = 10;
	private static final int TEL1_INDEX = 11;
	private static final int TEL2_INDEX = 12;
	private static final int FAX_INDEX = 13;
	private static final int ADDRESS_INDEX = 14;
	private static final int WEBSITE_INDEX = 15;
	private static final int LOGO_INDEX = 16;
}
