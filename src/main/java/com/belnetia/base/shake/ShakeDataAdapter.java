/*
 * Renders a list of pending items of three kinds (SMS sends, tasks and schedules) from one cursor,
 * and turns a tap on each row's handle or quit button into an asynchronous content-provider
 * update. Each row's stored type column picks both the layout inflated by newView and the binder
 * used by bindView. The binders tag the buttons with the row's identifiers, and onClick reads
 * those tags back. Each update carries a token that QueryService.onUpdateComplete uses to start
 * the follow-up service. onClick creates the QueryService that every update method uses, so a
 * click must come before any update, including one fired from the SMS confirmation dialog.
 */
package com.belnetia.base.shake;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.belnetia.base.contentprovider.AsyncQueryService;
import com.belnetia.base.contentprovider.BaseContentProvider;
import com.belnetia.base.sms.SmsSendService;
import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.zzb.R;

public class ShakeDataAdapter extends CursorAdapter implements View.OnClickListener {
    private static final String TAG = "ShakeDataAdapter";
    private static final boolean DEBUG = false;
    
    /**
     * These are adapter view types, numbered 0 to ITEM_TYPE_COUNT - 1. They are not the stored
     * type column values, which number schedule and task the other way round; getItemViewType
     * translates between the two.
     */
    private static final int ITEM_TYPE_SMS = 0;
    private static final int ITEM_TYPE_TASK = 1;
    private static final int ITEM_TYPE_SCHEDULE = 2;
    private static final int ITEM_TYPE_COUNT = 3;
    
    /**
     * Each update is started with one of these tokens so that onUpdateComplete can tell which
     * action finished and launch the matching follow-up.
     */
    private static final int TOKEN_HANDLE_ACTION = 1000;
    private static final int TOKEN_QUIT_ACTION = 1001;
    private static final int TOKEN_TASK_QUIT_ACTION = 1002;
    private static final int TOKEN_TASK_HANDLE_ACTION = 1003;
    private static final int TOKEN_SCHEDULE_QUIT_ACTION = 1004;
    private static final int TOKEN_SCHEDULE_HANDLE_ACTION = 1005;
    
    /**
     * A handle tap on an SMS row with at least this many semicolon-separated numbers asks for
     * confirmation before sending.
     */
    private static final int MAX_GROUP_TELS_COUNT = 50;
    
    /**
     * A true value, which is also the default when the key is absent, means the confirmation
     * dialog should still be shown for large group sends.
     */
    public static final String SMS_CONFIRM_KEY = "pref_sms_confirm_key";
    
    /**
     * The INDEX_* constants below are positions in this array, and the adapter reads the cursor
     * only by position, so the cursor's columns must follow this order.
     */
    private static final String[] PROJECTION = new String[] {
            "_id", "body", "syncid", "tels", "time", "type", 
            "creater", "cus_name", "detail", "task_status", 
            "title", "tid", "sid", "contact"};
    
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
    
    /**
     * Cached child views of an SMS row, stored as the row view's tag so that bindView can skip
     * findViewById.
     */
    private static class ShakeViewHolder {
        private TextView mContent;
        private TextView mTels;
        private TextView mTotal;
        private TextView mTime;
        private Button mQuit;
        private Button mHandle;
    }
    
    private static class ShakeTaskViewHolder {
        private TextView mTitle;
        private TextView mContent;
        private TextView mTime;
        private Button mQuit;
        private Button mHandle;
    }
    
    private static class ShakeScheduleViewHolder {
        private TextView mTitle;
        private TextView mContent;
        private TextView mTime;
        private Button mQuit;
        private Button mHandle;
    }
    
