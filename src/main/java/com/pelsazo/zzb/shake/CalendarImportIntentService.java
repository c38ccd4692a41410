/*
 * Copies rows of the shaken task and schedule tables into the system calendar as events, one
 * intent at a time on the IntentService worker thread. Callers use startActionTask or
 * startActionSchedule with an optional record id and an auto flag. onHandleIntent dispatches to
 * the matching handler and then starts StatusSyncIntentService. Each handler selects rows,
 * resolves a target calendar from preferences or falls back to the lowest calendar id, then
 * inserts or updates one event per row. It adds a 60-minute alert reminder to new events and
 * writes status 4 and any new event id back to the source row. Counts and a missing-calendar
 * condition are reported as toasts through UIHandler.
 */
package com.pelsazo.zzb.shake;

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
import android.provider.CalendarContract;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.BaseUtils;

/**
 * An {@link IntentService} that imports shaken tasks and schedules into the
 * system calendar on a separate handler thread.
 */
public class CalendarImportIntentService extends IntentService {
    private final static boolean DEBUG = false;
    private final static String TAG = "CalendarImportIntentService";
    /**
     * These action strings pick the handler in onHandleIntent. The extras below carry the record
     * id and the auto flag.
     */
    private static final String ACTION_TASK = "com.pelsazo.zzb.action.TASK";
    private static final String ACTION_SCHEDULE = "com.pelsazo.zzb.action.SCHEDULE";

    private static final String EXTRA_TASK_ID = "com.pelsazo.zzb.extra.TASK_ID";
    private static final String EXTRA_SCHEDULE_ID = "com.pelsazo.zzb.extra.SCHEDULE_ID";

    private static final String EXTRA_AUTO_IMPORT = "auto_import";

    /**
     * Created in onStartCommand, which runs on the main thread, so the handler is bound to the
     * main looper. Its toasts therefore run there even though the import handlers run on the
     * worker thread.
     */
    private Handler mUIHandler;

    /**
     * Message codes for UIHandler. For the first two, arg1 carries the number of selected rows.
     */
    private final static int IMPORT_TASK_MSG = 1000;
    private final static int IMPORT_SCHEDULE_MSG = 1001;
    private final static int IMPORT_ACCOUNT_NOT_EXIST = 1002;

    /**
     * Column order must match the INDEX_ constants below. calendar_id, at index 13, holds the
     * event id saved by an earlier import.
     */
    private static final String[] TASK_PROJECTION = new String[]{
            "_id",
            "colorid",// 1
            "creater",// 2
            "ctime", //3
            "cus_name", //4
            "detail", //5
            "executor", //6
            "link", //7
            "stime", //8
            "task_status", //9
            "tid", //10
            "time_zone",//11
            "title",//12
            "calendar_id"
    };

    /**
     * Column order must match the INDEX_S_ constants. Unlike the task projection, it starts with
     * sid rather than _id.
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
            "calendar_id"
    };


    private final static int INDEX_ID = 0;
    private final static int INDEX_COLOR_ID = 1;
    private final static int INDEX_CREATER = 2;
    private final static int INDEX_CLOSE_TIME = 3;
    private final static int INDEX_CUS_NAME = 4;
    private final static int INDEX_DETAIL = 5;
    private final static int INDEX_EXECUTOR = 6;
    private final static int INDEX_LINK = 7;
    private final static int INDEX_START_TIME = 8;
    private final static int INDEX_TASK_STATUS = 9;
    private final static int INDEX_TID = 10;
    private final static int INDEX_TIME_ZONE = 11;
    private final static int INDEX_TITLE = 12;
    private final static int INDEX_CALENDAR_ID = 13;

    private final static int INDEX_S_SID = 0;
    private final static int INDEX_S_CONTACT = 1;
    private final static int INDEX_S_CONTACT_TYPE = 2;
    private final static int INDEX_S_CLOSE_TIME = 3;
    private final static int INDEX_S_CUS_NAME = 4;
    private final static int INDEX_S_DETAIL = 5;
    private final static int INDEX_S_LINK = 6;
    private final static int INDEX_S_TITLE = 7;
    private final static int INDEX_S_TYPE = 8;
    private final static int INDEX_S_START_TIME = 9;
    private final static int INDEX_S_TIME_ZONE = 10;
    private final static int INDEX_S_CALENDAR_ID = 11;

    /**
     * Calendar provider URIs, written as literal strings. Events and reminders are inserted and
     * updated through them.
     */
    public final Uri EVENT_CONTENT_URI = Uri.parse("content://com.android.calendar/events");
    public final Uri REMINDERS_CONTENT_URI = Uri.parse("content://com.android.calendar/reminders");

