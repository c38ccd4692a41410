/*
 * Binds a cursor of mixed rows (SMS batches, schedules and tasks, told apart by the type column)
 * to three row layouts, and turns each row's handle and quit buttons into asynchronous
 * content-provider updates. newView picks a layout through getItemViewType, bindView fills it and
 * tags the buttons with the row's id, and onClick reads that tag back to choose an update. Each
 * update writes a status (2 for handle, 1 for quit) plus a timestamp and carries a token. When the
 * update finishes, QueryService.onUpdateComplete uses the token to start SMS sending, a status
 * sync or a calendar import. SMS rows with many numbers may first go through a confirmation dialog
 * controlled by a shared preference.
 */
package com.pelsazo.zzb.shake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.belnetia.base.contentprovider.AsyncQueryService;
import com.belnetia.base.contentprovider.BaseContentProvider;
import com.belnetia.base.sms.SmsSendService;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.BaseUtils;

public class ShakeDataAdapter extends CursorAdapter implements View.OnClickListener {

    private final static boolean DEBUG = false;

    /**
     * Column names in the order the INDEX_ constants below assume; each INDEX_ value is a position
     * in this array, e.g. INDEX_TYPE 5 is "type".
     */
    private static final String[] PROJECTION = new String[] {
        "_id", "body",
        "syncid", "tels",
        "time", "type",
        "creater", "cus_name",
        "detail", "task_status",
        "title", "tid",
        "sid", "contact"
    };

    /**
     * Cursor reads go by these positions, not by name, so the cursor given to the adapter must
     * expose its columns in PROJECTION's order; reordering either side breaks every bind.
     */
    private static final int INDEX_ID = 0;

    private static final int INDEX_BODY = 1;

    private static final int INDEX_SYNC_ID = 2;

    private static final int INDEX_TELS = 3;

    private static final int INDEX_TIME = 4;

    private static final int INDEX_TYPE = 5;

    private static final int INDEX_CREATER = 6;

    private static final int INDEX_CUS_NAME = 7;

    private static final int INDEX_DETAIL = 8;

    private static final int INDEX_TASK_STATUS = 9;

    private static final int INDEX_TITLE = 10;

    private static final int INDEX_TID = 11;

    private static final int INDEX_SID = 12;

    private static final int INDEX_CONTACT = 13;

    private static final String TAG = "ShakeDataAdapter";

    /**
     * Tokens passed with each update and switched on in QueryService.onUpdateComplete to pick the
     * follow-up work; they only need to be distinct from one another.
     */
    private static final int TOKEN_HANDLE_ACTION = 1000;

    private static final int TOKEN_QUIT_ACTION = 1001;

    private static final int TOKEN_TASK_HANDLE_ACTION = 1003;

    private static final int TOKEN_TASK_QUIT_ACTION = 1002;

    private static final int TOKEN_SCHEDULE_HANDLE_ACTION = 1005;

    private static final int TOKEN_SCHEDULE_QUIT_ACTION = 1004;

    /**
     * Adapter view types, which differ from the data type values in the type column: data type 1
     * (schedule) maps to view type 2 and data type 2 (task) to view type 1.
     */
    private static final int ITEM_TYPE_SMS = 0;
    private static final int ITEM_TYPE_TASK = 1;
    private static final int ITEM_TYPE_SCHEDULE = 2;
    /**
     * Must equal the number of view types getItemViewType returns for valid rows, since the list
     * recycles views separately per type.
     */
    private static final int ITEM_TYPE_COUNT = 3;

    /**
     * Key in the default preferences, read as true unless set; when true, SMS rows at or above
     * MAX_GROUP_TELS_COUNT numbers ask for confirmation before handling. The dialog's checkbox
     * stores the opposite of its checked state here.
     */
    public static final String SMS_CONFIRM_KEY = "pref_sms_confirm_key";

    /**
     * Threshold on the count of ';'-separated numbers: 50 or more triggers the confirmation, 49
     * does not.
     */
    private static final int MAX_GROUP_TELS_COUNT = 50;

    /**
     * The activity this adapter was built with, used for dialogs and preferences.
     */
    private Activity mActivity;