    /**
     * Confirms a large group SMS send for one sync id, with a checkbox that switches the
     * confirmation off for later sends.
     */
    public class SmsSendConfirmDialog extends DialogFragment 
        implements CompoundButton.OnCheckedChangeListener {
        private String mSyncId;
        private CheckBox mCheckBox;

        public SmsSendConfirmDialog(String syncid) {
            super();
            mSyncId = syncid;
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.sms_send_confirm_dialog_layout, null);
            
            mCheckBox = (CheckBox) view
                    .findViewById(R.id.sms_confirm_dialog_settings);
            mCheckBox.setOnCheckedChangeListener(this);
            
            AlertDialog.Builder builder = 
                    new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.sms_confirm_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.sms_confirm_dialog_ok, 
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks the SMS row as handled through the QueryService that the onClick
                        // which opened this dialog created.
                        handleAction(mSyncId);
                    }
                })
                .setNegativeButton(R.string.sms_confirm_dialog_quit, 
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the dialog does not just close it: it marks the row as quit
                        // (status 1).
                        handleQuitAction(mSyncId);
                    }
                });
            return builder.create();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // A checked box means "don't ask again"
            SharedPreferences spref = 
                    PreferenceManager.getDefaultSharedPreferences(mActivity);
            // The flag is written to the default shared preferences, which onClick also reads.
            SharedPreferences.Editor editor = spref.edit();
            editor.putBoolean(SMS_CONFIRM_KEY, !isChecked);
            editor.commit();
        }        
    }
    
    /**
     * Tag shared by an SMS row's two buttons, so that onClick has both the id used in the update
     * and the number list used for the group-size check.
     */
    private static class ShakeDataHolder {
        private String mSyncId;
        private String mTels;
    }
    
    /**
     * Runs the provider updates off the UI thread and starts the follow-up service for each token
     * once the update completes.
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
                    // Only the task and schedule handle actions start their update with a non-null
                    // cookie (the tid or sid), which is passed on here as the id to import.
                    CalendarImportIntentService.startActionTask(mContext, cookie.toString(), false);
                    break;
                    
                case TOKEN_SCHEDULE_HANDLE_ACTION:
                    CalendarImportIntentService.startActionSchedule(mContext, cookie.toString(), false);
                    break;
            }
        }
    }
    
    private final LayoutInflater  mInflater;
    /**
     * Replaced on every click, so it always refers to the service created by the most recent
     * onClick.
     */
    private QueryService mService;
    private Activity mActivity;

    public ShakeDataAdapter(Activity context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery); 
        mInflater = LayoutInflater.from(context);
        mActivity = context;
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Takes the view type from the cursor's current row; an unrecognised stored type gives -1,
        // which matches no case, so view stays null.
        int type = getItemViewType(cursor.getPosition());
        View view = null;
        switch(type) {
            case ITEM_TYPE_SMS:
                view = getSmsItemView();
                break;

            case ITEM_TYPE_TASK:
                view = getTaskItemView();
                break;
                
            case ITEM_TYPE_SCHEDULE:
                view = getScheduleView();
                break;
                
            default:
                break;
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Reads the stored type column directly rather than going through getItemViewType, so the
        // case numbers here are stored values: 1 goes to schedule and 2 goes to task.
        int type = cursor.getInt(INDEX_TYPE);
        // Stored type: 0 = sms, 1 = schedule, 2 = task
        switch(type) {
            case 0:
                bindSmsView(view, context, cursor);
                break;
                
            case 1:
                bindScheduleView(view, context, cursor);
                break;
                
            case 2:
                bindTaskView(view, context, cursor);
                break;
                
            default:
                break;
        }
    }
    
    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        // Moves the adapter's shared cursor to position as a side effect, so afterwards the cursor
        // is left on that row.
        cursor.moveToPosition(position);
        int type = cursor.getInt(INDEX_TYPE);
        int downloadType = ITEM_TYPE_SMS;
        // Map the stored type to the adapter's view type
        switch(type) {
            case 0:
                downloadType = ITEM_TYPE_SMS;
                break;
                
            case 2:
                downloadType = ITEM_TYPE_TASK;
                break;
                
            case 1:
                downloadType = ITEM_TYPE_SCHEDULE;
                break;
                
            default:
                // Any stored type other than 0, 1 or 2 yields -1, which lies outside the range
                // reported by getViewTypeCount.
                downloadType = -1;
        }
        
        return downloadType;
    }
    
    @Override
    public int getViewTypeCount() {
        // Has to match the number of distinct types that getItemViewType returns for known rows.
        return ITEM_TYPE_COUNT;
    }
    
    private View getSmsItemView() {
        View view = mInflater.inflate(R.layout.shake_item_layout, null);
        ShakeViewHolder viewHolder = new ShakeViewHolder();
        viewHolder.mContent = (TextView) view
                .findViewById(R.id.shake_content);
        viewHolder.mHandle = (Button) view
                .findViewById(R.id.shake_handle);
        viewHolder.mQuit = (Button) view
                .findViewById(R.id.shake_quit);
        viewHolder.mTels = (TextView) view
                .findViewById(R.id.shake_tels);
        viewHolder.mTotal = (TextView) view
                .findViewById(R.id.shake_tels_total);
        viewHolder.mTime = (TextView) view
                .findViewById(R.id.shake_time);
        // The holder rides on the row view so that a recycled view keeps its child references when
        // it is bound again.
        view.setTag(viewHolder);
        
        return view;
    }
    
    private View getScheduleView() {
        View view = mInflater.inflate(
                R.layout.shake_schedule_item_layout, null);
        ShakeScheduleViewHolder viewHolder = 
                new ShakeScheduleViewHolder();
        viewHolder.mContent = (TextView) view
                .findViewById(R.id.shake_content);
        viewHolder.mHandle = (Button) view
                .findViewById(R.id.shake_schedule_handle);
        viewHolder.mQuit = (Button) view
                .findViewById(R.id.shake_schedule_quit);
        viewHolder.mTitle = (TextView) view
                .findViewById(R.id.shake_title);
        viewHolder.mTime = (TextView) view
                .findViewById(R.id.shake_time);
        view.setTag(viewHolder);
        
        return view;
    }

    private View getTaskItemView() {
        View view = mInflater.inflate(
                R.layout.shake_task_item_layout, null);
        ShakeTaskViewHolder viewHolder = new ShakeTaskViewHolder();
        viewHolder.mContent = (TextView) view
                .findViewById(R.id.shake_content);
        viewHolder.mHandle = (Button) view
                .findViewById(R.id.shake_task_handle);
        viewHolder.mQuit = (Button) view
                .findViewById(R.id.shake_task_quit);
        viewHolder.mTitle = (TextView) view
                .findViewById(R.id.shake_title);
        viewHolder.mTime = (TextView) view
                .findViewById(R.id.shake_time);
        view.setTag(viewHolder);
        
        return view;
    }
    
    /**
     * Fills an SMS row and tags both of its buttons with a new ShakeDataHolder. The tels column
     * must be non-null because it is split below.
     */
    private void bindSmsView(View view, Context context, Cursor cursor) {
        ShakeViewHolder viewHolder = (ShakeViewHolder) view.getTag();
        String tels = cursor.getString(INDEX_TELS);
        String content = cursor.getString(INDEX_BODY);
        long time = cursor.getLong(INDEX_TIME);
        String syncId = cursor.getString(INDEX_SYNC_ID);
        
        viewHolder.mContent.setText(content);
        viewHolder.mTels.setText(tels);
        viewHolder.mTime.setText(BaseUtils.getDate(
                time, "yyyy/MM/dd HH:mm"));
        
        // Counts recipients by splitting on ';'. For example, "a;b;c" gives 3, and "a;b;" gives 2
        // because String.split drops trailing empty strings; an empty string still counts as 1.
        int total = tels.split(";").length;
        String result = String.format(context.getResources().getString(
                R.string.shake_tels_total), total);
        viewHolder.mTotal.setText(result);
        
        ShakeDataHolder holder = new ShakeDataHolder();
        holder.mSyncId = syncId;
        holder.mTels = tels;
        // Both buttons carry the same holder, and onClick tells them apart only by view id.
        viewHolder.mQuit.setTag(holder);
        viewHolder.mHandle.setTag(holder);
        viewHolder.mQuit.setOnClickListener(this);
        viewHolder.mHandle.setOnClickListener(this);
    }
    
    private void bindScheduleView(
            View view, Context context, Cursor cursor) {
        ShakeScheduleViewHolder viewHolder = 
                (ShakeScheduleViewHolder) view.getTag();
        String cuname = cursor.getString(INDEX_CUS_NAME);
        long time = cursor.getLong(INDEX_TIME);
        String sid = cursor.getString(INDEX_SID);
        String content = cursor.getString(INDEX_TITLE);
        // Falls back to whichever of customer name and title is present. For example, "Shop" and
        // "Visit" show "Shop: Visit", while an empty name shows just "Visit".
        if(cuname == null || cuname.length() == 0) {
            viewHolder.mContent.setText(content);
        } else if(content == null || content.length() == 0) {
            viewHolder.mContent.setText(cuname);
        } else {
            viewHolder.mContent.setText(cuname + ": " + content);
        }
        viewHolder.mTime.setText(BaseUtils.getDate(
                time, "yyyy/MM/dd"));
        // Schedule buttons are tagged with the plain sid string rather than a holder, which is
        // what the schedule cases in onClick expect.
        viewHolder.mQuit.setTag(sid);
        viewHolder.mHandle.setTag(sid);
        viewHolder.mQuit.setOnClickListener(this);
        viewHolder.mHandle.setOnClickListener(this);
    }

    private void bindTaskView(View view, Context context, Cursor cursor) {
        ShakeTaskViewHolder viewHolder = 
                (ShakeTaskViewHolder) view.getTag();
        String cuname = cursor.getString(INDEX_CUS_NAME);
        long time = cursor.getLong(INDEX_TIME);
        String tid = cursor.getString(INDEX_TID);
        String content = cursor.getString(INDEX_TITLE);
        String status = cursor.getString(INDEX_TASK_STATUS);
        if(cuname == null || cuname.length() == 0) {
            viewHolder.mContent.setText(content);
        } else if(content == null || content.length() == 0) {
            viewHolder.mContent.setText(cuname);
        } else {
            viewHolder.mContent.setText(cuname + ": " + content);
        }
        // The task layout's title view shows the task status text, not the title column.
        viewHolder.mTitle.setText(status);
        viewHolder.mTime.setText(BaseUtils.getDate(
                time, "yyyy/MM/dd"));
        // Task buttons are tagged with the plain tid string, which the task cases in onClick turn
        // back into a string.
        viewHolder.mQuit.setTag(tid);
        viewHolder.mHandle.setTag(tid);
        viewHolder.mQuit.setOnClickListener(this);
        viewHolder.mHandle.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Recreated before dispatch so that every handle* method below, and the dialog's buttons,
        // have a service to call.
        mService = new QueryService(mActivity);
        
        // Each case casts the tag to the type its binder set: a ShakeDataHolder for the SMS ids,
        // and a string for the task and schedule ids.
        switch(v.getId()) {
            case R.id.shake_quit:
                ShakeDataHolder quite = (ShakeDataHolder) v.getTag();
                handleQuitAction(quite.mSyncId);
                break;
                
            case R.id.shake_handle:
                ShakeDataHolder handle = (ShakeDataHolder) v.getTag();
                String[] tel = handle.mTels.split(";");
                int count = tel.length;
                SharedPreferences spref = 
                        PreferenceManager.getDefaultSharedPreferences(mActivity);
                // Large group sends ask for confirmation unless disabled
                if(count >= MAX_GROUP_TELS_COUNT 
                        && spref.getBoolean(SMS_CONFIRM_KEY, true)) {
                    showSmsConfirmDialog(handle.mSyncId);
                } else {
                    handleAction(handle.mSyncId);
                }
                break;
                
            case R.id.shake_schedule_quit:
                handleScheduleQuitAction(v.getTag().toString());
                break;
                
            case R.id.shake_schedule_handle:
                handleScheduleAction(v.getTag().toString());
                break;
                
            case R.id.shake_task_quit:
                handleTaskQuitAction(v.getTag().toString());
                break;
                
            case R.id.shake_task_handle:
                handleTaskAction(v.getTag().toString());
                break;
        }
    }
    
    private void showSmsConfirmDialog(String syncid) {
        SmsSendConfirmDialog dialog = new SmsSendConfirmDialog(syncid);
        // Uses the activity's framework fragment manager, because the dialog is a framework
        // DialogFragment.
        dialog.show(mActivity.getFragmentManager(), "dialog");
    }
    
    /**
     * Handling an SMS sets status 2 and stamps send_time on every row with this syncid; on
     * completion, the token triggers SmsSendService.sendSms.
     */
    private void handleAction(String syncId) {
        ContentValues values = new ContentValues();
        values.put("status", 2);
        values.put("send_time", System.currentTimeMillis());
        mService.startUpdate(TOKEN_HANDLE_ACTION, 
                null, BaseContentProvider.SHAKE_DATA_URI, 
                values, "syncid=?", new String[]{syncId});
    }
    
    /**
     * Passes the tid as the cookie as well as the selection argument, so that onUpdateComplete can
     * start the calendar import for that task.
     */
    private void handleTaskAction(String syncId) {
        ContentValues values = new ContentValues();
        values.put("status", 2);
        values.put("local_time", System.currentTimeMillis());
        mService.startUpdate(TOKEN_TASK_HANDLE_ACTION, 
                syncId, BaseContentProvider.SHAKE_DATA_TASK, 
                values, "tid=?", new String[]{syncId});
    }
    
    /**
     * Same as the task handler, but keyed on sid in the schedule table, with the sid passed on to
     * the schedule import.
     */
    private void handleScheduleAction(String syncId) {
        ContentValues values = new ContentValues();
        values.put("status", 2);
        values.put("local_time", System.currentTimeMillis());
        mService.startUpdate(TOKEN_SCHEDULE_HANDLE_ACTION, 
                syncId, BaseContentProvider.SHAKE_DATA_SCHEDULE, 
                values, "sid=?", new String[]{syncId});
    }
    
    /**
     * Quitting an SMS row sets status 1; on completion, the token starts a status sync instead of
     * a send.
     */
    private void handleQuitAction(String syncId) {
        ContentValues values = new ContentValues();
        values.put("status", 1);
        values.put("send_time", System.currentTimeMillis());
        mService.startUpdate(TOKEN_QUIT_ACTION, 
                null, BaseContentProvider.SHAKE_DATA_URI, 
                values, "syncid=?", new String[]{syncId});
    }
    
    /**
     * Task quit sets status 1 with local_time, and its token leads to
     * StatusSyncIntentService.startActionAll.
     */
    private void handleTaskQuitAction(String quitId) {
        ContentValues values = new ContentValues();
        values.put("status", 1);
        values.put("local_time", System.currentTimeMillis());
        mService.startUpdate(TOKEN_TASK_QUIT_ACTION, 
                null, BaseContentProvider.SHAKE_DATA_TASK, 
                values, "tid=?", new String[]{quitId});
    }
    
    /**
     * Schedule quit shares the follow-up used by task quit, because both tokens fall into the same
     * case in onUpdateComplete.
     */
    private void handleScheduleQuitAction(String quitId) {
        ContentValues values = new ContentValues();
        values.put("status", 1);
        values.put("local_time", System.currentTimeMillis());
        mService.startUpdate(TOKEN_SCHEDULE_QUIT_ACTION, 
                null, BaseContentProvider.SHAKE_DATA_SCHEDULE, 
                values, "sid=?", new String[]{quitId});
    }
}