    public CalendarImportIntentService() {
        super("CalendarImportIntentService");
    }

    /**
     * Starts this service to import a task into the calendar. If
     * the service is already performing a task this action will be queued.
     *
     * @param context
     * @see IntentService
     */
    public static void startActionTask(Context context, String item,
                                       boolean isAuto) {
        // The record id may be null or empty. With isAuto false, that makes the handler fall back
        // to every row with status 2.
        Intent intent = new Intent(context, CalendarImportIntentService.class);
        intent.setAction(ACTION_TASK);
        intent.putExtra(EXTRA_TASK_ID, item);
        intent.putExtra(EXTRA_AUTO_IMPORT, isAuto);
        context.startService(intent);
    }

    /**
     * Starts this service to import a schedule into the calendar. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionSchedule(Context context, String item,
                                           boolean isAuto) {
        Intent intent = new Intent(context, CalendarImportIntentService.class);
        intent.setAction(ACTION_SCHEDULE);
        intent.putExtra(EXTRA_SCHEDULE_ID, item);
        intent.putExtra(EXTRA_AUTO_IMPORT, isAuto);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_TASK.equals(action)) {
                final String task = intent.getStringExtra(EXTRA_TASK_ID);
                boolean isAuto = intent.getBooleanExtra(EXTRA_AUTO_IMPORT, false);
                handleActionTask(task, isAuto);
            } else if (ACTION_SCHEDULE.equals(action)) {
                final String schedule = intent
                        .getStringExtra(EXTRA_SCHEDULE_ID);
                boolean isAuto = intent.getBooleanExtra(EXTRA_AUTO_IMPORT, false);
                handleActionSchedule(schedule, isAuto);
            }
            // Runs after either action, and also after an unrecognised action, so a status sync is
            // started for every non-null intent.
            StatusSyncIntentService.startActionAll(getApplicationContext());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A fresh handler is made on each start. The super call queues the intent only after this
        // assignment, so the handler exists before onHandleIntent runs.
        mUIHandler = new UIHandler();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Imports the matching tasks into the calendar in the provided background
     * thread.
     */
    private synchronized void handleActionTask(String task, boolean isAuto) {
        Cursor cur = null;
        int num;
        String select, selection[];
        ContentResolver cr = getContentResolver();
        // There are three selections. Auto mode takes every row with synced 0 whose status is
        // neither 1 nor 4. A manual call without an id takes rows with status 2, the value
        // CalendarActionDialog writes. Otherwise only the row with this tid is taken. For example,
        // isAuto true with task "T1" still ignores T1 and uses the first selection.
        if (isAuto || task == null || task.length() == 0) {
            if (isAuto) {
                select = "synced=? and status not in (?,?)";
                selection = new String[]{
                        "0", "1", "4"
                };
            } else {
                select = "status=?";
                selection = new String[]{"2"};
            }
        } else {
            select = "tid=?";
            selection = new String[]{task};
        }
        cur = cr.query(BaseContentProvider.SHAKE_DATA_TASK, TASK_PROJECTION,
                select, selection, null);
        // An empty result ends the call quietly, with no toast even in auto mode.
        if (cur == null || !cur.moveToFirst()) {
            if (cur != null) cur.close();
            return;
        }
        // A negative id means the device has no calendar. The user is told through
        // IMPORT_ACCOUNT_NOT_EXIST, and nothing is written.
        int idx = getTaskAccountExist();
        if (idx < 0) {
            cur.close();
            mUIHandler.sendEmptyMessage(IMPORT_ACCOUNT_NOT_EXIST);
            return;
        }
        ContentValues values = new ContentValues();
        // values_ is the write-back for the source row: status 4 for every processed row, plus
        // calendar_id only when a new event was created. The auto selection excludes status 4, so
        // a written-back row is not auto-imported again.
        ContentValues values_ = new ContentValues();
        ContentValues values_r = new ContentValues();
        values_.put("status", 4);
        // num counts every selected row, including rows skipped after a failed insert, and it is
        // the number shown in the auto-import toast.
        num = cur.getCount();
        try {
        for (; !cur.isAfterLast(); cur.moveToNext()) {
            // each row refers to its own calendar event
            int event_id = cur.getInt(INDEX_CALENDAR_ID);
            // Removed on each row so that an event id from a previous row is not written onto a
            // row whose event already exists.
            values_.remove("calendar_id");
            values.clear();
            values.put(CalendarContract.Events.DTSTART, cur.getLong(INDEX_START_TIME));
            values.put(CalendarContract.Events.DTEND, cur.getLong(INDEX_CLOSE_TIME));
            values.put(CalendarContract.Events.TITLE, getTaskTitle(cur));
            values.put(CalendarContract.Events.DESCRIPTION, getTaskContent(cur));
            values.put(CalendarContract.Events.CALENDAR_ID, idx);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, cur.getString(INDEX_TIME_ZONE));
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            // An event deleted from the calendar since the last import is recreated, and its new
            // id replaces the stored one.
            if (isCalendarExist(event_id)) {
                cr.update(EVENT_CONTENT_URI, values, "_id=?", new String[]{event_id + ""});
            } else {
                Uri newEvent = cr.insert(EVENT_CONTENT_URI, values);
                // A failed insert skips the write-back, so the row keeps its status and may be
                // selected again on a later run.
                if (newEvent == null) continue;
                values_r.clear();
                // The new event's id is the last path segment of the returned URI; for example,
                // ".../events/57" gives 57.
                long eventID = Long.parseLong(newEvent.getLastPathSegment());
                // Only newly created events get a reminder, an alert 60 minutes before the start.
                // The update branch does not touch reminders.
                values_r.put(CalendarContract.Reminders.MINUTES, "60");
                values_r.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                values_r.put(CalendarContract.Reminders.EVENT_ID, eventID);
                cr.insert(REMINDERS_CONTENT_URI, values_r);
                values_.put("calendar_id", eventID);
            }
            // The update is keyed on tid, so every row sharing this tid receives the same
            // write-back.
            cr.update(BaseContentProvider.SHAKE_DATA_TASK, values_, "tid=?", new String[]{cur.getString(INDEX_TID)});
        }
        } finally {
            cur.close();
        }
        // Only automatic imports report a count. Manual imports finish without a toast.
        if (isAuto) {
            Message msg = mUIHandler.obtainMessage();
            msg.what = IMPORT_TASK_MSG;
            msg.arg1 = num;
            msg.sendToTarget();
        }
    }

    /**
     * Fills R.string.calendar_task_content with link, detail, creator and executor in that order,
     * so the format string's placeholders must follow the same order.
     */
    private String getTaskContent(Cursor cur) {
        String link = cur.getString(INDEX_LINK), detail = cur.getString(INDEX_DETAIL), creater = cur.getString(INDEX_CREATER), executor = cur.getString(INDEX_EXECUTOR);

        String content = String.format(getResources().getString(R.string.calendar_task_content), link, detail, creater, executor);

        return content;
    }

    /**
     * Arguments are link, detail, contact and contact type, in the order
     * R.string.calendar_schedule_content expects.
     */
    private String getScheduleContent(Cursor cur) {
        String link = cur.getString(INDEX_S_LINK), detail = cur.getString(INDEX_S_DETAIL), contact = cur.getString(INDEX_S_CONTACT), type = cur.getString(INDEX_S_CONTACT_TYPE);

        String content = String.format(getResources().getString(R.string.calendar_schedule_content), link, detail, contact, type);
        return content;
    }

    /**
     * Builds the title from the translated status, the customer name with a " : " suffix when it
     * is present, and the task title. For example, customer "C1" and title "Call" give the
     * arguments label, "C1 : ", "Call"; an empty customer name gives "" instead.
     */
    private String getTaskTitle(Cursor cur) {
        String status = getTaskStatus(cur.getString(INDEX_TASK_STATUS));

        String cusname = cur.getString(INDEX_CUS_NAME);
        if (cusname == null || cusname.length() == 0) {
            cusname = "";
        } else {
            cusname += " : ";
        }
        String tt = cur.getString(INDEX_TITLE);
        String title = String.format(getResources().getString(R.string.calendar_task_title), status, cusname, tt);
        return title;
    }

    /**
     * Maps a raw status through two parallel arrays: where org matches, the label at the same
     * position in flag is used. An unmatched or null status is returned unchanged. flag must be at
     * least as long as org.
     */
    private String getTaskStatus(String status) {
        String[] org = getResources().getStringArray(R.array.calendar_task_status_org);
        String[] flag = getResources().getStringArray(R.array.calendar_task_status);

        String result = status;

        for (int i = 0; i < org.length; i++) {
            if (org[i].equals(status)) {
                result = flag[i];
            }
        }

        return result;
    }

    /**
     * Uses the same customer-name prefix rule as the task title, but the schedule format takes
     * only the prefix and the title.
     */
    private String getScheduleTitle(Cursor cur) {
        String cusname = cur.getString(INDEX_S_CUS_NAME);
        if (cusname == null || cusname.length() == 0) {
            cusname = "";
        } else {
            cusname += " : ";
        }
        String tt = cur.getString(INDEX_S_TITLE);
        String title = String.format(getResources().getString(R.string.calendar_schedule_title), cusname, tt);
        return title;
    }

    /**
     * 第一个日历账户的id, 没有则返回 -1
     */
    private int getDefaultAccount() {
        // Ordering by ascending _id makes the "first" calendar the one with the lowest id.
        Cursor cur = null;
        try {
            Uri uri = Uri.parse("content://com.android.calendar/calendars");
            //查询日历账户列表
            cur = getContentResolver().query(uri, new String[]{CalendarContract.Calendars._ID}, null, null, " " + CalendarContract.Calendars._ID + " asc ");
            if (cur == null || !cur.moveToFirst())
                return -1;
            return cur.getInt(0);
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }

    /**
     * 账号是否存在
     *
     * @param accountId
     * @return
     */
    private boolean accountExist(String accountId) {
        // Ids are compared as strings, so a stored value such as "03" does not match calendar 3.
        // Callers check accountId for null before calling.
        Cursor cur = null;
        try {
            Uri uri = Uri.parse("content://com.android.calendar/calendars");
            //查询日历账户列表
            cur = getContentResolver().query(uri, new String[]{CalendarContract.Calendars._ID}, null, null, " " + CalendarContract.Calendars._ID + " asc ");
            if (cur == null || !cur.moveToFirst())
                return false;
            for (; !cur.isAfterLast(); cur.moveToNext()) {
                if (accountId.equals(cur.getString(0))) {
                    return true;
                }
            }
            return false;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }

    /**
     * Uses the calendar id saved under task_calendar_account while that calendar still exists, and
     * otherwise the lowest calendar id. For example, a saved "5" with calendars 2 and 7 present
     * gives 2.
     */
    private int getTaskAccountExist() {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String account = pres.getString("task_calendar_account", null);
        if (account == null || !accountExist(account)) {
            return getDefaultAccount();
        } else {
            return Integer.parseInt(account);
        }
    }

    /**
     * Same rule as the task lookup, using the schedule_calendar_account preference.
     */
    private int getScheduleAccountExist() {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String account = pres.getString("schedule_calendar_account", null);
        if (account == null || !accountExist(account)) {
            return getDefaultAccount();
        } else {
            return Integer.parseInt(account);
        }
    }

    /**
     * Imports the matching schedules into the calendar in the provided
     * background thread.
     */
    private void handleActionSchedule(String schedule, boolean isAuto) {
        // Mirrors handleActionTask: the same three selections, keyed on sid instead of tid, and
        // the same write-back of status 4 and new event ids.
        Cursor cur = null;
        int num;
        String select, selection[];
        ContentResolver cr = getContentResolver();
        if (isAuto || schedule == null || schedule.length() == 0) {
            if (isAuto) {
                select = "synced=? and status not in (?,?)";
                selection = new String[]{
                        "0", "1", "4"
                };
            } else {
                select = "status=?";
                selection = new String[]{"2"};
            }
        } else {
            select = "sid=?";
            selection = new String[]{schedule};
        }
        cur = cr.query(BaseContentProvider.SHAKE_DATA_SCHEDULE, SCHEDULE_PROJECTION,
                select, selection, null);
        if (cur == null || !cur.moveToFirst()) {
            if (cur != null) cur.close();
            return;
        }

        int idx = getScheduleAccountExist();
        if (idx < 0) {
            cur.close();
            mUIHandler.sendEmptyMessage(IMPORT_ACCOUNT_NOT_EXIST);
            return;
        }
        ContentValues values = new ContentValues();
        ContentValues values_r = new ContentValues();
        ContentValues values_ = new ContentValues();
        values_.put("status", 4);
        num = cur.getCount();
        for (; !cur.isAfterLast(); cur.moveToNext()) {
            // each row refers to its own calendar event
            int event_id = cur.getInt(INDEX_S_CALENDAR_ID);
            values_.remove("calendar_id");
            values.clear();
            values.put(CalendarContract.Events.DTSTART, cur.getLong(INDEX_S_START_TIME));
            values.put(CalendarContract.Events.DTEND, cur.getLong(INDEX_S_CLOSE_TIME));
            values.put(CalendarContract.Events.TITLE, getScheduleTitle(cur));
            values.put(CalendarContract.Events.DESCRIPTION, getScheduleContent(cur));
            values.put(CalendarContract.Events.CALENDAR_ID, idx);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, cur.getString(INDEX_S_TIME_ZONE));
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            if (isCalendarExist(event_id)) {
                cr.update(EVENT_CONTENT_URI, values, "_id=?", new String[]{event_id + ""});
            } else {
                Uri newEvent = cr.insert(EVENT_CONTENT_URI, values);
                if (newEvent == null) continue;
                values_r.clear();
                long eventID = Long.parseLong(newEvent.getLastPathSegment());
                values_r.put(CalendarContract.Reminders.MINUTES, "60");
                values_r.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                values_r.put(CalendarContract.Reminders.EVENT_ID, eventID);
                cr.insert(REMINDERS_CONTENT_URI, values_r);
                values_.put("calendar_id", eventID);
            }
            // Keyed on sid. As with tasks, status 4 keeps the row out of later auto selections.
            cr.update(BaseContentProvider.SHAKE_DATA_SCHEDULE, values_, "sid=?", new String[]{cur.getString(INDEX_S_SID)});
        }
        cur.close();

        if (isAuto) {
            Message msg = mUIHandler.obtainMessage();
            msg.what = IMPORT_SCHEDULE_MSG;
            msg.arg1 = num;
            msg.sendToTarget();
        }
    }

    /**
     * Checks the row count rather than moving the cursor. A null cursor is treated as no such
     * event.
     */
    private boolean isCalendarExist(int event_id) {
        Cursor cur = null;
        try {
            cur = getContentResolver().query(EVENT_CONTENT_URI, new String[]{CalendarContract.Events._ID}, CalendarContract.Events._ID + "=?", new String[]{event_id + ""}, null);
            if (cur == null) {
                return false;
            } else if (cur.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }

    /**
     * Runs on the main looper it was created on. arg1 carries a count only for the two import
     * messages.
     */
    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int num = msg.arg1;
            switch (msg.what) {
                case IMPORT_TASK_MSG:
                    String task = getResources().getString(R.string.auto_import_task_msg);
                    BaseUtils.showToast(getApplicationContext(), String.format(task, num));
                    break;
                case IMPORT_SCHEDULE_MSG:
                    String schedule = getResources().getString(R.string.auto_import_schedule_msg);
                    BaseUtils.showToast(getApplicationContext(), String.format(schedule, num));
                    break;
                case IMPORT_ACCOUNT_NOT_EXIST:
                    BaseUtils.showToast(getApplicationContext(), "2131296340");
                    break;
            }
        }
    }

}
