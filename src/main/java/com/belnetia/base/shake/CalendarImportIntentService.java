/*
 * Copies task and schedule rows from the app's content provider into the system calendar. Each row
 * becomes an event with a 60-minute alert reminder, and the row is then marked with status 4 and
 * the id of the event. Callers queue work through the two static starters. onHandleIntent runs on
 * the IntentService worker thread, picks the rows from the action and the auto-import flag, and
 * then starts StatusSyncIntentService for any non-null intent, known action or not. The target
 * calendar is the stored preference if that calendar still exists, otherwise the lowest calendar
 * id. Results reach the user as toasts through mUIHandler, which onStartCommand creates before the
 * intent is queued.
 */
package com.belnetia.base.shake;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.zzb.R;

/**
 * Rows are copied into the calendar one at a time. A row that already points at an existing event
 * updates that event; any other row gets a new event and reminder.
 */
public class CalendarImportIntentService extends IntentService {
    private static final String ACTION_TASK = "com.pelsazo.zzb.action.TASK";
    private static final String ACTION_SCHEDULE = "com.pelsazo.zzb.action.SCHEDULE";

    private static final String EXTRA_TASK_ID = "com.pelsazo.zzb.extra.TASK_ID";
    private static final String EXTRA_SCHEDULE_ID = "com.pelsazo.zzb.extra.SCHEDULE_ID";
    /**
     * Shared by both actions; when absent it reads as false, so a missing flag means a manual
     * import.
     */
    private static final String EXTRA_AUTO_IMPORT = "auto_import";
    private static final boolean DEBUG = false;
    private static final String TAG = "CalendarImportIntentService";

    /**
     * Used for event lookup, insert and update. REMINDERS_CONTENT_URI only receives the reminder
     * inserted for each new event.
     */
    public final Uri EVENT_CONTENT_URI = Uri.parse("content://com.android.calendar/events");
    public final Uri REMINDERS_CONTENT_URI = Uri.parse("content://com.android.calendar/reminders");


    /**
     * Column order must match the INDEX_* constants below, e.g. INDEX_CALENDAR_ID 13 reads
     * "calendar_id" and INDEX_CLOSE_TIME 3 reads "ctime".
     */
    private static final String[] TASK_PROJECTION = new String[]{
            "_id",
            "colorid",
            "creater",
            "ctime",
            "cus_name",
            "detail",
            "executor",
            "link",
            "stime",
            "task_status",
            "tid",
            "time_zone",
            "title",
            "calendar_id",
    };

    /**
     * Column order must match the INDEX_S_* constants, e.g. INDEX_S_SID 0 reads "sid" and
     * INDEX_S_CALENDAR_ID 11 reads "calendar_id".
     */
    private static final String[] SCHEDULE_PROJECTION = new String[]{
            "sid",
            "contact",
            "contact_type",
            "ctime",
            "cus_name",
            "detail",
            "link",
            "title",
            "type",
            "stime",
            "time_zone",
            "calendar_id",

    };

    private static final int INDEX_ID = 0;
    private static final int INDEX_COLOR_ID = 1;
    private static final int INDEX_CREATER = 2;
    private static final int INDEX_CLOSE_TIME = 3;
    private static final int INDEX_CUS_NAME = 4;
    private static final int INDEX_DETAIL = 5;
    private static final int INDEX_EXECUTOR = 6;
    private static final int INDEX_LINK = 7;
    private static final int INDEX_START_TIME = 8;
    private static final int INDEX_TASK_STATUS = 9;
    private static final int INDEX_TID = 10;
    private static final int INDEX_TIME_ZONE = 11;
    private static final int INDEX_TITLE = 12;
    private static final int INDEX_CALENDAR_ID = 13;

    private static final int INDEX_S_SID = 0;
    private static final int INDEX_S_CONTACT = 1;
    private static final int INDEX_S_CONTACT_TYPE = 2;
    private static final int INDEX_S_CLOSE_TIME = 3;
    private static final int INDEX_S_CUS_NAME = 4;
    private static final int INDEX_S_DETAIL = 5;
    private static final int INDEX_S_LINK = 6;
    private static final int INDEX_S_TITLE = 7;
    private static final int INDEX_S_TYPE = 8;
    private static final int INDEX_S_START_TIME = 9;
    private static final int INDEX_S_TIME_ZONE = 10;
    private static final int INDEX_S_CALENDAR_ID = 11;