    private final LayoutInflater mInflater;

    /**
     * Static, so it is shared by all adapters; onClick replaces it before any handle or quit
     * method runs, and those methods (two of them static) rely on it being set.
     */
    private static QueryService mService;

    /**
     * @param context     The activity hosting the list.
     * @param c           The cursor from which to get the data.
     * @param autoRequery Whether the cursor is requeried when its data changes.
     */
    public ShakeDataAdapter(Activity context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mInflater = LayoutInflater.from(context);
        mActivity = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The view type comes from the row at this position, so the layout inflated here matches
        // the holder class that bindView later casts the tag to.
        int type = getItemViewType(cursor.getPosition());
        View view = null;
        switch (type) {
            case ITEM_TYPE_SMS:
                view = getSmsItemView();
                break;

            case ITEM_TYPE_TASK:
                view = getTaskItemView();
                break;

            case ITEM_TYPE_SCHEDULE:
                view = getScheduleView();
                break;
        }
        return  view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Dispatches on the raw data type, not the view type: 1 binds a schedule and 2 a task,
        // matching the holder newView created for the same row.
        int type = cursor.getInt(INDEX_TYPE);
        switch (type) {
            case 0:
                bindSmsView(view, context, cursor);
                break;

            case 1:
                bindScheduleView(view, context, cursor);
                break;

            case 2:
                bindTaskView(view, context, cursor);
                break;
        }
    }

