/*
 * Reports locally stored items with status "4" or "1" and synced "0" to the server, then marks
 * them synced once the reply carries resultCode "1". Each action runs on the IntentService worker
 * thread. The SMS action reads syncids from the shake data URI; the calendar action reads the
 * shake data view and sorts ids by type into sms, schedule and task groups. Both turn the ids into
 * JSON with Gson, post them through NetworkController.updateShakeDataSuccess, and when the reply's
 * ok is "-1" call updateSid and post once more. Successful ids are then updated one by one through
 * the content resolver.
 */
package com.pelsazo.zzb.shake;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.belnetia.base.contentprovider.BaseContentProvider;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class StatusSyncIntentService extends IntentService {
    /**
     * Actions routed in onHandleIntent; an intent with any other action, or a null intent, does
     * nothing.
     */
    private static final String ACTION_SMS_STATUS_SYNC = "com.pelsazo.zzb.action.SMS_STATUS_SYNC";
    private static final String ACTION_CALENDAR = "com.pelsazo.zzb.action.CALENDAR";

    private static final String TAG = "SmsStatusSyncIntentService";
    /**
     * This order fixes the column indexes read in handleActionAll: 0 syncid, 1 sid, 2 tid, 3 type.
     */
    private static final String[] SYNC_PROJECTION = {
        "syncid",
        "sid",
        "tid",
        "type"
    };

    /**
     * Starts this service to sync the status of sms items. If
     * the service is already performing a task this action will be queued.
     * 
     * @see IntentService
     */
    public static void startActionSyncStatus(Context context) {
        Intent intent = new Intent(context, StatusSyncIntentService.class);
        intent.setAction(ACTION_SMS_STATUS_SYNC);
        // IntentService queues requests and handles them one at a time on its worker thread.
        context.startService(intent);
    }

    public static void startActionAll(Context context) {
        Intent intent = new Intent(context, StatusSyncIntentService.class);
        // This action runs handleActionAll, which covers items of type 0, 1 and 2.
        intent.setAction(ACTION_CALENDAR);
        context.startService(intent);
    }

    public StatusSyncIntentService() {
        // The name passed to IntentService names its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SMS_STATUS_SYNC.equals(action)) {
                handleActionFoo();
            } else
            if (ACTION_CALENDAR.equals(action)) {
                handleActionAll();
            }
        }
    }

    /**
     * Reports unsynced sms items to the server and marks them as synced.
     */
    private synchronized void handleActionFoo() {
        // Arguments bind as strings: status must be "4" or "1" and synced must be "0".
        Cursor c = getContentResolver().query(
                BaseContentProvider.SHAKE_DATA_URI,
                new String[]{"syncid"},
                "status IN (?,?) AND " +
                        "synced=?",
                new String[]{
                        "4",
                        "1",
                        "0"},
                null);

        try {
            // moveToFirst returns false when there are no rows; the finally block still closes c
            // on this early return.
            if (c == null || !c.moveToFirst()) {
                Log.d(TAG, "not found data need to sync.");
                return;
            }

            // The loop advances the cursor itself, so count and moveToNext stay in step; e.g. 3
            // rows fill ids[0] to ids[2] in cursor order.
            int length = c.getCount();
            String[] ids = new String[length];
            for (int i = 0; i < length; ++i) {
                ids[i] = c.getString(0);
                c.moveToNext();
            }

            JsonShakeDataIds jsonDataIds = new JsonShakeDataIds();
            jsonDataIds.smsids = ids;

            NetworkController nc = new NetworkController(getApplicationContext());

            Gson gson = new Gson();
            String response = nc.updateShakeDataSuccess(gson.toJson(jsonDataIds));
            // With a null reply nothing is marked, so those rows keep synced 0 and are sent again
            // on the next run.
            if (response == null) {
                return;
            }

            JsonShakeData result = gson.fromJson(response, JsonShakeData.class);
            // "-1": session expired, refresh it and retry once
            if (result.ok != null && result.ok.equals("-1")) {
                nc.updateSid();
                response = nc.updateShakeDataSuccess(gson.toJson(jsonDataIds));
                // The retry's reply replaces result, so only the second answer decides whether
                // rows are marked synced.
                result = gson.fromJson(response, JsonShakeData.class);
            }
            // Rows are marked only when resultCode is "1"; any other code leaves them at synced 0.
            if (result != null && result.resultCode != null && result.resultCode.equals("1")) {
                updateSyncStatusSuccess(ids);
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Each id gets its own update matched on syncid; e.g. 5 ids mean 5 provider calls, and each
     * call may match any number of rows.
     */
    private void updateSyncStatusSuccess(String[] ids) {
        if (ids == null || ids.length ==0) {
            Log.d(TAG, "ids is empty");
            return;
        }

        int length = ids.length;
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        ContentResolver cr = getContentResolver();
        for (int i = 0; i < length; ++i) {
            cr.update(BaseContentProvider.SHAKE_DATA_URI,
                    values,
                    "syncid=?",
                    new String[]{ids[i]});
        }
    }

    private void handleActionAll() {
        Cursor c = getContentResolver().query(
                BaseContentProvider.SHAKE_DATA_VIEW,
                SYNC_PROJECTION,
                "status IN (?,?) AND " +
                        "synced=?",
                new String[]{
                        "4",
                        "1",
                        "0"},
                null);
        try {
            if (c == null || !c.moveToFirst()) {
                Log.d(TAG, "not found data need to sync.");
                return;
            }
            int length = c.getCount();
            StringBuffer syncids = new StringBuffer();
            StringBuffer tids = new StringBuffer();
            StringBuffer sids = new StringBuffer();
            for (int i = 0; i < length; ++i) {
                // The type in column 3 picks the group, and each id is followed by ';', e.g. two
                // sms rows with syncids a and b give "a;b;"; rows of any other type are skipped.
                switch (c.getInt(3)) {
                    case 0: // sms
                        syncids.append(c.getString(0)).append(";");
                        break;
                    case 1: // schedule
                        sids.append(c.getString(1)).append(";");
                        break;
                    case 2: // task
                        tids.append(c.getString(2)).append(";");
                        break;
                }
                c.moveToNext();
            }

            JsonShakeDataIds jsonDataIds = new JsonShakeDataIds();
            // The ';'-joined strings go to JsonShakeDataIds, and after a successful reply
            // updateSyncSuccess reads its smsids, sids and tids arrays.
            jsonDataIds.addSids(sids.toString());
            jsonDataIds.addSmsId(syncids.toString());
            jsonDataIds.addTids(tids.toString());

            NetworkController nc = new NetworkController(getApplicationContext());

            Gson gson = new Gson();
            String response = nc.updateShakeDataSuccess(gson.toJson(jsonDataIds));
            if (response == null) {
                return;
            }

            JsonShakeData result = gson.fromJson(response, JsonShakeData.class);
            // "-1": session expired, refresh it and retry once
            if (result.ok != null && result.ok.equals("-1")) {
                nc.updateSid();
                response = nc.updateShakeDataSuccess(gson.toJson(jsonDataIds));
                result = gson.fromJson(response, JsonShakeData.class);
            }
            if (result != null && result.resultCode != null && result.resultCode.equals("1")) {
                updateSyncSuccess(jsonDataIds);
            }

        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Sets synced to 1 per id on the URI for that kind: sms rows by syncid on the shake data URI,
     * schedule rows by sid on the schedule URI and task rows by tid on the task URI; a null array
     * skips that kind.
     */
    private void updateSyncSuccess(JsonShakeDataIds ids) {
        if (ids == null) {
            Log.d(TAG, "ids is empty");
            return;
        }

        ContentValues values = new ContentValues();
        values.put("synced", 1);
        ContentResolver cr = getContentResolver();
        int length;
        if (ids.smsids != null) {
            length = ids.smsids.length;
            for (int i = 0; i < length; ++i) {
                cr.update(BaseContentProvider.SHAKE_DATA_URI,
                        values,
                        "syncid=?",
                        new String[]{ids.smsids[i]});
            }
        }

        if (ids.sids != null) {
            length = ids.sids.length;
            for (int i = 0; i < length; ++i) {
                cr.update(BaseContentProvider.SHAKE_DATA_SCHEDULE,
                        values,
                        "sid=?",
                        new String[]{ids.sids[i]});
            }
        }

        if (ids.tids != null) {
            length = ids.tids.length;
            for (int i = 0; i < length; ++i) {
                cr.update(BaseContentProvider.SHAKE_DATA_TASK,
                        values,
                        "tid=?",
                        new String[]{ids.tids[i]});
            }
        }
    }
}
