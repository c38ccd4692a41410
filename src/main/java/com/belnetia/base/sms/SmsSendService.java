package com.belnetia.base.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Telephony.TextBasedSmsColumns;
import android.telephony.SmsManager;
import android.util.Log;

import com.google.gson.Gson;
import com.belnetia.base.contentprovider.AsyncQueryService;
import com.belnetia.base.contentprovider.BaseContentProvider;
import com.pelsazo.zzb.shake.JsonShakeData;
import com.pelsazo.zzb.shake.JsonShakeDataIds;
import com.pelsazo.zzb.shake.NetworkController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.PriorityQueue;

public class SmsSendService extends Service {
    private static final String TAG = "SmsSendService";

    private static final boolean DEBUG = false;

    public static final int UNKNOWN_ACTION = -1;

    public static final String ACTION_SERVICE_STATE_CHANGED = "android.intent.action.SERVICE_STATE";

    public static final int SEND_SMS = 1000;
    public static final int SEND_SMS_SUCCESS = 1001;
    public static final int PREPARE_SMS = 1002;
    public static final int SEND_SMS_RESULT = 1003;

    public static final String SERVICE_ACTION = "service_action";
    public static final String EXTRA_SMS_BODY = "body";
    public static final String EXTRA_SMS_ID = "id";
    
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;

    private static String mSmsBody = null;

    private HashSet<String> mSentSmsIDs = new HashSet<String>();

    private PriorityQueue<String> mHandlingIds = new PriorityQueue<String>();

    public static final int TOKEN_SMS_SEND_COMPLETE = 2000;

    private static final String[] DATA_PROJECTION = new String[] {
        "tels", "body",
        "syncid", "status",
        "time", "type"
    };

    private static final String[] SMS_PROJECTION = new String[] {
        "tel", "body",
        "error", "syncid",
        "_id"
    };

    /**
     * Completion callbacks drive the send loop: any update, bulk insert or delete other than the
     * group-complete update triggers the next send attempt.
     */
    private AsyncQueryService mService = new AsyncQueryService(this) {
        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            switch (token) {
            // The group-complete update (status 3 to 4) triggers an upload of all status 4 rows
            // not yet synced.
            case TOKEN_SMS_SEND_COMPLETE:
                startSyncCompletedSmsToService();
                break;

            default:
                sendSmsMultiParts();
                break;
            }
        }

