/*
 * Shows a history list of shaken items from one cursor and lets the user start or cancel an SMS
 * batch. The stored "type" column chooses one of three row layouts and binders, and the "status"
 * column chooses what each row shows. SMS rows that are still sending watch the SMS queue table
 * and redraw a progress bar from a count query each time that table changes. Each live row is
 * tracked in a set, so that stopListening on the adapter can end every observer at once. Button
 * clicks and the confirm dialog write the new status through an async query service, and when the
 * update completes it starts the matching send or status-sync service.
 */
package com.belnetia.base.shake;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnetia.base.contentprovider.AsyncQueryService;
import com.belnetia.base.contentprovider.BaseContentProvider;
import com.belnetia.base.sms.SmsSendService;
import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.zzb.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Also acts as the click listener for each row's buttons, so a click handler has only the view's
 * tag to tell which batch it belongs to.
 */
public class HistoryDataAdapter extends CursorAdapter implements View.OnClickListener {
    private static final String TAG = "HistoryDataAdapter";
    private static final boolean DEBUG = false;

    /**
     * The INDEX_ constants below are positions in this column order. Every binder reads the cursor
     * by those positions, so the cursor given to the adapter must return its columns in this same
     * order.
     */
    private static final String[] PROJECTION = new String[]
           {
        "_id", 
        "body", 
        "syncid", 
        "tels", 
        "time", 
        "type",
        "creater",
        "cus_name",
        "detail",
        "task_status",
        "title",
        "tid",
        "status",
        "sid",
        "contact"
           };

    private final static int INDEX_ID = 0;
    private final static int INDEX_BODY = 1;
    private final static int INDEX_SYNC_ID = 2;
    private final static int INDEX_TELS = 3;
    private final static int INDEX_TIME = 4;
    private final static int INDEX_TYPE = 5;
    private final static int INDEX_CREATER = 6;
    private final static int INDEX_CUS_NAME = 7;
    private final static int INDEX_DETAIL = 8;
    private final static int INDEX_TASK_STATUS = 9;
    private final static int INDEX_TITLE = 10;
    private final static int INDEX_TID = 11;
    /**
     * Reads the "status" column, not "task_status". As the binders use it, 1 is closed, 2 is
     * handled, 3 is sending, 4 is complete and 5 is cancelled.
     */
    private final static int INDEX_DATA_STATUS = 12;
    private final static int INDEX_SID = 13;
    private final static int INDEX_CONTACT = 14;

    /**
     * These are view types, not stored types. getItemViewType maps stored type 1 to view type 2
     * and stored type 2 to view type 1.
     */
    private final static int ITEM_TYPE_COUNT = 3;
    private final static int ITEM_TYPE_SMS = 0;
    private final static int ITEM_TYPE_TASK = 1;
    private final static int ITEM_TYPE_SCHEDULE = 2;
   
    /**
     * Tokens tag async updates so that onUpdateComplete knows which follow-up service to start.
     */
    private static final int TOKEN_HANDLE_ACTION = 1000;
    private static final int TOKEN_QUIT_ACTION = 1001;
    private static final int TOKEN_TASK_HANDLE_ACTION = 1003;
    private static final int TOKEN_TASK_QUIT_ACTION = 1002;

    /**
     * 小于这个最大值时，拆分任务不触发短信确认交互界面
     */
    private static final int MAX_GROUP_TELS_COUNT = 50;

     private final LayoutInflater    mInflater;
     private Activity mActivity;
     private Resources mRes;
     /**
      * Replaced on every click. The dialog buttons use whichever instance the most recent click
      * created.
      */
     private QueryService mService;
     /** Holders of rows in sending state, whose observers stopListening ends. */
     private final Set<ShakeViewHolder> mListening = new HashSet<ShakeViewHolder>();

     /**
      * autoRequery is passed straight to CursorAdapter.
      */
     public HistoryDataAdapter(Activity context, Cursor c, boolean autoRequery) {
         super(context, c, autoRequery);

        mInflater = LayoutInflater.from(context);
        mActivity = context;
        mRes = context.getResources();
     }

    /**
     * Stops the SMS queue observer of every row in sending state, for a list that stops; binding
     * such a row again starts it again.
     */
    public void stopListening() {
        // Each holder removes its own content observer. The set is then emptied, and binding a
        // sending row adds its holder again.
        for (ShakeViewHolder holder : mListening) {
            holder.stopListening();
        }
        mListening.clear();
    }