    /**
     * Values of Message.what handled by UIHandler. For the two import codes arg1 carries the
     * number of rows matched.
     */
    private static final int IMPORT_TASK_MSG = 1000;
    private static final int IMPORT_SCHEDULE_MSG = 1001;
    private static final int IMPORT_ACCOUNT_NOT_EXIST = 1002;

    /**
     * Replaced on every onStartCommand. onStartCommand runs on the main thread, so the handler
     * posts toasts to the main looper, not the worker thread.
     */
    private Handler mUIHandler;

    public CalendarImportIntentService() {
        super("CalendarImportIntentService");
    }

    /**
     * With isAutoImport false and a null or empty taskid, every task with status 2 is imported
     * instead of a single one.
     */
    public static void startActionTask(Context context, String taskid, boolean isAutoImport) {
        Intent intent = new Intent(context, CalendarImportIntentService.class);
        intent.setAction(ACTION_TASK);
        intent.putExtra(EXTRA_TASK_ID, taskid);
        intent.putExtra(EXTRA_AUTO_IMPORT, isAutoImport);
        context.startService(intent);
    }

    /**
     * Same id and flag rules as startActionTask, but applied to schedule rows matched by sid.
     */
    public static void startActionSchedule(Context context, String id, boolean isAutoImport) {
        Intent intent = new Intent(context, CalendarImportIntentService.class);
        intent.setAction(ACTION_SCHEDULE);
        intent.putExtra(EXTRA_SCHEDULE_ID, id);
        intent.putExtra(EXTRA_AUTO_IMPORT, isAutoImport);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_TASK.equals(action)) {
                final String tid = intent.getStringExtra(EXTRA_TASK_ID);
                boolean isAuto = intent.getBooleanExtra(EXTRA_AUTO_IMPORT, false);
                handleActionTask(tid, isAuto);
            } else if (ACTION_SCHEDULE.equals(action)) {
                final String id = intent.getStringExtra(EXTRA_SCHEDULE_ID);
                boolean isAuto = intent.getBooleanExtra(EXTRA_AUTO_IMPORT, false);
                handleActionSchedule(id, isAuto);
            }