        @Override
        protected void onBulkInsertComplete(int token, Object cookie, int results) {
            sendSmsMultiParts();
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            sendSmsMultiParts();
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    String[] syncids = new String[count];
                    for (int i = 0; i < count; i++) {
                        syncids[i] = cursor.getString(0);
                        cursor.moveToNext();
                    }
                    syncContentToService(syncids);
                } else {
                    Log.d(TAG, "there is no data needed to upload.");
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread("InviteMemberService",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        unRegisterForServiceStateChanges(this);

        mServiceLooper.quit();
        super.onDestroy();
    }

    public void handleSendSmsSuccess(String tels, String body) {
        deleteSentSmsByTel(tels);
        moveSmsToSent(tels, body, false);
    }

    /**
     * The id set keeps a duplicate result broadcast from inserting the same message twice; it is
     * cleared only when no more groups remain in prepareSms.
     */
    public synchronized void moveMessageToFolder(int result, String tel, String body, String id) {
        if (mSentSmsIDs.contains(id)) {
            Log.d(TAG, "sms has sent.");
        } else {
            Uri uri = Uri.parse("content://sms/sent");

            ContentValues values = new ContentValues();
            values.put(TextBasedSmsColumns.TYPE, (result == Activity.RESULT_OK ?
                    TextBasedSmsColumns.MESSAGE_TYPE_SENT : TextBasedSmsColumns.MESSAGE_TYPE_FAILED));
            values.put(TextBasedSmsColumns.READ, 1);
            values.put(TextBasedSmsColumns.ERROR_CODE, result);
            values.put(TextBasedSmsColumns.ADDRESS, tel);
            values.put(TextBasedSmsColumns.BODY, body);

            getContentResolver().insert(uri, values);
            // Deletes every queued row with this number, not just this id, and its completion
            // starts the next send.
            deleteSentSmsByTel(tel);
            mSentSmsIDs.add(id);
        }
    }

    public void moveSmsToSent(String tel, String body, boolean error) {
        ContentValues values = new ContentValues();
        values.put(TextBasedSmsColumns.ADDRESS, tel);
        values.put(TextBasedSmsColumns.BODY, body);
        values.put(TextBasedSmsColumns.ERROR_CODE, (error ? 1 : 0));
        getContentResolver().insert(Uri.parse("content://sms/sent"), values);
    }

    public void deleteSentSmsByTel(String tel) {
        mService.startDelete(mService.getNextToken(), null, BaseContentProvider.SMS_QUEUE_URI,
                "tel=?", new String[] {
                    tel
                });
    }

    private void deleteSentSmsById(String id) {
        mService.startDelete(mService.getNextToken(), null, BaseContentProvider.SMS_QUEUE_URI,
                "_id=?", new String[] {
                    id
                });
    }

    public synchronized void handleSendSmsResult(Intent intent) {
        String tel = intent.getStringExtra(SmsSendResultReceiver.NUMBER);
        String body = intent.getStringExtra(EXTRA_SMS_BODY);
        String id = intent.getStringExtra(EXTRA_SMS_ID);
        int result = intent.getIntExtra(SmsSendResultReceiver.RESULT, 0);
        boolean sendNextMsg = intent.getBooleanExtra(SmsSendResultReceiver.EXTRA_MESSAGE_SENT_SEND_NEXT, false);

        switch (result) {
            case Activity.RESULT_OK:
                if (sendNextMsg) {
                    moveMessageToFolder(result, tel, body, id);
                }
                break;

            // Radio off or no service leaves the row queued and waits for a service state change
            // so the send can be retried.
            case SmsManager.RESULT_ERROR_RADIO_OFF:
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                registerForServiceStateChanges(getApplicationContext());
                break;

            default:
                if (sendNextMsg) {
                    moveMessageToFolder(result, tel, body, id);
                }
                break;
        }
    }

    public void sendSms() {
        Log.d(TAG, "sendSms .........");

        Cursor c = getContentResolver().query(BaseContentProvider.SMS_QUEUE_URI, SMS_PROJECTION,
                null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                String num = c.getString(0);
                String body = c.getString(1);
                String id = c.getString(4);
                mSmsBody = body;
                Intent listener = new Intent(SmsSendResultReceiver.ACTION);
                listener.putExtra(SmsSendResultReceiver.NUMBER, num);
                listener.putExtra(EXTRA_SMS_ID, id);

                PendingIntent pi = PendingIntent.getBroadcast(this, 0,
                        listener, 0);

                SmsManager sms = SmsManager.getDefault();
                sms.sendTextMessage(num, null, body, pi, null);
            } else {
                // An empty queue means the current group is done: mark it complete, then look for
                // the next pending group.
                updateGroupSmsComplete();
                prepareSms();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Sends only the first queued row; the next row is sent after its last part reports back and
     * the queue delete completes, so the queue drains one message at a time.
     */
    public synchronized void sendSmsMultiParts() {
        Log.d(TAG, "sendSmsMultiParts .........");

        Cursor c = getContentResolver().query(BaseContentProvider.SMS_QUEUE_URI, SMS_PROJECTION,
                null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                String num = c.getString(0);
                String body = c.getString(1);
                String id = c.getString(4);
                mSmsBody = body;

                SmsManager smsManager = SmsManager.getDefault();
                ArrayList<String> messages = smsManager.divideMessage(body);
                int count = messages.size();
                ArrayList<PendingIntent> sendList = new ArrayList<PendingIntent>(count);

                for (int i = 0; i < count; i++) {
                    Intent listener = new Intent(SmsSendResultReceiver.ACTION);
                    listener.putExtra(SmsSendResultReceiver.NUMBER, num);
                    listener.putExtra(EXTRA_SMS_ID, id);

                    int requestCode = 0;
                    // Only the last part carries send_next and request code 1, so only its result
                    // moves the message to a folder; earlier parts share request code 0 and, with
                    // FLAG_UPDATE_CURRENT, overwrite each other's extras.
                    if (i == count - 1) {
                        requestCode = 1;
                        listener.putExtra(SmsSendResultReceiver.EXTRA_MESSAGE_SENT_SEND_NEXT, true);
                    }
                    PendingIntent pi = PendingIntent.getBroadcast(this, requestCode, listener,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    sendList.add(pi);
                }

                smsManager.sendMultipartTextMessage(num, null, messages, sendList, null);
            } else {
                // 队列中已经没有短信需要发送，
                // 所有短信发送完毕，修改对应的分组短信的发送状态
                updateGroupSmsComplete();
                // 轮询短信计划表，判断是否有新的短信需要发送
                prepareSms();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Message msg = mServiceHandler.obtainMessage();
            msg.arg1 = startId;
            // Intents without a service action give -1, which the handler ignores.
            msg.what = intent.getIntExtra(SERVICE_ACTION, -1);
            msg.obj = intent;
            mServiceHandler.sendMessage(msg);
        } else {
            // A null intent means a sticky restart, so sending resumes from the queue.
            Message msg = mServiceHandler.obtainMessage();
            msg.arg1 = startId;
            msg.what = SEND_SMS;
            mServiceHandler.sendMessage(msg);
        }
        return START_STICKY;
    }

    private static boolean mIsSending = false;

    public static void sendSms(Context context) {
        Log.d(TAG, "sendSms !!!!!!!!!!!");
        // The static flag lets only one send run start; it is reset only when prepareSms finds no
        // pending group.
        if (mIsSending) {
            Log.d(TAG, "send sms is working ,return.");
            return;
        }
        mIsSending = true;
        Intent intent = new Intent();
        intent.setClass(context, SmsSendService.class);
        intent.putExtra(SERVICE_ACTION, SEND_SMS);
        context.startService(intent);
    }

    public static void retrySendSms(Context context, Intent intent) {
        Log.d(TAG, "retrySendSms !!!!!!!!!!!");
        if (mIsSending) {
            Log.d(TAG, "send sms is working ,return.");
            return;
        }
        mIsSending = true;
        intent.setClass(context, SmsSendService.class);
        intent.putExtra(SERVICE_ACTION, SEND_SMS);
        context.startService(intent);
    }

    public static void sendSmsSuccess(Context context, String numbers) {
        Log.d(TAG, "sendSmsSuccess !!!!!!!!!!!");
        Intent intent = new Intent();
        intent.setClass(context, SmsSendService.class);
        intent.putExtra(SERVICE_ACTION, SEND_SMS_SUCCESS);
        intent.putExtra(SmsSendResultReceiver.NUMBER, numbers);
        context.startService(intent);
    }

    public synchronized void prepareSms() {
        String sort = "send_time asc";
        Cursor c = getContentResolver().query(BaseContentProvider.SHAKE_DATA_URI, DATA_PROJECTION,
                "type=? and status=?",
                new String[] {
                        "0", "2"
                }, sort);

        try {
            if (c != null && c.moveToFirst()) {
                // The tels column holds numbers separated by ";"; each becomes its own queue row
                // sharing the group's body and syncid, e.g. "a;b;c" gives three rows.
                String[] tels = c.getString(0).split(";");
                String body = c.getString(1);
                String syncid = c.getString(2);
                int length = tels.length;
                ContentValues[] values = new ContentValues[length];
                Log.d(TAG, "length : " + length);
                for (int i = 0; i < length; i++) {
                    values[i] = new ContentValues();
                    values[i].put("tel", tels[i]);
                    values[i].put("body", body);
                    values[i].put("syncid", syncid);
                }
                // Status 3 marks the group as in progress so the next query for status 2 does not
                // pick it again.
                updatePreparedSms(syncid, 3);

                mService.startBulkInsert(mService.getNextToken(), null,
                        BaseContentProvider.SMS_QUEUE_URI, values);
            } else {
                // Nothing left to send: clear the sending flag so later sendSms calls can start
                // the service again.
                mIsSending = false;
                mSentSmsIDs.clear();
                SmsRetryReceiver.finishStartingService(this);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private synchronized void updatePreparedSms(String syncid, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);

        mService.startUpdate(mService.getNextToken(), "-1",
                BaseContentProvider.SHAKE_DATA_URI, values, "syncid=?",
                new String[] {
                    syncid
                });
        mHandlingIds.add(syncid);
    }

    private void updateGroupSmsComplete() {
        final ContentValues values = new ContentValues();
        values.put("status", 4);
        // Takes the oldest handled syncid; if none was recorded, null is used as the selection
        // argument.
        String id = mHandlingIds.poll();

        mService.startUpdate(TOKEN_SMS_SEND_COMPLETE, null, BaseContentProvider.SHAKE_DATA_URI,
                values,
                "syncid=? and status=?", new String[] {
                        id, "3"
                });
    }

    private void startSyncCompletedSmsToService() {
        mService.startQuery(mService.getNextToken(), null, BaseContentProvider.SHAKE_DATA_URI,
                new String[] {
                    "syncid"
                },
                "status=? and synced=?", new String[] {
                        "4", "0"
                }, null);
    }

    private void syncContentToService(String[] ids) {
        new SyncStatusTask().execute(ids);
    }

    private class SyncStatusTask extends AsyncTask<String[], Integer, Boolean> {
        private String[] mIds;

        @Override
        protected Boolean doInBackground(String[]... params) {
            mIds = params[0];
            JsonShakeDataIds shakeDataIds = new JsonShakeDataIds();
            shakeDataIds.smsids = mIds;

            NetworkController controller = new NetworkController(getApplicationContext());
            Gson gson = new Gson();
            String json = controller.updateShakeDataSuccess(gson.toJson(shakeDataIds));
            if (json == null) {
                return false;
            } else {
                JsonShakeData shakeData = gson.fromJson(json, JsonShakeData.class);
                // An ok value of "-1" triggers one session refresh and a single retry of the
                // upload.
                if (shakeData.ok != null && shakeData.ok.equals("-1")) {
                    controller.updateSid();
                    json = controller.updateShakeDataSuccess(gson.toJson(shakeDataIds));
                    shakeData = gson.fromJson(json, JsonShakeData.class);
                }

                // Only a resultCode of "1" counts as success; the retry response is not
                // null-checked before parsing.
                if (shakeData != null && shakeData.resultCode != null && shakeData.resultCode.equals("1"))
                        {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                updateSyncSuccess(mIds);
            }
        }
    }

    public static void sendSmsResult(Context context, Intent intent, int result) {
        Log.d(TAG, "sendSmsResult !!!!!!!!!!!");
        intent.setClass(context, SmsSendService.class);
        intent.putExtra(SERVICE_ACTION, SEND_SMS_RESULT);
        intent.putExtra(SmsSendResultReceiver.RESULT, result);
        // The body is taken from the static field set when the current message was sent, since the
        // broadcast intent does not carry it.
        intent.putExtra(EXTRA_SMS_BODY, mSmsBody);
        context.startService(intent);
    }

    private static void registerForServiceStateChanges(Context context) {
        // Unregistering first avoids registering the shared receiver twice; failure to unregister
        // is ignored.
        unRegisterForServiceStateChanges(context);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SERVICE_STATE_CHANGED);
        context.registerReceiver(SmsRetryReceiver.getInstance(), intentFilter);
    }

    public static void unRegisterForServiceStateChanges(Context context) {
        try {
            context.unregisterReceiver(SmsRetryReceiver.getInstance());
        } catch (IllegalArgumentException e) {
            // Do nothing
        }
    }

    public void updateSyncSuccess(String[] mIds) {
        if (mIds == null || mIds.length == 0) {
            Log.d(TAG, "ids is empty");
            return;
        }

        int length = mIds.length;
        ContentValues values = new ContentValues();
        values.put("synced", 1);

        for (int i = 0; i < length; i++) {
            mService.startUpdate(mService.getNextToken(), "-1",
                    BaseContentProvider.SHAKE_DATA_URI, values,
                    "syncid=?", new String[] {
                        mIds[i]
                    });
        }
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage ...what.... " + msg.what);

            switch (msg.what) {
            case SEND_SMS:
                sendSmsMultiParts();
                break;

            case SEND_SMS_SUCCESS:
                Intent successIntent = (Intent) msg.obj;
                String tels = successIntent.getStringExtra(SmsSendResultReceiver.NUMBER);
                String body = successIntent.getStringExtra(EXTRA_SMS_BODY);
                handleSendSmsSuccess(tels, body);
                break;

            case SEND_SMS_RESULT:
                Intent resultIntent = (Intent) msg.obj;
                handleSendSmsResult(resultIntent);
                break;
            case PREPARE_SMS:
                prepareSms();
                break;
            }
        }
    }
}