    // Data type 0 is an SMS, 1 a schedule and 2 a task.
    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        // Moves the adapter's cursor to the position as a side effect before reading its type; a
        // type outside 0 to 2 leaves viewType at -1.
        cursor.moveToPosition(position);
        int type = cursor.getInt(INDEX_TYPE);
        int viewType = -1;
        switch (type) {
            case 1:
                viewType = ITEM_TYPE_SCHEDULE;
                break;

            case 0:
                viewType = ITEM_TYPE_SMS;
                break;

            case 2:
                viewType = ITEM_TYPE_TASK;
                break;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    /**
     * Inflates the SMS row and caches its text views in a holder set as the row's tag, so
     * bindSmsView finds them on recycled rows without repeated lookups.
     */
    private View getSmsItemView() {
        View v = mInflater.inflate(R.layout.shake_item_layout, null);
        ShakeViewHolder vh = new ShakeViewHolder();
        vh.mContent = (TextView) v.findViewById(R.id.shake_content);
        vh.mHandle = (TextView) v.findViewById(R.id.shake_handle);
        vh.mQuit = (TextView) v.findViewById(R.id.shake_quit);
        vh.mTels = (TextView) v.findViewById(R.id.shake_tels);
        vh.mTotal = (TextView) v.findViewById(R.id.shake_tels_total);
        vh.mTime = (TextView) v.findViewById(R.id.shake_time);
        v.setTag(vh);
        return v;
    }

    /**
     * Same pattern as getSmsItemView for schedule rows, whose handle and quit buttons have their
     * own ids that onClick tells apart.
     */
    private View getScheduleView() {
        View v = mInflater.inflate(R.layout.shake_schedule_item_layout, null);
        ShakeScheduleViewHolder vh = new ShakeScheduleViewHolder();
        vh.mContent = (TextView) v.findViewById(R.id.shake_content);
        vh.mHandle = (TextView) v.findViewById(R.id.shake_schedule_handle);
        vh.mQuit = (TextView) v.findViewById(R.id.shake_schedule_quit);
        vh.mTitle = (TextView) v.findViewById(R.id.shake_title);
        vh.mTime = (TextView) v.findViewById(R.id.shake_time);
        v.setTag(vh);
        return v;
    }

    /**
     * Same pattern for task rows, with task-specific handle and quit ids routed to the task update
     * methods.
     */
    private View getTaskItemView() {
        View v = mInflater.inflate(R.layout.shake_task_item_layout, null);
        ShakeTaskViewHolder vh = new ShakeTaskViewHolder();
        vh.mContent = (TextView) v.findViewById(R.id.shake_content);
        vh.mHandle = (TextView) v.findViewById(R.id.shake_task_handle);
        vh.mQuit = (TextView) v.findViewById(R.id.shake_task_quit);
        vh.mTitle = (TextView) v.findViewById(R.id.shake_title);
        vh.mTime = (TextView) v.findViewById(R.id.shake_time);
        v.setTag(vh);
        return v;
    }

    private void bindSmsView(View view, Context context, Cursor cursor) {
        ShakeViewHolder vh = (ShakeViewHolder) view.getTag();
        String tels = cursor.getString(INDEX_TELS);
        String body = cursor.getString(INDEX_BODY);
        long time = cursor.getLong(INDEX_TIME);
        String syncId = cursor.getString(INDEX_SYNC_ID);
        vh.mContent.setText(body);
        vh.mTels.setText(tels);
        vh.mTime.setText(BaseUtils.getDate(time, "yyyy/MM/dd HH:mm"));
        // Counts recipients by splitting on ';'. String.split drops trailing empty pieces, so
        // "a;b;c" and "a;b;c;" both give 3, while an empty string still counts as 1.
        int total = tels.split(";").length;
        String con = context.getResources().getString(R.string.shake_tels_total);
        con = String.format(con, total);
        vh.mTotal.setText(con);
        // Both buttons share one holder carrying the sync id and numbers, so onClick can act on
        // this row without going back to the cursor, whose position may have moved.
        ShakeDataHolder dh = new ShakeDataHolder();
        dh.mSyncId = syncId;
        dh.mTels = tels;
        vh.mQuit.setTag(dh);
        vh.mHandle.setTag(dh);
        vh.mQuit.setOnClickListener(this);
        vh.mHandle.setOnClickListener(this);
    }

    private void bindScheduleView(View view, Context context, Cursor cursor) {
        ShakeScheduleViewHolder vh = (ShakeScheduleViewHolder) view.getTag();
        String cus_name = cursor.getString(INDEX_CUS_NAME);
        long time = cursor.getLong(INDEX_TIME);
        String sid = cursor.getString(INDEX_SID);
        String title = cursor.getString(INDEX_TITLE);
        // Content is "customer: title" when both are non-empty, e.g. customer C1 and title Call
        // give "C1: Call"; otherwise whichever is present, with the title used when the customer
        // is missing.
        if (cus_name != null && cus_name.length() != 0) {
            if (title !=  null && title.length() != 0) {
                vh.mContent.setText(cus_name+": "+title);
            } else {
                vh.mContent.setText(cus_name);
            }
        } else {
            vh.mContent.setText(title);
        }
        vh.mTime.setText(BaseUtils.getDate(time, "yyyy/MM/dd"));
        // Schedule buttons are tagged with the bare sid; onClick calls toString on it and passes
        // it as the update's selection argument.
        vh.mQuit.setTag(sid);
        vh.mHandle.setTag(sid);
        vh.mQuit.setOnClickListener(this);
        vh.mHandle.setOnClickListener(this);
    }

    private void bindTaskView(View view, Context context, Cursor cursor) {
        ShakeTaskViewHolder vh = (ShakeTaskViewHolder) view.getTag();
        String cus_name = cursor.getString(INDEX_CUS_NAME);
        long time = cursor.getLong(INDEX_TIME);
        String tid = cursor.getString(INDEX_TID);
        String title = cursor.getString(INDEX_TITLE);
        String status = cursor.getString(INDEX_TASK_STATUS);
        if (cus_name != null && cus_name.length() != 0) {
            if (title !=  null && title.length() != 0) {
                vh.mContent.setText(cus_name+": "+title);
            } else {
                vh.mContent.setText(cus_name);
            }
        } else {
            vh.mContent.setText(title);
        }
        Log.i("##debug", status+"##");
        // On task rows the title view shows the task status; the title already appears in the
        // content line.
        vh.mTitle.setText(""+status);
        vh.mTime.setText(BaseUtils.getDate(time, "yyyy/MM/dd"));
        // Task buttons carry the tid, which selects the row to update and, for handle, also
        // becomes the cookie for the calendar import.
        vh.mQuit.setTag(tid);
        vh.mHandle.setTag(tid);
        vh.mQuit.setOnClickListener(this);
        vh.mHandle.setOnClickListener(this);
    }

    private static class ShakeViewHolder {
        private TextView mQuit;
        private TextView mHandle;
        private TextView mContent;
        private TextView mTels;
        private TextView mTime;
        private TextView mTotal;
    }

    private static class ShakeScheduleViewHolder {
        private TextView mQuit;
        private TextView mHandle;
        private TextView mContent;
        private TextView mTitle;
        private TextView mTime;
    }

    private static class ShakeTaskViewHolder {
        private TextView mQuit;
        private TextView mHandle;
        private TextView mContent;
        private TextView mTitle;
        private TextView mTime;
    }

    /**
     * Tag for the two SMS buttons: the sync id selects the rows to update, and the ';'-separated
     * numbers decide whether confirmation is needed.
     */
    private static class ShakeDataHolder {
        private String mSyncId;
        private String mTels;
    }

    @Override
    public void onClick(View v) {
        // The service is tied to this adapter's activity, and it is replaced on every click.
        mService = new QueryService(mActivity);
        // Buttons are told apart by view id. SMS buttons carry a ShakeDataHolder tag while
        // schedule and task buttons carry a plain id string, so each cast depends on which bind
        // method set the tag.
        switch (v.getId()) {
            case R.id.shake_handle:
                ShakeDataHolder sdh2 = (ShakeDataHolder) v.getTag();
                String[] tels = sdh2.mTels.split(";");
                int len = tels.length;
                SharedPreferences spref = PreferenceManager
                        .getDefaultSharedPreferences(mActivity);
                // With 60 numbers and the preference unset (default true), the dialog is shown;
                // with 60 numbers after the checkbox was ticked, or with only 3 numbers, the
                // update runs directly.
                if (len >= MAX_GROUP_TELS_COUNT && spref.getBoolean(SMS_CONFIRM_KEY, true)) {
                    showSmsConfirmDialog(sdh2.mSyncId);
                } else {
                    handleAction(sdh2.mSyncId);
                }
                break;

            case R.id.shake_quit:
                ShakeDataHolder sdh1 = (ShakeDataHolder) v.getTag();
                handleQuitAction(sdh1.mSyncId);
                break;

            case R.id.shake_schedule_handle:
                String sid = v.getTag().toString();
                handleScheduleAction(sid);
                break;

            case R.id.shake_task_handle:
                String tid = v.getTag().toString();
                handleTaskAction(tid);
                break;

            case R.id.shake_task_quit:
                String quitId = v.getTag().toString();
                handleTaskQuitAction(quitId);
                break;

            case R.id.shake_schedule_quit:
                String quitId2 = v.getTag().toString();
                handleScheduleQuitAction(quitId2);
                break;
        }
    }

    private void showSmsConfirmDialog(final String syncId) {
        View v = LayoutInflater.from(mActivity).inflate
                (R.layout.sms_send_confirm_dialog_layout, null);
        CheckBox mCheckBox = (CheckBox) v.findViewById
                (R.id.sms_confirm_dialog_settings);
        // Ticking the box stores false under SMS_CONFIRM_KEY, turning off the dialog for later
        // large groups; unticking stores true again. commit writes synchronously.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences spref = PreferenceManager
                        .getDefaultSharedPreferences(mActivity);
                SharedPreferences.Editor editor = spref.edit();
                editor.putBoolean(ShakeDataAdapter.SMS_CONFIRM_KEY, !isChecked);
                editor.commit();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.sms_confirm_dialog_title)
                .setView(v)
                .setPositiveButton(R.string.sms_confirm_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleAction(syncId);
                    }
                })
                .setNegativeButton(R.string.sms_confirm_dialog_quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleQuitAction(syncId);
                    }
                });
        builder.create().show();
    }

    /**
     * Marks every row with this sync id as handled (status 2) and stamps send_time; once the
     * update finishes, the TOKEN_HANDLE_ACTION branch starts SMS sending. No cookie is passed
     * because that follow-up needs none.
     */
    private static void handleAction(String syncId) {
        ContentValues value = new ContentValues();
        value.put("status", 2);
        value.put("send_time",
                  System.currentTimeMillis());
        mService.startUpdate(TOKEN_HANDLE_ACTION, null,
                BaseContentProvider.SHAKE_DATA_URI, value,
                "syncid=?",
                new String[]{syncId});
    }

    /**
     * Marks the task with this tid as handled and stamps local_time; the tid is also passed as the
     * cookie, which onUpdateComplete hands to the calendar import.
     */
    private  void handleTaskAction(String syncId) {
        ContentValues value = new ContentValues();
        value.put("status", 2);
        value.put("local_time",
                System.currentTimeMillis());
        mService.startUpdate(TOKEN_TASK_HANDLE_ACTION, syncId,
                BaseContentProvider.SHAKE_DATA_TASK, value,
                "tid=?",
                new String[]{syncId});
    }

    /**
     * Same as handleTaskAction for schedules: selects by sid on the schedule URI, and the sid
     * cookie drives the schedule import on completion.
     */
    private  void handleScheduleAction(String syncId) {
        ContentValues value = new ContentValues();
        value.put("status", 2);
        value.put("local_time",
                System.currentTimeMillis());
        mService.startUpdate(TOKEN_SCHEDULE_HANDLE_ACTION, syncId,
                BaseContentProvider.SHAKE_DATA_SCHEDULE, value,
                "sid=?",
                new String[]{syncId});
    }

    /**
     * Marks the SMS rows with this sync id as quit (status 1); on completion a status sync starts
     * instead of sending.
     */
    private static void handleQuitAction(String syncId) {
        ContentValues value = new ContentValues();
        value.put("status", 1);
        value.put("send_time",
                System.currentTimeMillis());
        mService.startUpdate(TOKEN_QUIT_ACTION, null,
                BaseContentProvider.SHAKE_DATA_URI, value,
                "syncid=?",
                new String[]{syncId});
    }

    /**
     * Quits a task with status 1 and no cookie; on completion a full status sync starts.
     */
    private void handleTaskQuitAction(String quitId) {
        ContentValues value = new ContentValues();
        value.put("status", 1);
        value.put("local_time",
                System.currentTimeMillis());
        mService.startUpdate(TOKEN_TASK_QUIT_ACTION, null,
                BaseContentProvider.SHAKE_DATA_TASK, value,
                "tid=?",
                new String[]{quitId});
    }

    /**
     * Quits a schedule the same way as handleTaskQuitAction, sharing its completion branch.
     */
    private void handleScheduleQuitAction(String quitId) {
        ContentValues value = new ContentValues();
        value.put("status", 1);
        value.put("local_time",
                System.currentTimeMillis());
        mService.startUpdate(TOKEN_SCHEDULE_QUIT_ACTION, null,
                BaseContentProvider.SHAKE_DATA_SCHEDULE, value,
                "sid=?",
                new String[]{quitId});
    }

    /**
     * Runs the updates through AsyncQueryService and reacts as each one finishes, keeping the
     * context it was built with to start the follow-up services.
     */
    private static class QueryService extends AsyncQueryService {
        private Context mContext;
        public QueryService(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            switch (token) {
                case TOKEN_HANDLE_ACTION:
                    SmsSendService.sendSms(mContext);
                    break;

                case TOKEN_QUIT_ACTION:
                    StatusSyncIntentService.startActionSyncStatus(mContext);
                    break;

                case TOKEN_TASK_QUIT_ACTION:
                case TOKEN_SCHEDULE_QUIT_ACTION:
                    StatusSyncIntentService.startActionAll(mContext);
                    break;

                case TOKEN_TASK_HANDLE_ACTION:
                    // cookie is the tid that handleTaskAction passed, so it is non-null on this
                    // path.
                    CalendarImportIntentService.startActionTask
                            (mContext, cookie.toString(), false);
                    break;

                case TOKEN_SCHEDULE_HANDLE_ACTION:
                    CalendarImportIntentService.startActionSchedule
                            (mContext, cookie.toString(), false);
                    break;
            }
        }
    }
}
