/*
 * Shows locally stored shake items in a list and, when the phone is shaken, asks a server for new
 * SMS, task and schedule items, then stores them through a content provider. A shake plays a sound
 * and queries unsynced rows for their ids. Those ids are sent as JSON from a background AsyncTask,
 * and the reply is written with bulk inserts and direct updates. Each bulk insert completion may
 * start a calendar import and then reloads the list. refreshEmptyView and updateListener decide
 * whether the shake listener or the three table observers are active, and mStopFlag keeps both off
 * while the activity is stopped.
 */
package com.belnetia.base.shake;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.belnetia.base.contentprovider.AsyncQueryService;
import com.belnetia.base.contentprovider.BaseContentProvider;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.shake.NetworkController;
import com.pelsazo.zzb.util.FileUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 * Acts as its own shake callback. Shake detection and table observation are switched on and off as
 * the empty-view status changes.
 */
public class ShakeActivity extends ActionBarActivity implements
		ShakeListener.OnShakeListener {

	private final static String TAG = "ShakeActivity";

	private static final boolean DEBUG = false;

	/**
	 * Tokens tell the async callbacks which request finished. TOKEN_SMS_BULKINSERT has no case of
	 * its own in onBulkInsertComplete, so an SMS insert only reloads the list.
	 */
	private static final int TOKEN_LIST = 1000;
	private static final int TOKEN_PRE_SYNC_DATA = 1001;
	private static final int TOKEN_SMS_BULKINSERT = 1002;
	private static final int TOKEN_TASK_BULKINSERT = 1003;
	private static final int TOKEN_SCHEDULE_BULKINSERT = 1004;

	private static int mCount = 0;

	public static final String PREF_KEY_TASK = "auto_import_new_task";
	public static final String PREF_KEY_SCHEDULE = "auto_import_new_schedule";

	private static final String[] PROJECTION = new String[] { "_id", "body",
			"syncid", "tels", "time", "type", "creater", "cus_name", "detail",
			"task_status", "title", "tid", "sid", "contact" };

	/**
	 * Column order matters here: startSyncShakeData reads indices 0 to 3 as syncid, sid, tid and
	 * type.
	 */
	private static final String[] SYNC_PROJECTION = new String[] { "syncid",
			"sid", "tid", "type" };

	private ShakeTableObserver mObserver = null;
	private TaskTableObserver mTaskObserver = null;
	private ScheduleTableObserver mScheduleObserver = null;

	private ShakeDataAdapter mAdapter;

	private RelativeLayout mListEmptyView;
	private TextView mEmptyViewNoSignal;
	private TextView mEmptyViewNoData;
	private ProgressBar mEmptyViewProgressBar;

	private ListView mListView;
	private ShakeQueryService mService;

	private ShakeListener mShakeListener;

	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap = new HashMap<Integer, Integer>();

	/**
	 * Set in onStop and cleared in onStart. While it is true, updateListener only tears down the
	 * shake listener and observers, so query callbacks that arrive after a stop cannot turn them
	 * back on.
	 */
	private boolean mStopFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shake_data_layout);
		mService = new ShakeQueryService(this);
		mObserver = new ShakeTableObserver(new Handler());
		mTaskObserver = new TaskTableObserver(new Handler());
		mScheduleObserver = new ScheduleTableObserver(new Handler());
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(this);

		initUI();

		loadSound();
	}

	@Override
	protected void onStop() {
		mStopFlag = true;
		super.onStop();
		unregisterObserver();
		mShakeListener.stop();
		if (mAdapter != null) {
			Cursor cursor = mAdapter.getCursor();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// The cursor is closed and detached, so a stopped activity holds no open cursor.
			// onStart reloads the list.
			mAdapter.changeCursor(null);
		}
	}

	@Override
	protected void onStart() {
		// Cleared before initListEmptyView so that its refresh to INIT can restart the shake
		// listener.
		mStopFlag = false;
		super.onStart();
		mShakeListener.start();
		// Resets the empty view to INIT, which also stops and restarts the shake listener started
		// just above.
		initListEmptyView();
		// The adapter exists only after the first TOKEN_LIST result, so on the first start nothing
		// is queried here. After a stop the adapter remains with a null cursor, and the list is
		// reloaded.
		if (mAdapter != null) {
			startQueryData();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shake_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// set back button here.
		switch (id) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		case R.id.shake_history:
			lanuchHistoryActivity();
			break;
		case R.id.shake_settings:
			lanuchSettingsActivity();
			break;
		}

		// Returns true for every item, unknown ids included, so no selection is passed on to the
		// superclass.
		return true;
	}

	private void lanuchHistoryActivity() {
		Intent intent = new Intent();
		intent.setClass(this, ShakeHistoryActivity.class);
		startActivity(intent);
	}

	private void lanuchSettingsActivity() {
		Intent intent = new Intent();
		intent.setClass(this, ShakeSettingsActivity.class);
		startActivity(intent);
	}

	private void initUI() {
		mListView = (ListView) findViewById(R.id.shake_data);
		mListEmptyView = (RelativeLayout) findViewById(R.id.list_empty_view);
		mEmptyViewProgressBar = (ProgressBar) findViewById(R.id.shake_syncing);
		mEmptyViewNoData = (TextView) findViewById(R.id.shake_nonew_msg);
		mEmptyViewNoSignal = (TextView) findViewById(R.id.shake_nosignal);
		initListEmptyView();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	// Plays a loaded sound; one not loaded yet is skipped.
	private void playSound(int key, float rate) {
		Integer soundId;
		// The map is written by the loading thread, so reads lock the same map.
		synchronized (mSoundPoolMap) {
			soundId = mSoundPoolMap.get(key);
		}
		if (soundId != null) {
			// Plays at full volume on both channels, with priority 0 and no loop. rate scales
			// playback speed, so 1.2 plays 20% faster.
			mSoundPool.play(soundId.intValue(), 1, 1, 0, 0, rate);
		}
	}

	@Override
	public void onShake() {
		// Sound 0 is loaded on a background thread in loadSound. If a shake arrives before that
		// finishes, no sound is played.
		playSound(0, (float) 1.2);

		// SYNCING stops the shake listener, so further shakes are ignored until the status returns
		// to INIT. It also starts the three table observers.
		refreshEmptyView(STATUS.SYNCING);

		// Asks for the ids of every row not yet marked synced. The result comes back under
		// TOKEN_PRE_SYNC_DATA and goes to startSyncShakeData.
		mService.startQuery(TOKEN_PRE_SYNC_DATA, null,
				BaseContentProvider.SHAKE_DATA_VIEW, SYNC_PROJECTION,
				"synced!=?", new String[] { "1" }, null);

	}

	private void loadSound() {
		// Allows at most two streams at once on the system stream; the last argument is the
		// quality value.
		mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);

		// Keys 0 and 1 hold the shake and match sounds. Each is put in the map only after its load
		// call returns, and an IOException on the first file leaves key 1 unset as well.
		new Thread() {
			@Override
			public void run() {
				AssetFileDescriptor shakeFd = null;
				AssetFileDescriptor matchFd = null;
				try {
					shakeFd = getAssets().openFd("sound/shake_sound_male.mp3");
					int shakeId = mSoundPool.load(shakeFd, 1);
					synchronized (mSoundPoolMap) {
						mSoundPoolMap.put(0, shakeId);
					}
					matchFd = getAssets().openFd("sound/shake_match.mp3");
					int matchId = mSoundPool.load(matchFd, 1);
					synchronized (mSoundPoolMap) {
						mSoundPoolMap.put(1, matchId);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Both descriptors are closed whether or not loading succeeded; closeQuietly
					// is passed null for a file that was never opened.
					FileUtil.closeQuietly(shakeFd);
					FileUtil.closeQuietly(matchFd);
				}
			}
		}.start();
	}

	private void initNetworkUnavailable() {
		// Shows the no-signal text, which also turns off the shake listener and observers. After
		// two seconds it reloads the list, and that result picks the next status.
		refreshEmptyView(STATUS.NO_SIGNAL);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startQueryData();
			}
		}, 2000);
	}

	/**
	 * Inserts one sample SMS row. The loop runs once, so tels becomes "10086;10086". The insert
	 * completion reloads the list.
	 */
	private void insertDemoData() {
		ContentValues values = new ContentValues();
		values.put("body", "sms demo message." + mCount);
		values.put("syncid", System.currentTimeMillis() + "");
		values.put("status", 0);
		StringBuffer tel = new StringBuffer();
		for (int i = 0; i < 1; i++) {
			tel = tel.append("10086;");
		}
		tel.append("10086");
		values.put("tels", tel.toString());
		values.put("time", System.currentTimeMillis() / 1000);
		values.put("type", 0);

		mService.startInsert(mService.getNextToken(), null,
				BaseContentProvider.SHAKE_DATA_URI, values);

		mSoundPool.play(mSoundPoolMap.get(1), 1, 1, 0, 0, (float) 1.0);
	}

	/**
	 * Inserts one task row and one schedule row with only a few columns set; each insert
	 * completion reloads the list.
	 */
	private void insertCalendarData() {
		ContentValues values = new ContentValues();
		values.put("cus_name", "wang");
		values.put("detail", "detail.....");

		mService.startInsert(mService.getNextToken(), null,
				BaseContentProvider.SHAKE_DATA_TASK, values);

		ContentValues values2 = new ContentValues();
		values2.put("cus_name", "zhang");
		values2.put("contact", "wang er");
		mService.startInsert(mService.getNextToken(), null,
				BaseContentProvider.SHAKE_DATA_SCHEDULE, values2);
	}

	private void initNoData() {
		// Uses the same two-second reload as initNetworkUnavailable, after showing the no-data
		// text.
		refreshEmptyView(STATUS.NO_DATA);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startQueryData();
			}
		}, 2000);
	}

	protected void initListView(Cursor cursor) {
		if (mAdapter == null) {
			mAdapter = new ShakeDataAdapter(this, cursor, false);
			mListView.setAdapter(mAdapter);
		} else {

			// If any cursor is changed, you should save the location
			// of the scroller for better UE experience.
			int index = mListView.getFirstVisiblePosition();
			View v = mListView.getChildAt(0);
			// top is the pixel offset of the first visible row, or 0 when the list has no
			// children. This lets setSelectionFromTop restore the exact position rather than only
			// the row.
			int top = (v == null) ? 0 : v.getTop();

			mAdapter.changeCursor(cursor);
			mAdapter.notifyDataSetChanged();

			mListView.setSelectionFromTop(index, top);
		}
	}

	private void initListEmptyView() {
		// The list shows mListEmptyView whenever the adapter is empty, so the status views below
		// are visible only then.
		mListView.setEmptyView(mListEmptyView);
		refreshEmptyView(STATUS.INIT);
	}

	private void refreshEmptyView(STATUS status) {
		// Exactly one of the four views is shown, the one matching status; for example, SYNCING
		// shows only the progress bar.
		findViewById(R.id.shake_empty_view).setVisibility(
				status == STATUS.INIT ? View.VISIBLE : View.GONE);
		mEmptyViewProgressBar.setVisibility(status == STATUS.SYNCING ? View.VISIBLE
				: View.GONE);
		mEmptyViewNoData.setVisibility(status == STATUS.NO_DATA ? View.VISIBLE
				: View.GONE);
		mEmptyViewNoSignal.setVisibility(status == STATUS.NO_SIGNAL ? View.VISIBLE
				: View.GONE);

		// Every status change also resets which listeners are active.
		updateListener(status);
	}

	/**
	 * Always tears down both the observers and the shake listener first, then turns on at most one
	 * of them. INIT listens for shakes and SYNCING watches the tables. NO_DATA and NO_SIGNAL leave
	 * both off until their delayed reload sets a new status.
	 */
	private void updateListener(STATUS status) {
		unregisterObserver();
		mShakeListener.stop();

		if (mStopFlag) {
			return;
		}

		switch (status) {
		case INIT:
			mShakeListener.start();
			break;
		case SYNCING:
			registerObserver();
			break;
		}
	}

	/**
	 * Recreates any observer that is null and registers each one for its URI and its descendants;
	 * any change then calls startQueryData.
	 */
	private void registerObserver() {
		if (mObserver == null) {
			mObserver = new ShakeTableObserver(new Handler());
		}
		getContentResolver().registerContentObserver(
				BaseContentProvider.SHAKE_DATA_URI, true, mObserver);

		if (mTaskObserver == null) {
			mTaskObserver = new TaskTableObserver(new Handler());
		}
		getContentResolver().registerContentObserver(
				BaseContentProvider.SHAKE_DATA_TASK, true, mTaskObserver);

		if (mScheduleObserver == null) {
			mScheduleObserver = new ScheduleTableObserver(new Handler());
		}
		getContentResolver().registerContentObserver(
				BaseContentProvider.SHAKE_DATA_SCHEDULE, true,
				mScheduleObserver);
	}

	/**
	 * The task and schedule observers are unregistered only when the ones before them exist.
	 * onCreate creates all three, so each one is unregistered.
	 */
	private void unregisterObserver() {
		if (mObserver != null) {
			getContentResolver().unregisterContentObserver(mObserver);

			if (mTaskObserver != null) {
				getContentResolver().unregisterContentObserver(mTaskObserver);

				if (mScheduleObserver != null) {
					getContentResolver().unregisterContentObserver(mScheduleObserver);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The sound pool is released here rather than in onStop, so sounds stay loaded across stop
		// and start.
		mShakeListener.stop();
		mSoundPool.release();
		super.onDestroy();
	}

	private class ShakeQueryService extends AsyncQueryService {

		public ShakeQueryService(Context context) {
			super(context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// For TOKEN_LIST, an empty result returns to INIT so shakes are heard again. A
			// non-empty result moves to SYNCING, which keeps the observers on and shakes off.
			switch (token) {
			case TOKEN_LIST:
				// A null cursor is handled like an empty one and reaches initListView as null.
				if (cursor == null || cursor.getCount() == 0) {
					refreshEmptyView(STATUS.INIT);
					initListView(cursor);
				} else {
					initListView(cursor);
					refreshEmptyView(STATUS.SYNCING);
				}
				break;
			case TOKEN_PRE_SYNC_DATA:
				// startSyncShakeData closes this cursor.
				startSyncShakeData(cursor);
				break;
			}
		}

		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			// Each single insert, such as those from insertDemoData or insertCalendarData, reloads
			// the list.
			startQueryData();
		}

		@Override
		protected void onBulkInsertComplete(int token, Object cookie,
				int results) {
			SharedPreferences defaultSharePreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());

			// After a task or schedule bulk insert, the calendar import starts only when its
			// preference is on, and it is passed true. Every token, SMS included, then reloads the
			// list.
			switch (token) {
			case TOKEN_TASK_BULKINSERT:
				boolean isAutoCreateTask = defaultSharePreferences.getBoolean(
						PREF_KEY_TASK, false);
				if (isAutoCreateTask) {
					CalendarImportIntentService.startActionTask(
							getApplicationContext(), null, true);
				}
				break;
			case TOKEN_SCHEDULE_BULKINSERT:
				boolean isAutoCreateSchedule = defaultSharePreferences
						.getBoolean(PREF_KEY_SCHEDULE, false);
				if (isAutoCreateSchedule) {
					CalendarImportIntentService.startActionSchedule(
							getApplicationContext(), null, true);
				}
				break;
			}

			startQueryData();
		}
	}

	/**
	 * Each of the three observers only reloads the list on a change under its URI. onChange runs
	 * on the thread of the Handler it was built with.
	 */
	private class ShakeTableObserver extends ContentObserver {

		public ShakeTableObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			startQueryData();
		}
	}

	private class TaskTableObserver extends ContentObserver {

		public TaskTableObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			startQueryData();
		}
	}

	private class ScheduleTableObserver extends ContentObserver {

		public ScheduleTableObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			startQueryData();
		}
	}

	private void startQueryData() {
		// Example: with both preferences on, the selection is "status=? and type!=1 and type!=2"
		// with argument "0". Only status 0 rows other than schedules and tasks are listed, newest
		// first, and the results arrive under TOKEN_LIST.
		String selection = "status=?";

		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isAutoSchedule = defaultSharedPreferences.getBoolean(
				PREF_KEY_SCHEDULE, false);
		boolean isAutoTask = defaultSharedPreferences.getBoolean(PREF_KEY_TASK,
				false);

		// hide the types that are imported automatically
		if (isAutoSchedule) {
			selection += " and type!=1";
		}

		if (isAutoTask) {
			selection += " and type!=2";
		}

		mService.startQuery(TOKEN_LIST, null,
				BaseContentProvider.SHAKE_DATA_VIEW, PROJECTION, selection,
				new String[] { "0" }, "time desc");

	}

	/**
	 * INIT shows the shake prompt, SYNCING the progress bar, and NO_DATA and NO_SIGNAL their own
	 * texts.
	 */
	enum STATUS {
		INIT, SYNCING, NO_DATA, NO_SIGNAL,
	}

	public void startSyncShakeData(Cursor cursor) {
		try {
			JsonShakeDataIds shakeDataIds = null;
			// A null or empty cursor still sends an empty id object to the server.
			if (cursor == null || cursor.moveToFirst() == false) {
				Log.d(TAG, "cursor is null or empty");
				shakeDataIds = new JsonShakeDataIds();
				pullDataFromServer(shakeDataIds);
				return;
			}
			int size = cursor.getCount();
			StringBuffer smsSyncId = new StringBuffer();
			StringBuffer taskIds = new StringBuffer();
			StringBuffer scheduleIds = new StringBuffer();
			// Example: rows (type 0, syncid "a") and (type 2, tid "t1") give smsSyncId "a;",
			// taskIds "t1;" and an empty scheduleIds. Each id keeps a trailing semicolon, and rows
			// of other types are skipped.
			for (int i = 0; i < size; i++) {
				// column 3 is the type: 0 sms, 1 schedule, 2 task
				switch (cursor.getInt(3)) {
				case 0:
					smsSyncId.append(cursor.getString(0)).append(";");
					break;
				case 1:
					scheduleIds.append(cursor.getString(1)).append(";");
					break;
				case 2:
					taskIds.append(cursor.getString(2)).append(";");
					break;
				}
				cursor.moveToNext();
			}

			shakeDataIds = new JsonShakeDataIds();
			shakeDataIds.addSids(scheduleIds.toString());
			shakeDataIds.addSmsId(smsSyncId.toString());
			shakeDataIds.addTids(taskIds.toString());

			pullDataFromServer(shakeDataIds);

		} finally {
			// Closed on every path, including the early return.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	private void pullDataFromServer(JsonShakeDataIds shakeDataIds) {
		// With no connected active network the server is not called; the no-signal status is shown
		// and the list is reloaded after two seconds.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			initNetworkUnavailable();
		} else {
			new ShakeDataTask().execute(shakeDataIds);
		}
	}

	private class ShakeDataTask extends
			AsyncTask<JsonShakeDataIds, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(JsonShakeDataIds... shakeDataIds) {
			// Runs off the main thread, so saveData and its synchronous content resolver queries
			// and updates do too. A null first response returns false, which leads to the no-data
			// status.
			NetworkController net = new NetworkController(
					getApplicationContext());
			Gson gson = new Gson();
			String json = net.getShakeData(gson
					.toJson((JsonShakeDataIds) shakeDataIds[0]));
			if (json == null) {
				return Boolean.valueOf(false);
			}

			JsonShakeData jsonShakeData;
			try {
				jsonShakeData = gson.fromJson(json, JsonShakeData.class);
				// "-1" means the session expired: refresh it and retry once
				if (jsonShakeData != null && jsonShakeData.ok != null
						&& jsonShakeData.ok.equals("-1")) {
					net.updateSid();
					// If the retry response is null, Gson returns null, and saveData turns that
					// into false.
					json = net.getShakeData(gson.toJson(shakeDataIds[0]));
					jsonShakeData = gson.fromJson(json, JsonShakeData.class);
				}
			} catch (JsonParseException e) {
				Log.d(TAG, "shake data could not be parsed.", e);
				return Boolean.valueOf(false);
			}
			boolean result = saveData(jsonShakeData);

			return Boolean.valueOf(result);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// false covers a missing response, a parse error and a reply with nothing to save.
			// true plays the match sound, and the list itself is refreshed by the insert
			// completions and observers.
			if (result.booleanValue() == false) {
				initNoData();
			} else {
				playSound(1, (float) 1.0);
			}
		}
	}

	public boolean saveData(JsonShakeData jsonShakeData) {
		if (jsonShakeData == null) {
			Log.d(TAG, "data is null or some error happend.");
			return false;
		}
		boolean isUpdated = false;
		// All three saves run before their results are combined, so tasks, SMS and schedules are
		// each stored even when an earlier one already returned true.
		boolean isTaskUpdated = saveTaskData(jsonShakeData.task);
		boolean isSmsUpdated = saveSmsData(jsonShakeData.sms);
		boolean isScheduleUpdated = saveScheduleData(jsonShakeData.schedule);

		if (isSmsUpdated || isTaskUpdated || isScheduleUpdated) {
			isUpdated = true;
		}

		return isUpdated;
	}

	public boolean saveScheduleData(JsonScheduleShakeDataItem[] schedule) {
		boolean isUpdated = false;

		if (schedule == null || schedule.length == 0) {
			Log.d(TAG, "no schedule data found.");
			return isUpdated;
		}

		int updateItemCount = 0;
		boolean isAutoCreateSchedule = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean(PREF_KEY_SCHEDULE, false);

		// values is indexed like schedule. An existing sid is updated at once and leaves a null
		// slot; a new item fills its slot and is counted.
		int dataSize = schedule.length;
		ContentValues[] values = new ContentValues[dataSize];
		for (int i = 0; i < dataSize; i++) {
			if (isScheduleExist(schedule[i].sid)) {
				updateSchedule(schedule[i]);
			} else {
				values[i] = new ContentValues();

				values[i].put("contact", schedule[i].contact);
				values[i].put("contact_type",
						schedule[i].contactType);
				values[i].put("cus_name", schedule[i].cusname);
				values[i].put("cus_id", schedule[i].cuid);
				values[i].put("detail", schedule[i].detail);
				values[i].put("link", schedule[i].link);
				values[i].put("local_time",
						System.currentTimeMillis());
				values[i].put("stime",
						schedule[i].getStartTime());
				values[i].put("sid", schedule[i].sid);
				values[i].put("time",
						schedule[i].getCreateTime());
				values[i].put("time_zone",
						TIME_ZONE);
				values[i].put("title", schedule[i].title);
				values[i].put("ctime",
						schedule[i].getEndTime());

				if (isAutoCreateSchedule) {
					// status 2: imported to the calendar automatically
					values[i].put("status", 2);
				}

				updateItemCount++;
			}
		}

		// Compaction fills insertValues from the end. For values [a, null, c] the count is 2, so a
		// goes to index 1 and c to index 0, which reverses their order.
		if (updateItemCount != 0) {
			ContentValues[] insertValues = new ContentValues[updateItemCount];
			for (int i = 0; i < dataSize; i++) {
				if (values[i] != null) {
					updateItemCount--;
					insertValues[updateItemCount] = values[i];
				}
			}

			// The bulk insert completes asynchronously under TOKEN_SCHEDULE_BULKINSERT, where the
			// calendar import may start.
			mService.startBulkInsert(TOKEN_SCHEDULE_BULKINSERT, null,
					BaseContentProvider.SHAKE_DATA_SCHEDULE, insertValues);
			isUpdated = true;
		} else {
			// since there is no new schedule in bulkinsert, so only update the
			// schedule.
			CalendarImportIntentService.startActionSchedule(
					getApplicationContext(), null, isAutoCreateSchedule);
			// Any non-empty array reports true, even when only updates happened.
			isUpdated = true;
		}

		return isUpdated;
	}

	/**
	 * Rewrites the row with the same sid and resets status and synced to 0. The row then shows in
	 * the list again and counts as unsynced on the next shake.
	 */
	private void updateSchedule(JsonScheduleShakeDataItem schedule) {
		ContentValues values = new ContentValues();
		values.put("contact", schedule.contact);
		values.put("contact_type", schedule.contactType);
		values.put("cus_name", schedule.cusname);
		values.put("detail", schedule.detail);
		values.put("link", schedule.link);
		values.put("local_time", System.currentTimeMillis());
		values.put("stime", schedule.getStartTime());

		values.put("time", schedule.getCreateTime());
		values.put("title", schedule.title);
		values.put("ctime", schedule.getEndTime());

		values.put("status", 0);
		values.put("synced", 0);

		getContentResolver().update(BaseContentProvider.SHAKE_DATA_SCHEDULE,
				values, "sid=?",
				new String[] { schedule.sid });
	}

	/**
	 * Synchronous lookup. A null cursor counts as not existing, which leads to an insert.
	 */
	private boolean isScheduleExist(String kid) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					BaseContentProvider.SHAKE_DATA_SCHEDULE, new String[] { "sid" },
					"sid=?", new String[] { kid }, null);
			if (cursor == null) {
				return false;
			}

			if (cursor.getCount() > 0) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	public boolean saveTaskData(JsonTaskShakeDataItem[] tasks) {
		boolean isUpdated = false;

		if (tasks == null || tasks.length == 0) {
			Log.d(TAG, "no task data found.");
			return isUpdated;
		}

		int updateItemCount = 0;
		boolean isAutoCreateCalendarTask = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean(PREF_KEY_TASK, false);

		// Uses the same split as saveScheduleData: existing tids are updated at once and leave
		// null slots. New rows are collected and then compacted in reverse order into
		// insertValues.
		int dataSize = tasks.length;
		ContentValues[] values = new ContentValues[dataSize];
		for (int i = 0; i < dataSize; i++) {
			if (isTaskExist(tasks[i].tid)) {
				updateTask(tasks[i]);
			} else {
				values[i] = new ContentValues();

				values[i].put("creater", tasks[i].creater);
				values[i].put("ctime", tasks[i].getEndTime());
				values[i].put("cus_name", tasks[i].cusname);
				values[i].put("cus_id", tasks[i].cuid);
				values[i].put("detail", tasks[i].detail);
				values[i].put("executor", tasks[i].executor);
				values[i].put("link", tasks[i].link);
				values[i].put("local_time",
						System.currentTimeMillis());
				values[i].put("task_status", tasks[i].taskStatus);
				values[i].put("stime",
						tasks[i].getStartTime());
				values[i].put("tid", tasks[i].tid);
				values[i].put("time",
						tasks[i].getCreateTime());
				values[i].put("time_zone", TIME_ZONE);
				values[i].put("title", tasks[i].title);

				if (isAutoCreateCalendarTask) {
					// status 2: imported to the calendar automatically
					values[i].put("status", 2);
				}

				updateItemCount++;
			}
		}

		if (updateItemCount != 0) {
			ContentValues[] insertValues = new ContentValues[updateItemCount];
			for (int i = 0; i < dataSize; i++) {
				if (values[i] != null) {
					updateItemCount--;
					insertValues[updateItemCount] = values[i];
				}
			}

			// 创建任务， 并且将任务写入创建任务表
			mService.startBulkInsert(TOKEN_TASK_BULKINSERT, null,
					BaseContentProvider.SHAKE_DATA_TASK, insertValues);
			isUpdated = true;
		} else {
			// since there is no new tasks in bulkinsert, so only update the
			// task.
			CalendarImportIntentService.startActionTask(getApplicationContext(),
					null, isAutoCreateCalendarTask);
			isUpdated = true;
		}

		return isUpdated;
	}

	/**
	 * Like updateSchedule, this resets status and synced to 0 on the row with this tid.
	 */
	private void updateTask(JsonTaskShakeDataItem task) {
		ContentValues values = new ContentValues();
		values.put("creater", task.creater);
		values.put("ctime", task.getEndTime());
		values.put("cus_name", task.cusname);
		values.put("detail", task.detail);
		values.put("link", task.link);
		values.put("executor", task.executor);
		values.put("local_time", System.currentTimeMillis());
		values.put("task_status", task.taskStatus);
		values.put("stime", task.getStartTime());
		values.put("time", task.getCreateTime());
		values.put("title", task.title);

		values.put("status", 0);
		values.put("synced", 0);

		getContentResolver().update(BaseContentProvider.SHAKE_DATA_TASK,
				values, "tid=?",
				new String[] { task.tid });
	}

	/**
	 * A null cursor counts as not existing.
	 */
	private boolean isTaskExist(String tid) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					BaseContentProvider.SHAKE_DATA_TASK, new String[] { "tid" },
					"tid=?", new String[] { tid }, null);
			if (cursor == null) {
				return false;
			}

			if (cursor.getCount() > 0) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Stored in the time_zone column of every new task and schedule row.
	 */
	public static final String TIME_ZONE = "Asia/Shanghai";

	public static final int LINK_FLAG_TASK = 1;
	public static final int LINK_FLAG_SCHEDULE = 2;

	public static final String LINK = "http://www.crm.example/x/?t=%s&id=%s&cu=%s";

	/**
	 * Fills the template with flag 1, the id and the customer id; getScheduleLink does the same
	 * with flag 2.
	 */
	private String getTaskLink(String id, String cuId) {
		return String.format(LINK, LINK_FLAG_TASK, id, cuId);
	}

	private String getScheduleLink(String id, String cuId) {
		return String.format(LINK, LINK_FLAG_SCHEDULE, id, cuId);
	}

	public boolean saveSmsData(JsonSmsShakeDataItem[] smsData) {
		if (smsData == null || smsData.length == 0) {
			Log.d(TAG, "data is null or some error happend.");
			return false;
		}

		// Unlike tasks and schedules, SMS rows are never checked for an existing syncid; every
		// item is bulk inserted.
		int dataSize = smsData.length;
		ContentValues[] values = new ContentValues[dataSize];
		for (int i = 0; i < dataSize; i++) {
			values[i] = new ContentValues();
			values[i].put("body", smsData[i].body);
			values[i].put("syncid", smsData[i].syncid);
			// Multiplied by 1000 as a long; for example, 1400000000 becomes 1400000000000.
			values[i].put("time", smsData[i].time * 1000L);
			StringBuffer tel = new StringBuffer();
			// Each number gets a trailing semicolon; for example, ["a", "b"] gives "a;b;".
			if (smsData[i].tels != null) {
				for (String item : smsData[i].tels) {
					tel = tel.append(item + ";");
				}

				values[i].put("tels", tel.toString());
			} else {
				// Without numbers the row gets status 1, so the list query, which asks for status
				// 0, never shows it.
				values[i].put("tels", "Unknown");
				values[i].put("status", 1);
			}
		}

		mService.startBulkInsert(TOKEN_SMS_BULKINSERT, null,
				BaseContentProvider.SHAKE_DATA_URI, values);

		// Returns true once the insert is queued, before it finishes.
		return true;
	}

}
