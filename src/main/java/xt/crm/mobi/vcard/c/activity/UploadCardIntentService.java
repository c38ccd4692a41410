/*
 * Uploads one stored business card to a remote service and, on success, marks it as added in the
 * local card table. Callers queue work with startActionUploadCard. IntentService runs each intent
 * in turn on a worker thread, where the card row is read by its uuid and sent as JSON together
 * with session values from the UserInfo preferences, and the JSON reply is then checked. A reply
 * with ok equal to 1 writes the returned cu_id and status 10 or 11 back through the content
 * resolver. Error replies become toasts posted to the main thread through UIHandler, and a
 * not-logged-in reply refreshes the session and tries once more.
 */
package xt.crm.mobi.vcard.c.activity;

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
import com.belnetia.base.utils.BaseUtils;
import com.belnetia.base.utils.JsonHelper;
import com.pelsazo.zzb.shake.NetworkController;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.o.util.HttpUtil;

public class UploadCardIntentService extends IntentService {
	private static final String ACTION_UPLOADCARD = "com.pelsazo.zzb.action.CARD";

	private static final String EXTRA_UUID = "uuid";
	private static final String EXTRA_TYPE = "type";

	private static final String TAG = "UploadCardIntentService";
	private UIHandler mUIHandler;
	/**
	 * With retry reset to 0 for each intent, a limit of 2 allows the first attempt plus one retry.
	 * After the first login failure retry is 1 and the call repeats; after the second it is 2 and
	 * the method stops.
	 */
	private int MAX_RETRY = 2;
	private int retry = 0;

	public UploadCardIntentService() {
		super("UploadCardIntentService");
	}

	@Override
	public void onCreate() {
		mUIHandler = new UIHandler();
		super.onCreate();
	}

	/**
	 * Starts this service to perform action. If the service is already
	 * performing a task this action will be queued.
	 */
	public static void startActionUploadCard(Context context, String uuid, String type) {
		Intent intent = new Intent(context, UploadCardIntentService.class);
		intent.setAction(ACTION_UPLOADCARD);
		intent.putExtra(EXTRA_UUID, uuid);
		intent.putExtra(EXTRA_TYPE, type);
		// BusinessCardActivity passes cust or gr_cust as type; updateCard maps cust to status 10
		// and any other value to 11.
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_UPLOADCARD.equals(action)) {
				final String uuid = intent.getStringExtra(EXTRA_UUID);
				final String type = intent.getStringExtra(EXTRA_TYPE);
				retry = 0;
				handleActionUploadCard(uuid, type);
			}
		}
	}

	/**
	 * Handle action UploadCard in the provided background thread with the
	 * provided parameters.
	 */
	private synchronized void handleActionUploadCard(String uuid, String type) {
		// Returns without sending anything when no row has this uuid. Java locks are reentrant, so
		// the retry call below re-enters this synchronized method on the same thread without
		// blocking.
		CardData data = getData(uuid);
		if (data == null) {
			return;
		}
		SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Missing preference values are sent as empty strings instead of failing.
		String sid = sp.getString("sid", "");
		String ccn = sp.getString("ccn", "");
		String ssn = sp.getString("ssn", "");
		String url = BaseUtils.getLocalProperty("vcfapi", getApplicationContext());
		String cmd = BaseUtils.getLocalProperty("vcfcmd", getApplicationContext());
		StringBuffer params = new StringBuffer();
		params.append("sid=" + sid);
		params.append("&ssn=" + ssn);
		params.append("&ccn=" + ccn);
		params.append("&cmd=" + cmd);
		params.append("&type=" + type);
		// The whole card, converted to JSON by JsonHelper, travels URL-encoded in one vcardinfo
		// parameter so its characters cannot split the form body.
		params.append("&vcardinfo=" + URLEncoder.encode(JsonHelper.convertObjToJson(data)));
		params.append("&datatype=" + "newjson");
		String result = null;
		try {
			// A network failure is only logged; result stays null and the method returns below
			// with no toast and no retry.
			result = HttpUtil.post1(url, params.toString(), 30000, 30000, 30000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, ">>>>>result>>>>> " + result);
		if (result == null || result.length() == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			// getString throws JSONException when ok is absent; the catch below logs it and ends
			// this attempt.
			String ok = json.getString("ok");
			Log.d(TAG, ">>> ok >>" + ok);
			if ("1".equals(ok)) {
				Log.d(TAG, "saved >>> " + data.name);
				showToast(data.name + " 添加成功");
				// If cu_id is missing, getString throws here after the toast has been sent, and
				// updateCard is not reached.
				String cuid = json.getString("cu_id");
				updateCard(uuid, cuid, type);
			} else if ("0".equals(ok)) {
				Log.d(TAG, "show error >>>>>> " + json.getString("errmsg"));
				showToast(json.getString("errmsg"));
			} else if ("内部错误，编号:M00001，NO LOGIN未登录".equals(json.getString("errmsg"))) {
				NetworkController controller = new NetworkController(getApplicationContext());
				// updateSid runs before the repeat, and the repeated call rereads sid, ccn and ssn
				// from UserInfo.
				controller.updateSid();
				// retry is a field of the service instance and is reset for each card before its
				// upload is handled.
				retry++;
				if (retry < MAX_RETRY) {
					handleActionUploadCard(uuid, type);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showToast(String text) {
		// The handler was created in onCreate on the main thread, so posting to it moves the toast
		// off the worker thread.
		Message msg = mUIHandler.obtainMessage();
		msg.obj = text;
		mUIHandler.sendMessage(msg);
	}

	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the text passed to showToast.
			BaseUtils.showToast(getApplicationContext(), msg.obj.toString(), true);
			super.handleMessage(msg);
		}
	}

	private void updateCard(String uuid, String cuid, String type) {
		ContentValues values = new ContentValues();
		// cust becomes status 10 and every other type 11; BusinessCardActivity's list shows both
		// statuses with its added marker.
		if (type.equals("cust")) {
			values.put("status", Integer.valueOf(10));
		} else {
			values.put("status", Integer.valueOf(11));
		}
		values.put("cuid", cuid);
		// The row is matched by carduuid, the same key getData reads by.
		getContentResolver().update(BaseContentProvider.BUSINESSCARD_URI, values, "carduuid=?", new String[] { uuid });
	}

	/**
	 * Same column order as in BusinessCardActivity, so the *_INDEX constants match positions: for
	 * example, name is the sixth entry, so NAME_INDEX is 5.
	 */
	private static final String[] PROJECTION = new String[] { "_id", "carduuid",
		"cname", "cuid", "fields", "name",
		"status", "duty", "mobile1", "mobile2",
		"email", "tel1", "tel2", "fax",
		"address", "website", "logo" };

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

	private CardData getData(String uuid) {
		CardData data = new CardData();
		Cursor cursor = null;
		try {
			cursor = this.getContentResolver().query(BaseContentProvider.BUSINESSCARD_URI, PROJECTION, "carduuid=?", new String[] { uuid }, null);
			// A null cursor or an empty result returns null, which handleActionUploadCard treats
			// as nothing to upload. Only the first matching row is read, and the finally block
			// closes any non-null cursor even on this early return.
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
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
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}
}