     @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The layout must match the holder that bindView later casts to. Both sides derive it from
        // the same "type" column, so the same row always meets the same holder class.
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
        }

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Switches on the raw stored type. Stored 1 goes to the schedule binder and stored 2 to
        // the task binder, mirroring the swap in getItemViewType. For example, stored type 1 gets
        // view type 2, so getScheduleView builds the layout and bindScheduleView binds it.
        int type = cursor.getInt(INDEX_TYPE);

        switch(type) {
            case ITEM_TYPE_SMS:
                bindSmsView(view, context, cursor);
                break;
            case ITEM_TYPE_TASK:
                bindScheduleView(view, context, cursor);
                break;
            case ITEM_TYPE_SCHEDULE:
                bindTaskView(view, context, cursor);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Moving the cursor here is a side effect on the adapter's shared cursor. newView passes
        // the cursor's current position, so the row it is building stays selected.
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        int type = cursor.getInt(INDEX_TYPE);

        int View_Type = -1;
        switch(type) {
            case ITEM_TYPE_SMS:
                View_Type = ITEM_TYPE_SMS;
                break;
            case ITEM_TYPE_TASK:
                View_Type = ITEM_TYPE_SCHEDULE;
                break;
            case ITEM_TYPE_SCHEDULE:
                View_Type = ITEM_TYPE_TASK;
                break;
        }

        return View_Type;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    private View getSmsItemView() {
        // The view is inflated without a parent, so the root layout's own layout parameters are
        // not applied from the list.
        View view = mInflater.inflate(R.layout.history_item_layout, null);
        // The holder keeps the activity as its context, because its observer and count query both
        // need a content resolver.
        ShakeViewHolder holder = new ShakeViewHolder(mActivity);
        holder.mContent = (TextView) view.findViewById(R.id.shake_content);
        holder.mTels = (TextView) view.findViewById(R.id.shake_tels);
        holder.mTotal = (TextView) view.findViewById(R.id.shake_tels_total);
        holder.mTime = (TextView) view.findViewById(R.id.shake_time);
        holder.mCancel = (Button) view.findViewById(R.id.cancel);
        holder.mFinalStatus = (TextView)view.findViewById(R.id.final_status);
        holder.mProgress = (ProgressBar) view.findViewById(R.id.sms_progress);
        holder.mStatusInfo = (TextView) view.findViewById(R.id.status_info);
        holder.mStatusContainer = (LinearLayout) view.findViewById(R.id.history_status);
        view.setTag(holder);

        return view;
    }

    private View getTaskItemView() {
        View view = mInflater.inflate(R.layout.history_task_item_layout, null);
        ShakeTaskViewHolder holder = new ShakeTaskViewHolder();
        holder.mContent = (TextView) view.findViewById(R.id.shake_content);
        holder.mTitle = (TextView) view.findViewById(R.id.shake_title);
        holder.mTime = (TextView) view.findViewById(R.id.shake_time);
        holder.mFinalStatus = (TextView) view.findViewById(R.id.final_status);
        view.setTag(holder);

        return view;
    }

    private View getScheduleView() {
        View view = mInflater.inflate(R.layout.history_schedule_item_layout, null);
        ShakeScheduleViewHolder holder = new ShakeScheduleViewHolder();
        holder.mContent = (TextView) view.findViewById(R.id.shake_content);
        holder.mTitle = (TextView) view.findViewById(R.id.shake_title);
        holder.mTime = (TextView) view.findViewById(R.id.shake_time);
        holder.mFinalStatus = (TextView) view.findViewById(R.id.final_status);
        view.setTag(holder);

        return view;
    }

    private void bindSmsView(View view, Context context, Cursor cursor) {
        ShakeViewHolder holder = (ShakeViewHolder) view.getTag();
        String tels = cursor.getString(INDEX_TELS);
        String content = cursor.getString(INDEX_BODY);
        long time = cursor.getLong(INDEX_TIME);
        String syncId = cursor.getString(INDEX_SYNC_ID);
        int status = cursor.getInt(INDEX_DATA_STATUS);

        String complete = mRes.getString(R.string.shake_complete);
        String close = mRes.getString(R.string.shake_close);
        String cancel = mRes.getString(R.string.sms_cancel_status);

        
        holder.mContent.setText(content);
        holder.mTels.setText(tels);
        holder.mTime.setText(BaseUtils.getDate(time, "yyyy/MM/dd HH:mm"));

        // The count is the number of ";"-separated entries. For example, "a;b;c" gives 3, "a;b;"
        // also gives 3 because split drops trailing empties, and "" gives 1.
        int total = tels.split(";").length;
        String result = String.format(context.getResources().getString(R.string.shake_tels_total), total);
        holder.mTotal.setText(result);

        ShakeDataHolder data = new ShakeDataHolder();
        data.mSyncId = syncId;
        data.mTels = tels;
        data.mStatus = status;
        // The button's tag carries this row's sync id, numbers and status, so onClick can act
        // without the cursor. It is set again on every bind because list views are recycled.
        holder.mCancel.setOnClickListener(this);
        holder.mCancel.setTag(data);
        // Both status areas are hidden first and only the one matching the status is shown again.
        // This keeps a recycled view from showing the previous row's state.
        holder.mStatusContainer.setVisibility(View.GONE);
        holder.mFinalStatus.setVisibility(View.GONE);

        switch(status) {
            case 1:
                // A recycled holder may still be watching the queue from an earlier sending row,
                // so its observer is dropped before a final label is shown.
                holder.stopListening();
                holder.mFinalStatus.setVisibility(View.VISIBLE);
                holder.mFinalStatus.setText(close);
                holder.mFinalStatus.setBackgroundResource(R.drawable.cancel);
                break;
            case 2:
                holder.mStatusContainer.setVisibility(View.VISIBLE);
                // A handled batch shows the progress area frozen at 0 of total, with no observer
                // attached.
                holder.stopListening(total);
                break;
            case 3:
                holder.mStatusContainer.setVisibility(View.VISIBLE);
                // Only sending rows keep a live observer. The holder is recorded so that the
                // adapter's stopListening can end it later.
                holder.startListening(total);
                mListening.add(holder);
                break;
            case 4:
                holder.stopListening();
                holder.mFinalStatus.setVisibility(View.VISIBLE);
                holder.mFinalStatus.setText(complete);
                holder.mFinalStatus.setBackgroundResource(R.drawable.ok);
                break;
            case 5:
                holder.stopListening();
                holder.mFinalStatus.setVisibility(View.VISIBLE);
                holder.mFinalStatus.setText(cancel);
                holder.mFinalStatus.setBackgroundResource(R.drawable.cancel);
                break;

            default:
                holder.stopListening();
                break;
        }
    
    }

    private void bindTaskView(View view, Context context, Cursor cursor) {
        ShakeTaskViewHolder holder = (ShakeTaskViewHolder) view.getTag();
        String cuname = cursor.getString(INDEX_CUS_NAME);
        long time = cursor.getLong(INDEX_TIME);
        String tid = cursor.getString(INDEX_TID);
        String content = cursor.getString(INDEX_TITLE);
        String status = cursor.getString(INDEX_TASK_STATUS);
        int statu = cursor.getInt(INDEX_DATA_STATUS);

        // Joins customer name and title when both are present. For example, "cus" and "call" give
        // "cus: call". With only one of them, that one is shown.
        if(cuname != null && cuname.length() != 0) {
            if(content != null && content.length() != 0) {
                holder.mContent.setText(cuname + ": " + content);
            } else {
                holder.mContent.setText(cuname);
            }
        } else {
            holder.mContent.setText(content);
        }

        // The small title line shows the task_status text, while the content line uses the title
        // column.
        holder.mTitle.setText(status);
        holder.mTime.setText(BaseUtils.getDate(time, "yyyy/MM/dd"));
        String complete = mRes.getString(R.string.shake_task_complete);
        String cancel = mRes.getString(R.string.shake_cancel);

        // Statuses 1 and 5 are shown as cancelled, and 2, 3 and 4 are all shown as complete.
        switch(statu) {
            case 1:
            case 5:
                holder.mFinalStatus.setText(cancel);
                holder.mFinalStatus.setBackgroundResource(R.drawable.cancel);
                break;
            case 2:
            case 3:
            case 4:
                holder.mFinalStatus.setText(complete);
                holder.mFinalStatus.setBackgroundResource(R.drawable.ok);
                break;
        }
    }

    private void bindScheduleView(View view, Context context, Cursor cursor) {
        ShakeScheduleViewHolder holder = (ShakeScheduleViewHolder) view.getTag();
        String cuname = cursor.getString(INDEX_CUS_NAME);
        long time = cursor.getLong(INDEX_TIME);
        String sid = cursor.getString(INDEX_SID);
        String content = cursor.getString(INDEX_TITLE);
        int statu = cursor.getInt(INDEX_DATA_STATUS);

        if(cuname != null && cuname.length() != 0) {
            if(content != null && content.length() != 0) {
                holder.mContent.setText(cuname + ": " + content);
            } else {
                holder.mContent.setText(cuname);
            }
        } else {
            holder.mContent.setText(content);
        }

        holder.mTime.setText(BaseUtils.getDate(time, "yyyy/MM/dd"));
        String complete = mRes.getString(R.string.shake_task_complete);
        String cancel = mRes.getString(R.string.shake_cancel);

        switch(statu) {
            case 1:
            case 5:
                Log.d(TAG, "holder.mFinalStatus " + String.valueOf(holder.mFinalStatus));
                holder.mFinalStatus.setText(cancel);
                holder.mFinalStatus.setBackgroundResource(R.drawable.cancel);
                break;
            case 2:
            case 3:
            case 4:
                holder.mFinalStatus.setText(complete);
                holder.mFinalStatus.setBackgroundResource(R.drawable.ok);
                break;
        }
    }

    /**
     * One holder per SMS row view. While its row is sending, it owns that row's queue observer and
     * count query service.
     */
    private static class ShakeViewHolder {
        private TextView mContent;
        private TextView mTels;
        private TextView mTotal;
        private TextView mTime;
        private Button mCancel;
        private TextView mFinalStatus;
        private Context mContext;
        private SmsTableObserver mObserver;
        private ProgressBar mProgress;
        private int mCount;
        private TextView mStatusInfo;
        private LinearLayout mStatusContainer;
        private SmsQueryService mService;

        public ShakeViewHolder(Context context) {
            mContext = context;
        }

        /**
         * Any earlier observer is unregistered first, so a reused holder never watches the queue
         * twice. A new service instance is created each time, which makes results from an older
         * one ignored in onQueryComplete.
         */
        public void startListening(int count) {
            unregisterObserver();
            mService = new SmsQueryService(mContext);
            // new Handler() binds to the calling thread's looper. When called from binding, that
            // is the UI thread, so onChange can touch views.
            mObserver = new SmsTableObserver(new Handler());
            mCount = count;
            mProgress.setMax(count);
            mProgress.setProgress(0);
            registerObserver();
            // An initial query draws the progress before any change to the queue arrives.
            startQueryData();
        }

        public void stopListening() {
            unregisterObserver();
            mObserver = null;
            mService = null;
            mCount = 0;
        }

        /**
         * Used for the handled state. It resets the bar and the "(0/n)" text to the new total, and
         * drops any observer and service left over from an earlier binding.
         */
        public void stopListening(int count) {
            unregisterObserver();
            mCount = count;
            mProgress.setMax(count);
            mProgress.setProgress(0);
            mStatusInfo.setText("(0/" + mCount + ")");
            mObserver = null;
            mService = null;
        }

        private void registerObserver() {
            // notifyForDescendants is true, so changes reported on URIs under the SMS queue URI
            // also trigger onChange.
            mContext.getContentResolver().registerContentObserver(BaseContentProvider.SMS_QUEUE_URI, true, mObserver);
        }

        private void unregisterObserver() {
            if(mObserver != null)
                mContext.getContentResolver().unregisterContentObserver(mObserver);
        }

        private void startQueryData() {
            // Once stopListening has nulled the service, an onChange that is still pending does
            // nothing.
            if(mService == null) {
                Log.d(TAG, "stop listening already!!!!!!!!!!!");
                return;
            }

            // The query returns a single row whose only column is the number of queued messages.
            mService.startQuery(mService.getNextToken(), null, BaseContentProvider.SMS_QUEUE_URI, 
                                new String[] { "count(_id)" }, null, null, null); 
        }

        public void updateProgress(int progress) {
            // The queue count is how many are still waiting, so progress is total minus waiting.
            // For example, 10 numbers with 4 still queued show 6 and "(6/10)".
            int result = mCount - progress;
            mProgress.setProgress(result);
            mStatusInfo.setText("(" + String.valueOf(result) + "/" + String.valueOf(mCount) + ")");
        }

        private class SmsTableObserver extends ContentObserver {
            public SmsTableObserver(Handler handler) {
                super(handler);
            }

            @Override
            public void onChange(boolean selfChange) {
                Log.d(TAG, "sms send db change.");
                startQueryData();
            }
        }

        private class SmsQueryService extends AsyncQueryService {
            public SmsQueryService(Context context) {
                super(context);
            }

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                try {
                    // Drops results from a service that has since been replaced or cleared, so a
                    // recycled row never shows another batch's progress.
                    if(mService != SmsQueryService.this) {
                        return;
                    }
                    if(cursor == null || !cursor.moveToFirst()) {
                        Log.d(TAG, "cursor is null or empty");
                        return;
                    }

                    updateProgress(cursor.getInt(0));
                } finally {
                    if(cursor != null)
                        cursor.close();
                }
            }

            @Override
            protected void onInsertComplete(int token, Object cookie, Uri uri) {
            }
        }
    }

    private static class ShakeTaskViewHolder {
        private TextView mContent;
        private TextView mTitle;
        private TextView mTime;
        private TextView mFinalStatus;
    }

    private static class ShakeScheduleViewHolder {
        private TextView mContent;
        private TextView mTitle;
        private TextView mFinalStatus;
        private TextView mTime;
    }

    private static class ShakeDataHolder {
        private String mSyncId;
        private String mTels;
        private int mStatus;
    }

    /**
     * Runs database updates off the UI thread and starts the matching follow-up once an update
     * finishes.
     */
    private static class QueryService extends AsyncQueryService {
        private Context mContext;

        public QueryService(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result){
            // A handled batch starts the SMS sender, and a cancelled batch starts the status sync.
            // Other tokens start nothing.
            switch(token) {
            case TOKEN_HANDLE_ACTION:
                SmsSendService.sendSms(mContext);
                break;
            case TOKEN_QUIT_ACTION:
            	StatusSyncIntentService.startActionSyncStatus(mContext);
                break;
            }
        }
    }

    /**
     * Asks before starting a large batch. Confirming starts sending, and declining cancels the
     * batch with the status it had when clicked.
     */
    private class SmsSendConfirmDialog extends DialogFragment {
        private String mSyncId;
        private int mStatus;

        public SmsSendConfirmDialog(String syncid, int status) {
            mSyncId = syncid;
            mStatus = status;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.sms_send_confirm_dialog_layout, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.sms_confirm_dialog_title)
                    .setView(view)
                    .setPositiveButton(R.string.sms_confirm_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleAction(mSyncId);
                        }
                    })
                    .setNegativeButton(R.string.sms_confirm_dialog_quit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleQuitAction(mSyncId, mStatus);
                        }
                    });

            return builder.create();
        }
    }

    @Override
    public void onClick(View view) {
        ShakeDataHolder data = (ShakeDataHolder) view.getTag();
        // A fresh service is created for this click. The dialog's later button press also uses
        // mService, so it relies on the instance created here.
        mService = new QueryService(mActivity);

        switch(view.getId()) {
            case R.id.cancel:
                handleQuitAction(data.mSyncId, data.mStatus);
                break;
            case R.id.shake_handle:
                String[] tel = data.mTels.split(";");
                // The dialog appears from 50 numbers up. For example, 50 entries ask first, while
                // 49 start sending straight away.
                if(tel.length >= MAX_GROUP_TELS_COUNT) {
                    showSmsConfirmDialog(data.mSyncId, data.mStatus);
                } else {
                	handleAction(data.mSyncId);
                }
                break;
        }
    }

    private void showSmsConfirmDialog(String syncid, int status) {
        SmsSendConfirmDialog dialog = new SmsSendConfirmDialog(syncid, status);
        dialog.show(mActivity.getFragmentManager(), "dialog");
    }

    private void handleAction(String syncId) {
        ContentValues values = new ContentValues();
        // Marks every shake row with this sync id as handled (status 2) and stamps the time. The
        // send service starts only after the update completes.
        values.put("status", 2);
        values.put("send_time", System.currentTimeMillis());
        mService.startUpdate(TOKEN_HANDLE_ACTION, null, BaseContentProvider.SHAKE_DATA_URI,
                             values, "syncid=?", new String[] { syncId });
    }

    private void handleQuitAction(String syncId, int status) {
        ContentValues values = new ContentValues();
        // Marks the batch cancelled (status 5). The status passed in is the row's status before
        // the click, which decides whether the queue is cleared.
        values.put("status", 5);
        values.put("send_time", System.currentTimeMillis());
        mService.startUpdate(TOKEN_QUIT_ACTION, null, BaseContentProvider.SHAKE_DATA_URI, values,
                             "syncid=?", new String[] { syncId });
        // Cancelling a batch that is still sending also clears the pending queue
        if(status == 3) {
            // No selection is passed, so the delete is not limited to this sync id.
            mService.startDelete(TOKEN_QUIT_ACTION, null, BaseContentProvider.SMS_QUEUE_URI, null, null);
        }
    }
}