            //同步成功或者失败后重新更新状态
            StatusSyncIntentService.startActionAll(getApplicationContext());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Must exist before onHandleIntent runs, because both import paths send messages to it.
        mUIHandler = new UIHandler();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Queries the task rows, resolves the target calendar, writes or updates one event for each
     * row, then records the outcome on the row by its tid.
     */
    private synchronized void handleActionTask(String tid, boolean isAutoImport) {
        ContentResolver resolver = getContentResolver();
        //从数据库里面读取数据
        String selection = null;
        String[] selectionValues = null;
        // The auto flag wins over the id. Auto gives synced=0 with status not 1 or 4; a non-empty
        // tid gives that single task; otherwise all rows with status 2. Example: tid "T9" with
        // auto true still takes the synced=0 branch.
        if (isAutoImport || tid == null || tid.length() == 0) {
            if (isAutoImport) {
                selection = "synced=? and status not in (?,?)";
                selectionValues = new String[]{"0", "1", "4"};
            } else {
                selection = "status=?";
                selectionValues = new String[]{"2"};
            }
        } else {
            selection = "tid=?";
            selectionValues = new String[]{tid};
        }
        Cursor cursor = resolver.query(BaseContentProvider.SHAKE_DATA_TASK, TASK_PROJECTION,
                selection, selectionValues, null);
        try {
        if (cursor != null && cursor.moveToFirst()) {
            // -1 means the device has no calendar at all. In that case no event is written and
            // only the account warning toast is shown.
            int accountID = getTaskAccountExist();
            if (accountID >= 0) {
                ContentValues eventValues = new ContentValues();
                ContentValues reminderValues = new ContentValues();
                // Reused for every row and always holds status 4. calendar_id is removed on the
                // update path, so a row whose event already exists does not receive the id stored
                // for the previous row.
                ContentValues cv = new ContentValues();
                cv.put("status", 4);
                // Counts the rows matched by the query, so rows whose insert returns null are
                // still included in the number shown in the toast.
                int _length = cursor.getCount();
                while (!cursor.isAfterLast()) {
                    // Event id saved by an earlier import. If that event has since been deleted
                    // from the calendar, isCalendarExist fails and a fresh event is inserted.
                    int _id = cursor.getInt(INDEX_CALENDAR_ID);
                    eventValues.clear();
                    eventValues.put(Events.DTSTART, cursor.getLong(INDEX_START_TIME));
                    // The "ctime" column at INDEX_CLOSE_TIME is used as the event end.
                    eventValues.put(Events.DTEND, cursor.getLong(INDEX_CLOSE_TIME));
                    eventValues.put(Events.TITLE, getTaskTitle(cursor));
                    eventValues.put(Events.DESCRIPTION, getTaskContent(cursor));
                    eventValues.put(Events.CALENDAR_ID, accountID);
                    eventValues.put(Events.EVENT_TIMEZONE, cursor.getString(INDEX_TIME_ZONE));
                    eventValues.put(Events.HAS_ALARM, 1);
                    if (isCalendarExist(_id)) {
                        // An existing event is overwritten in place. Its reminder is left alone,
                        // and no second reminder is added.
                        resolver.update(EVENT_CONTENT_URI, eventValues, Events._ID + "=?", new String[]{_id + ""});
                        cv.remove("calendar_id");
                    } else {

                        Uri eventUri = resolver.insert(EVENT_CONTENT_URI, eventValues);
                        // When the insert fails, the row is skipped without setting status 4 or
                        // calendar_id, so a later auto import that still matches it retries it.
                        if (eventUri == null) {
                            cursor.moveToNext();
                            continue;
                        }
                        //保存成功之后需要将保存的uri的id仍进数据库中
                        reminderValues.clear();
                        // The new event id is the last path segment of the returned URI, e.g.
                        // ".../events/57" gives 57.
                        long eventID = Long.parseLong(eventUri.getLastPathSegment());
                        // Reminder fires 60 minutes before DTSTART as an alert.
                        reminderValues.put(Reminders.MINUTES, "60");
                        reminderValues.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                        reminderValues.put(Reminders.EVENT_ID, eventID);
                        resolver.insert(REMINDERS_CONTENT_URI, reminderValues);
                        cv.put("calendar_id", eventID);
                    }
                    // Marks every row with this tid, storing status 4 and, for a new event, its
                    // id.
                    resolver.update(BaseContentProvider.SHAKE_DATA_TASK, cv,
                            "tid=?",
                            new String[]{cursor.getString(INDEX_TID)});
                    cursor.moveToNext();
                }
                // Closed here so the finally block's isClosed check skips a second close.
                cursor.close();

                // Manual imports show no count toast. Only auto imports report how many rows were
                // matched.
                if (isAutoImport) {
                    Message msg = mUIHandler.obtainMessage();
                    msg.what = IMPORT_TASK_MSG;
                    msg.arg1 = _length;
                    msg.sendToTarget();
                }

            } else {
                mUIHandler.sendEmptyMessage(IMPORT_ACCOUNT_NOT_EXIST);
            }
        } else {
            Log.d(TAG, "no task need to import.");
        }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


    }

    /**
     * Fills the calendar_task_content format with link, detail, creater and executor, in that
     * order.
     */
    private String getTaskContent(Cursor cursor) {
        String tl = cursor.getString(INDEX_LINK);
        String td = cursor.getString(INDEX_DETAIL);
        String tc = cursor.getString(INDEX_CREATER);
        String te = cursor.getString(INDEX_EXECUTOR);
        String task = String.format(getResources().getString(R.string.calendar_task_content),
                tl, td, tc, te);
        return task;
    }

    private String getScheduleContent(Cursor cursor) {
        String tl = cursor.getString(INDEX_S_LINK);
        String td = cursor.getString(INDEX_S_DETAIL);
        String tt = cursor.getString(INDEX_S_CONTACT);
        String tc = cursor.getString(INDEX_S_CONTACT_TYPE);
        String task = String.format(getResources().getString(R.string.calendar_schedule_content),
                tl, td, tt, tc);

        return task;
    }

    /**
     * Builds the event title from three parts: a status label, an optional customer prefix and the
     * task title. Example: cus_name "Acme" and title "Call" pass "Acme : " and "Call", while an
     * empty or null cus_name passes "".
     */
    private String getTaskTitle(Cursor cursor) {
        String title = null;
        String status = getTaskStatus(cursor.getString(INDEX_TASK_STATUS));
        String cusname = cursor.getString(INDEX_CUS_NAME);
        String tt = cursor.getString(INDEX_TITLE);
        title = String.format(getResources().getString(R.string.calendar_task_title),
                status, ((cusname == null || cusname.length() == 0) ? "" : cusname + " : "),
                tt);

        return title;
    }

    /**
     * Maps a raw status to its label through two parallel resource arrays indexed alike. An
     * unmatched value is returned unchanged, and since the loop does not break, the last match
     * wins. flag must be at least as long as org.
     */
    private String getTaskStatus(String task_status) {
        String[] org = getResources().getStringArray(R.array.calendar_task_status_org);
        String[] flag = getResources().getStringArray(R.array.calendar_task_status);
        String status = task_status;
        for (int i = 0; i < org.length; i++) {
            if (org[i].equals(task_status)) {
                status = flag[i];
            }
        }
        return status;

    }


    /**
     * Same customer-prefix rule as getTaskTitle, but without a status part.
     */
    private String getScheduleTitle(Cursor cursor) {
        String title = null;
        String cusname = cursor.getString(INDEX_S_CUS_NAME);
        String tt = cursor.getString(INDEX_S_TITLE);
        title = String.format(getResources().getString(R.string.calendar_schedule_title),
                ((cusname == null || cusname.length() == 0) ? "" : cusname + " : "),
                tt);

        return title;
    }

    /**
     * Returns the smallest calendar _id on the device, or -1 when the query returns no cursor or
     * no rows.
     */
    private int getDefaultAccount(){
        Cursor cursor = null;
        try {
            cursor = getContentResolver().
                    query(Uri.parse("content://com.android.calendar/calendars"), new String[]{
                                    "_id"
                            },
                            null, null, " _id asc ");
            if(cursor != null && cursor.moveToFirst()){
                return cursor.getInt(0);
            }else{
                return -1;
            }
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }


    /**
     * Compares the stored id as text with each calendar _id read as a string, e.g. "3" matches _id
     * 3 but "03" does not. A null cursor or an empty table gives false.
     */
    private boolean accountExist(String accountId){
        Cursor cursor = null;
        try {
            cursor = getContentResolver().
                    query(Uri.parse("content://com.android.calendar/calendars"), new String[]{
                                    "_id"
                            },
                            null, null, " _id asc ");
            if(cursor != null && cursor.moveToFirst()){
                while(!cursor.isAfterLast()){
                    if(accountId.equals(cursor.getString(0))){
                        return true;
                    }
                    cursor.moveToNext();
                }
                return false;
            }else{
                return false;
            }
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }

    /**
     * Uses the "task_calendar_account" preference only if that calendar is still on the device;
     * otherwise falls back to getDefaultAccount, which may return -1.
     */
    private int getTaskAccountExist(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String accountId = pref.getString("task_calendar_account", null);
        if(accountId != null && accountExist(accountId)){
            return Integer.parseInt(accountId);
        }else{
            return getDefaultAccount();
        }
    }

    /**
     * Same rule as getTaskAccountExist, read from the "schedule_calendar_account" preference.
     */
    private int getScheduleAccountExist(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String accountId = pref.getString("schedule_calendar_account", null);
        if(accountId != null && accountExist(accountId)){
            return Integer.parseInt(accountId);
        }else{
            return getDefaultAccount();
        }
    }

    /**
     * Mirrors handleActionTask for schedule rows keyed by sid. Unlike it, this method is not
     * synchronized and logs nothing when no row matches.
     */
    private void handleActionSchedule(String id, boolean isAutoImport) {
        ContentResolver resolver = getContentResolver();
        //从数据库里面读取数据
        String selection = null;
        String[] selectionValues = null;
        // The auto flag takes priority over the id. The selections are the same as for tasks,
        // applied to the schedule table.
        if (isAutoImport || id == null || id.length() == 0) {
            if (isAutoImport) {
                selection = "synced=? and status not in (?,?)";
                selectionValues = new String[]{"0", "1", "4"};
            } else {
                selection = "status=?";
                selectionValues = new String[]{"2"};
            }
        } else {
            selection = "sid=?";
            selectionValues = new String[]{id};
        }

        Cursor cursor = resolver.query(BaseContentProvider.SHAKE_DATA_SCHEDULE, SCHEDULE_PROJECTION,
                selection, selectionValues, null);
        try {
        if (cursor != null && cursor.moveToFirst()) {
            int accountID = getScheduleAccountExist();
            if (accountID >= 0) {
                ContentValues eventValues = new ContentValues();
                ContentValues reminderValues = new ContentValues();
                ContentValues cv = new ContentValues();
                cv.put("status", 4);
                // Counts the rows matched, including any whose event insert fails.
                int _length = cursor.getCount();
                while (!cursor.isAfterLast()) {
                    int _id = cursor.getInt(INDEX_S_CALENDAR_ID);
                    eventValues.clear();
                    eventValues.put(Events.DTSTART, cursor.getLong(INDEX_S_START_TIME));
                    eventValues.put(Events.DTEND, cursor.getLong(INDEX_S_CLOSE_TIME));
                    eventValues.put(Events.TITLE, getScheduleTitle(cursor));
                    eventValues.put(Events.DESCRIPTION, getScheduleContent(cursor));
                    eventValues.put(Events.CALENDAR_ID, accountID);
                    eventValues.put(Events.EVENT_TIMEZONE, cursor.getString(INDEX_S_TIME_ZONE));
                    eventValues.put(Events.HAS_ALARM, 1);
                    // An existing event is updated in place and calendar_id is dropped from cv. A
                    // missing event gets a new event and a reminder.
                    if (isCalendarExist(_id)) {
                        resolver.update(EVENT_CONTENT_URI, eventValues, Events._ID + "=?", new String[]{_id + ""});
                        cv.remove("calendar_id");
                    } else {
                        Uri eventUri = resolver.insert(EVENT_CONTENT_URI, eventValues);
                        // A failed insert leaves the row unmarked so that a later auto import can
                        // try it again.
                        if (eventUri == null) {
                            cursor.moveToNext();
                            continue;
                        }
                        reminderValues.clear();
                        // Takes the event id from the last path segment of the returned URI, as on
                        // the task path.
                        long eventID = Long.parseLong(eventUri.getLastPathSegment());
                        reminderValues.put(Reminders.MINUTES, "60");
                        reminderValues.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                        reminderValues.put(Reminders.EVENT_ID, eventID);
                        resolver.insert(REMINDERS_CONTENT_URI, reminderValues);
                        cv.put("calendar_id", eventID);
                    }
                    // Writes status 4, plus calendar_id for a new event, to every row with this
                    // sid.
                    resolver.update(BaseContentProvider.SHAKE_DATA_SCHEDULE, cv,
                            "sid=?",
                            new String[]{cursor.getString(INDEX_S_SID)});
                    cursor.moveToNext();
                }
                cursor.close();

                if (isAutoImport) {
                    Message msg = mUIHandler.obtainMessage();
                    msg.what = IMPORT_SCHEDULE_MSG;
                    msg.arg1 = _length;
                    msg.sendToTarget();
                }
            } else {
                // No calendar exists on the device, so no rows are written.
                mUIHandler.sendEmptyMessage(IMPORT_ACCOUNT_NOT_EXIST);
            }
        }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 检查_id对应的日历事件是否存在
     */
    private boolean isCalendarExist(int _id) {
        // A null cursor counts as "absent", which sends the caller down the insert path. Any row
        // matching _id counts as present.
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(EVENT_CONTENT_URI, new String[]{Events._ID}, Events._ID + "=?",
                    new String[]{_id + ""}, null);
            if (cursor == null) {
                return false;
            } else {
                if (cursor.getCount() > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }


    /**
     * Runs on the looper of the thread that created it in onStartCommand. It turns import codes
     * into toasts; for the two count messages arg1 fills the format argument.
     */
    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Zero for IMPORT_ACCOUNT_NOT_EXIST, which is sent with sendEmptyMessage and does not
            // read it.
            int _length = msg.arg1;
            switch (msg.what) {
                case IMPORT_SCHEDULE_MSG:
                    String scheduleMsg =
                            getResources().getString(R.string.auto_import_schedule_msg);
                    // Example: a schedule auto import that matched 3 rows formats
                    // auto_import_schedule_msg with 3.
                    BaseUtils.showToast(getApplicationContext(),
                            String.format(scheduleMsg, _length), false);
                    break;
                case IMPORT_TASK_MSG:
                    String taskMsg =
                            getResources().getString(R.string.auto_import_task_msg);
                    BaseUtils.showToast(getApplicationContext(),
                            String.format(taskMsg, _length), false);
                    break;
                case IMPORT_ACCOUNT_NOT_EXIST:
                    // Shows a fixed string resource with no count. This is the only call here that
                    // passes true as the last argument.
                    BaseUtils.showToast(getApplicationContext(),
                            R.string.calendar_account_not_exist, true);
                    break;
                default:
                    break;
            }
        }
    }
}
