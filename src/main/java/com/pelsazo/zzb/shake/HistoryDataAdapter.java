/*
 * Renders a cursor of history rows of three kinds: SMS batches, schedules and tasks. Each kind has
 * its own layout and holder, chosen from the stored type column. SMS rows carry a cancel button
 * whose click writes a new status through an async QueryService, and that service's update
 * callback then starts SMS sending or a status sync. An SMS row in status 3 observes the SMS queue
 * table, re-counts the queued messages on each change and shows sent/total progress. Holders that
 * start observing are kept in mListening so stopListening can end them together.
 */
package com.pelsazo.zzb.shake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnetia.base.contentprovider.AsyncQueryService;
import com.belnetia.base.contentprovider.BaseContentProvider;
import com.belnetia.base.sms.SmsSendService;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.BaseUtils;

import java.util.HashSet;
import java.util.Set;

public class HistoryDataAdapter extends CursorAdapter implements
		View.OnClickListener {

	private final LayoutInflater mInflater;
	private Activity mActivity;
	private Resources mRes;
	/**
	 * Replaced on each click in onClick. handleAction and handleQuitAction, including the calls
	 * made later from the confirm dialog, read it, so they run only after a click has set it.
	 */
	private QueryService mService;
	/** Holders of rows in sending state, whose observers stopListening ends. */
	private final Set<ShakeViewHolder> mListening = new HashSet<ShakeViewHolder>();

	private static final String TAG = "HistoryDataAdapter";
	private static final boolean DEBUG = false;

	/**
	 * Adapter view types, distinct from the stored type values. They must stay within 0 to
	 * ITEM_TYPE_COUNT - 1, since getViewTypeCount reports that count.
	 */
	private static final int ITEM_TYPE_SMS = 0;
	private static final int ITEM_TYPE_TASK = 1;
	private static final int ITEM_TYPE_SCHEDULE = 2;
	private static final int ITEM_TYPE_COUNT = 3;

	/**
	 * Tokens tell QueryService.onUpdateComplete which follow-up to run. Only TOKEN_HANDLE_ACTION
	 * and TOKEN_QUIT_ACTION are handled there.
	 */
	private static final int TOKEN_HANDLE_ACTION = 1000;
	private static final int TOKEN_QUIT_ACTION = 1001;
	private static final int TOKEN_TASK_QUIT_ACTION = 1002;
	private static final int TOKEN_TASK_HANDLE_ACTION = 1003;

	/**
	 * A batch with this many numbers or more asks for confirmation before it is sent.
	 */
	private static final int MAX_GROUP_TELS_COUNT = 50;

	private static final String[] PROJECTION = new String[] { "_id", "body",
			"syncid", "tels", "time", "type", "creater", "cus_name", "detail",
			"task_status", "title", "tid", "status", "sid", "contact" };

	/**
	 * Column positions in PROJECTION order. The cursor given to the adapter must list its columns
	 * in this order, or the reads in the bind methods get the wrong values.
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
	private static final int INDEX_DATA_STATUS = 12;
	private static final int INDEX_SID = 13;
	private static final int INDEX_CONTACT = 14;

	public HistoryDataAdapter(Activity context, Cursor c, boolean autoQuery) {
		super(context, c, autoQuery);
		mInflater = LayoutInflater.from(context);
		mActivity = context;
		mRes = context.getResources();
	}

	/**
	 * Stops the SMS queue observer of every row in sending state, for a list that stops; binding
	 * such a row again starts it again.
	 */
	public void stopListening() {
		for (ShakeViewHolder holder : mListening) {
			holder.stopListening();
		}
		// Cleared so each holder is stopped only once; binding a row in status 3 adds its holder
		// again.
		mListening.clear();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// CursorAdapter has already moved the cursor to the row being built, so its position
		// selects the layout, and getItemViewType moves it to that same position.
		final int position = cursor.getPosition();
		final int type = getItemViewType(position);
		View view = null;
		switch (type) {
		case ITEM_TYPE_SMS:
			view = getSmsItemView();
			break;
		case ITEM_TYPE_SCHEDULE:
			view = getScheduleView();
			break;
		case ITEM_TYPE_TASK:
			view = getTaskItemView();
			break;
		}
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// This branch must agree with getItemViewType, because each bind method casts the tag that
		// the matching get...View set. Stored 1 pairs with ITEM_TYPE_SCHEDULE (2) and stored 2
		// with ITEM_TYPE_TASK (1).
		final int type = cursor.getInt(INDEX_TYPE);
		// Stored data type: 0 = sms, 1 = schedule, 2 = task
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

	@Override
	public int getItemViewType(int position) {
		final Cursor cursor = getCursor();
		// Moves the adapter's shared cursor to read the requested row's type.
		cursor.moveToPosition(position);

		int itemType = -1;
		int type = cursor.getInt(INDEX_TYPE);
		// Stored data type: 0 = sms, 1 = schedule, 2 = task
		switch (type) {
		case 0:
			itemType = ITEM_TYPE_SMS;
			break;
		case 1:
			itemType = ITEM_TYPE_SCHEDULE;
			break;
		case 2:
			itemType = ITEM_TYPE_TASK;
			break;
		default:
			break;
		}
		return itemType;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}

	private View getSmsItemView() {
		// Inflated with no parent. The holder keeps the row's views and, for rows that start
		// listening, its observer and query service, so a recycled view reuses them.
		View view = mInflater.inflate(R.layout.history_item_layout, null);
		ShakeViewHolder holder = new ShakeViewHolder(mActivity);
		holder.mContent = (TextView) view.findViewById(R.id.shake_content);
		holder.mTels = (TextView) view.findViewById(R.id.shake_tels);
		holder.mTotal = (TextView) view.findViewById(R.id.shake_tels_total);
		holder.mTime = (TextView) view.findViewById(R.id.shake_time);
		holder.mCancel = (Button) view.findViewById(R.id.cancel);
		holder.mFinalStatus = (ImageView) view.findViewById(R.id.final_status);
		holder.mProgress = (ProgressBar) view.findViewById(R.id.sms_progress);
		holder.mStatusInfo = (TextView) view.findViewById(R.id.status_info);
		holder.mStatusContainer = (LinearLayout) view
				.findViewById(R.id.history_status);
		view.setTag(holder);
		return view;
	}

	private View getTaskItemView() {
		View view = mInflater.inflate(R.layout.history_task_item_layout, null);
		ShakeTaskViewHolder holder = new ShakeTaskViewHolder();
		holder.mContent = (TextView) view.findViewById(R.id.shake_content);
		holder.mTitle = (TextView) view.findViewById(R.id.shake_title);
		holder.mTime = (TextView) view.findViewById(R.id.shake_time);
		holder.mFinalStatus = (ImageView) view.findViewById(R.id.final_status);

		view.setTag(holder);
		return view;
	}

	private View getScheduleView() {
		View view = mInflater.inflate(R.layout.history_schedule_item_layout,
				null);
		ShakeScheduleViewHolder holder = new ShakeScheduleViewHolder();
		holder.mContent = (TextView) view.findViewById(R.id.shake_content);
		holder.mTitle = (TextView) view.findViewById(R.id.shake_title);
		holder.mTime = (TextView) view.findViewById(R.id.shake_time);
		holder.mFinalStatus = (ImageView) view.findViewById(R.id.final_status);

		view.setTag(holder);
		return view;
	}

	private void bindSmsView(View view, Context context, Cursor cursor) {
		ShakeViewHolder holder = (ShakeViewHolder) view.getTag();
		String tels = null;
		String content = null;
		long time = 0l;
		String syncid = null;
		int status = -1;

		tels = cursor.getString(INDEX_TELS);
		content = cursor.getString(INDEX_BODY);
		time = cursor.getLong(INDEX_TIME);
		syncid = cursor.getString(INDEX_SYNC_ID);
		status = cursor.getInt(INDEX_DATA_STATUS);
		String statusComplete = mRes.getString(R.string.shake_complete);
		String statusHandling = mRes.getString(R.string.shake_close);
		String statusWaiting = mRes.getString(R.string.sms_cancel_status);
		holder.mContent.setText(content);
		holder.mTels.setText(tels);
		holder.mTime.setText(BaseUtils.getDate(time, "yyyy/MM/dd HH:mm"));
		// Counts numbers by splitting on ';'. For example, "a;b;c" gives 3, which sets the
		// progress maximum and the total text. A trailing ';' adds nothing, since split drops
		// trailing empty strings.
		final int total = tels.split(";").length;
		String result = String.format(context.getResources().getString(
				R.string.shake_tels_total), total);
		holder.mTotal.setText(result);

		// The button's tag carries the row's sync id, numbers and status to onClick, because the
		// adapter itself is the shared click listener.
		ShakeDataHolder dataHolder = new ShakeDataHolder();
		dataHolder.mSyncId = syncid;
		dataHolder.mTels = tels;
		dataHolder.mStatus = status;
		holder.mCancel.setOnClickListener(this);
		holder.mCancel.setTag(dataHolder);

		// Both status views are hidden first, so a recycled view shows only what this row's status
		// turns back on.
		holder.mStatusContainer.setVisibility(View.GONE);
		holder.mFinalStatus.setVisibility(View.GONE);
		// Every branch except 3 stops any observer the recycled holder still has. Status 2 shows
		// the progress area reset to (0/total), and statuses 1, 4 and 5 show a final icon.
		switch (status) {
		case 1:
			holder.stopListening();
			holder.mFinalStatus.setVisibility(View.VISIBLE);
			holder.mFinalStatus.setImageResource(R.mipmap.ic_y_y_fangqi);
			break;
		case 2:
			holder.mStatusContainer.setVisibility(View.VISIBLE);
			holder.stopListening(total);
			break;
		case 3:
			holder.mStatusContainer.setVisibility(View.VISIBLE);
			// Starts observing and records the holder for stopListening. For example, a total of
			// 10 with 3 messages still queued shows (7/10) once the first count query returns.
			holder.startListening(total);
			mListening.add(holder);
			break;
		case 4:
			holder.stopListening();
			holder.mFinalStatus.setVisibility(View.VISIBLE);
			holder.mFinalStatus.setImageResource(R.mipmap.ic_y_y_yifasong);
			break;
		case 5:
			holder.stopListening();
			holder.mFinalStatus.setVisibility(View.VISIBLE);
			holder.mFinalStatus.setImageResource(R.mipmap.ic_y_y_quxiao);
			break;
		default:
			holder.stopListening();
		}
	}

	private void bindTaskView(View view, Context context, Cursor cursor) {
		ShakeTaskViewHolder holder = (ShakeTaskViewHolder) view.getTag();
		String cuname = null;
		String content = null;
		long time = 0l;
		String task_status = null;
		int status = -1;
		String tid = null;

		cuname = cursor.getString(INDEX_CUS_NAME);
		time = cursor.getLong(INDEX_TIME);
		tid = cursor.getString(INDEX_TID);
		content = cursor.getString(INDEX_TITLE);
		task_status = cursor.getString(INDEX_TASK_STATUS);
		status = cursor.getInt(INDEX_DATA_STATUS);

		// Content joins the customer name and title with ": " when both are non-empty, and
		// otherwise shows whichever one is present. A null or empty name shows the title even when
		// the title is empty or null.
		if (cuname == null || cuname.length() == 0) {
			holder.mContent.setText(content);
		} else {
			if (content == null || content.length() == 0) {
				holder.mContent.setText(cuname);
			} else {
				holder.mContent.setText(cuname + ": " + content);
			}
		}
		holder.mTitle.setText(task_status);
		holder.mTime.setText(BaseUtils.getDate(time, "yyyy/MM/dd"));
		String finalComplete = mRes.getString(R.string.shake_task_complete);
		String finalError = mRes.getString(R.string.shake_cancel);

		// Only the final icon depends on status: 1 and 5 show ic_y_y_fangqi, and 2 to 4 show
		// ic_y_y_yidaoru. Any other value leaves whatever icon the recycled view already had.
		switch (status) {
		case 1:
		case 5:
			holder.mFinalStatus.setImageResource(R.mipmap.ic_y_y_fangqi);
			break;
		case 2:
		case 3:
		case 4:
			holder.mFinalStatus.setImageResource(R.mipmap.ic_y_y_yidaoru);
			break;
		default:
			// do nothing;
		}
	}

	private void bindScheduleView(View view, Context context, Cursor cursor) {
		ShakeScheduleViewHolder holder = (ShakeScheduleViewHolder) view
				.getTag();
		String cusname = null;
		String content = null;
		long time = 0l;
		int status = -1;
		String sid = null;

		cusname = cursor.getString(INDEX_CUS_NAME);
		time = cursor.getLong(INDEX_TIME);
		sid = cursor.getString(INDEX_SID);
		content = cursor.getString(INDEX_TITLE);
		status = cursor.getInt(INDEX_DATA_STATUS);

		// Same content rule as bindTaskView: name and title joined when both are present, else
		// whichever exists.
		if (cusname == null || cusname.length() == 0) {
			holder.mContent.setText(content);
		} else {
			if (content == null || content.length() == 0) {
				holder.mContent.setText(cusname);
			} else {
				holder.mContent.setText(cusname + ": " + content);
			}
		}
		holder.mTime.setText(BaseUtils.getDate(time, "yyyy/MM/dd"));
		String finalComplete = mRes.getString(R.string.shake_task_complete);
		String finalError = mRes.getString(R.string.shake_cancel);

		// Same status-to-icon mapping as bindTaskView.
		switch (status) {
		case 1:
		case 5:
			Log.d(TAG, "holder.mFinalStatus "
					+ String.valueOf(holder.mFinalStatus));
			holder.mFinalStatus.setImageResource(R.mipmap.ic_y_y_fangqi);
			break;
		case 2:
		case 3:
		case 4:
			holder.mFinalStatus.setImageResource(R.mipmap.ic_y_y_yidaoru);
			break;
		default:
			// do nothing;
		}
	}

	@Override
	public void onClick(View v) {
		// Each view handled here carries a ShakeDataHolder tag, which bindSmsView sets on the
		// cancel button.
		ShakeDataHolder holder = (ShakeDataHolder) v.getTag();
		// A fresh QueryService is made for each click; its update callbacks use the activity as
		// context.
		mService = new QueryService(mActivity);
		switch (v.getId()) {
		case R.id.shake_handle:
			// Example: 50 numbers reach MAX_GROUP_TELS_COUNT and ask for confirmation first, while
			// 49 are updated at once.
			String[] tels = holder.mTels.split(";");
			if (tels.length >= MAX_GROUP_TELS_COUNT) {
				showSmsConfirmDialog(holder.mSyncId, holder.mStatus);
			} else {
				handleAction(holder.mSyncId);
			}

			break;
		// Passes the bound status so handleQuitAction can tell whether sending is under way.
		case R.id.cancel:
			// cancel
			handleQuitAction(holder.mSyncId, holder.mStatus);
			break;
		}
	}

	private void showSmsConfirmDialog(final String syncid, final int status) {
		final LayoutInflater inflater = LayoutInflater.from(mActivity);
		final View view = inflater.inflate(
				R.layout.sms_send_confirm_dialog_layout, null);

		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// Confirming sends just as handleAction does; declining calls handleQuitAction with the
		// bound status.
		builder.setTitle(R.string.sms_confirm_dialog_title).setView(view)
				.setPositiveButton(R.string.sms_confirm_dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handleAction(syncid);
							}
						})
				.setNegativeButton(R.string.sms_confirm_dialog_quit,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handleQuitAction(syncid, status);
							}
						});
		builder.create().show();
	}

	private void handleAction(final String syncid) {

		ContentValues values = new ContentValues();
		// Writes status 2 and the send time to every row with this sync id. When the update
		// completes, QueryService starts SmsSendService.
		values.put("status", 2);
		values.put("send_time", System.currentTimeMillis());
		mService.startUpdate(TOKEN_HANDLE_ACTION, null,
				BaseContentProvider.SHAKE_DATA_URI, values, "syncid=?",
				new String[] { syncid });
	}

	private void handleQuitAction(final String syncid, int status) {
		ContentValues values = new ContentValues();
		// Writes status 5, which bindSmsView shows with the ic_y_y_quxiao icon. When this update
		// completes, StatusSyncIntentService is started.
		values.put("status", 5);
		values.put("send_time", System.currentTimeMillis());
		mService.startUpdate(TOKEN_QUIT_ACTION, null,
				BaseContentProvider.SHAKE_DATA_URI, values, "syncid=?",
				new String[] { syncid });
		// Sending in progress: drop the queued messages
		if (status == 3) {
			// No selection is given, so every row of the SMS queue table is deleted. The delete
			// reuses TOKEN_QUIT_ACTION, but QueryService handles only update completions.
			mService.startDelete(TOKEN_QUIT_ACTION, null,
					BaseContentProvider.SMS_QUEUE_URI, null, null);
		}
	}

	/**
	 * Snapshot of one SMS row taken at bind time and read back in onClick and the confirm dialog.
	 */
	private static class ShakeDataHolder {
		private String mSyncId;
		private String mTels;
		private int mStatus;
	}

	/**
	 * Holder for task rows: views only, with no observer or query service.
	 */
	private static class ShakeTaskViewHolder {
		private TextView mContent;
		private TextView mTitle;
		private TextView mTime;
		private ImageView mFinalStatus;
	}

	private static class ShakeScheduleViewHolder {
		private TextView mContent;
		private TextView mTitle;
		private TextView mTime;
		private ImageView mFinalStatus;
	}

	private static class ShakeViewHolder {
		private TextView mContent;
		private TextView mTels;
		private TextView mTotal;
		private TextView mTime;
		private Button mCancel;
		private ProgressBar mProgress;
		private TextView mStatusInfo;
		private ImageView mFinalStatus;
		private LinearLayout mStatusContainer;

		/**
		 * mObserver and mService are non-null only after startListening, and stopListening sets
		 * both back to null.
		 */
		private SmsTableObserver mObserver;
		private SmsQueryService mService;
		private Context mContext;
		/**
		 * The batch's total number count, from which updateProgress subtracts the queued count.
		 */
		private int mCount;

		public ShakeViewHolder(Context context) {
			mContext = context;
		}

		public void startListening(int count) {
			// Unregisters any earlier observer first, so rebinding a recycled holder to status 3
			// never leaves two observers on the queue URI.
			unregisterObserver();
			// A new service instance makes the identity check in onQueryComplete discard results
			// of queries started by the old one.
			mService = new SmsQueryService(mContext);
			mObserver = new SmsTableObserver(new Handler());
			mCount = count;
			mProgress.setMax(mCount);
			mProgress.setProgress(0);
			registerObserver();
			// Counts once right away, so progress shows before the first change to the queue.
			startQueryData();
		}

		public void stopListening() {

			// Dropping mService makes any pending query return without touching the views, and
			// turns startQueryData into a no-op.
			unregisterObserver();
			mObserver = null;
			mService = null;
			mCount = 0;
		}

		public void stopListening(int count) {
			// Used for status 2: the holder does not observe, and the progress area is reset to
			// zero out of count.
			unregisterObserver();
			mCount = count;
			mProgress.setMax(mCount);
			mProgress.setProgress(0);
			mStatusInfo.setText("(0/" + mCount + ")");
			mObserver = null;
			mService = null;
		}

		private void registerObserver() {
			mContext.getContentResolver().registerContentObserver(
					BaseContentProvider.SMS_QUEUE_URI, true, mObserver);
		}

		private void unregisterObserver() {
			if (mObserver != null) {
				mContext.getContentResolver().unregisterContentObserver(
						mObserver);
			}
		}

		private void startQueryData() {
			if (mService == null) {
				Log.d(TAG, "stop listening already!!!!!!!!!!!");
				return;
			}
			// Counts the rows of the SMS queue table; the result cursor's first column holds that
			// number.
			mService.startQuery(mService.getNextToken(), null,
					BaseContentProvider.SMS_QUEUE_URI,
					new String[] { "count(_id)" }, null, null, null);
		}

		public void updateProgress(int count) {
			// count is the number of messages still queued
			int completeCount = mCount - count;
			mProgress.setProgress(completeCount);
			mStatusInfo.setText("(" + completeCount + "/" + mCount + ")");
		}

		private class SmsQueryService extends AsyncQueryService {

			public SmsQueryService(Context context) {
				super(context);
			}

			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				try {
					// Ignores results from a service that startListening or stopListening has
					// since replaced or dropped, so an old query cannot overwrite a rebound row.
					if (mService != SmsQueryService.this) {
						return;
					}
					if (cursor == null || !cursor.moveToFirst()) {
						Log.d(TAG, "cursor is null or empty");
						return;
					}
					int count = cursor.getInt(0);
					updateProgress(count);

				} finally {
					// The cursor is closed on every path, including both early returns.
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			@Override
			protected void onInsertComplete(int token, Object cookie, Uri uri) {

			}
		}

		private class SmsTableObserver extends ContentObserver {

			public SmsTableObserver(Handler handler) {
				super(handler);
			}

			@Override
			public void onChange(boolean selfChange) {
				Log.d(TAG, "sms send db change.");
				// Runs on the Handler created in startListening, so the re-count starts from the
				// thread that bound the row.
				startQueryData();
			}

		}
	}

	private static class QueryService extends AsyncQueryService {
		private Context mContext;

		public QueryService(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			// TOKEN_HANDLE_ACTION starts sending after status 2 is written, and TOKEN_QUIT_ACTION
			// starts the status sync after status 5 is written. Other tokens and the row count are
			// ignored.
			switch (token) {
			case TOKEN_HANDLE_ACTION:
				SmsSendService.sendSms(mContext);
				break;
			case TOKEN_QUIT_ACTION:
				StatusSyncIntentService.startActionSyncStatus(mContext);
				break;
			}
		}
	}
}
