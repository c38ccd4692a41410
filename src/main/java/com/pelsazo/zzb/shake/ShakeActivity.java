/*
 * Runs a shake-to-sync screen: a shake plays a sound, switches the empty view to a syncing state
 * and queries the shake data view for rows not yet marked synced. startSyncShakeData groups those
 * rows' ids by type, pullDataFromServer checks connectivity, and ShakeDataTask posts the ids
 * through NetworkController and stores the parsed reply through saveData as SMS, task and schedule
 * rows. Query, insert and bulk-insert callbacks on ShakeQueryService, plus three ContentObservers,
 * re-run startQueryData, which refills the list. Each empty-view state chosen in refreshEmptyView
 * also decides, through updateListener, whether the shake listener or the observers are active,
 * and mStopFlag blocks both while the activity is stopped.
 */
package com.pelsazo.zzb.shake;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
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

import java.io.IOException;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShakeActivity extends AppCompatActivity implements ShakeListener.OnShakeListener {

    private static final boolean DEBUG = false;

    private static final String TAG = "ShakeActivity";
    /**
     * Tokens tell onQueryComplete and onBulkInsertComplete which request finished; single inserts
     * use mService.getNextToken() instead and are handled alike by onInsertComplete.
     */
    private static final int TOKEN_LIST = 1000;
    private static final int TOKEN_PRE_SYNC_DATA = 1001;
    private static final int TOKEN_SMS_BULKINSERT = 1002;
    private static final int TOKEN_TASK_BULKINSERT = 1003;
    private static final int TOKEN_SCHEDULE_BULKINSERT = 1004;

    /**
     * Preference keys read with a default of false; when set, new rows of that kind get status 2,
     * are left out of the list query, and are handed to CalendarImportIntentService.
     */
    public static final String PREF_KEY_TASK = "auto_import_new_task";
    public static final String PREF_KEY_SCHEDULE = "auto_import_new_schedule";

    /**
     * Stored in the time_zone column of every new task and schedule row.
     */
    public static final String TIME_ZONE = "Asia/Shanghai";
    public static final int LINK_FLAG_TASK=1;
    public static final int LINK_FLAG_SCHEDULE=2;
    /**
     * Three %s slots filled in order with the link flag, an item id and a customer id.
     */
    public static final String LINK="http://www.links.example/x/?t=%s&id=%s&cu=%s";
    private ShakeTableObserver mObserver = null;
    private TaskTableObserver mTaskObserver = null;
    private ScheduleTableObserver mScheduleObserver=null;
    private static final String[] PROJECTION = {"_id", "body", "syncid", "tels", "time", "type", "creater", "cus_name", "detail", "task_status", "title", "tid", "sid", "contact"};
    /**
     * Column order is relied on by index in startSyncShakeData: 0 syncid, 1 sid, 2 tid, 3 type.
     */
    private static final String []SYNC_PROJECTION = {"syncid", "sid", "tid", "type"};
    private static int mCount = 0;
    private ProgressBar mEmptyViewProgressBar;
    private TextView mEmptyViewNoData;
    private TextView mEmptyViewNoSignal;
    private RelativeLayout mListEmptyView;
    private ListView mListView;
    private ShakeQueryService mService;
    private ShakeDataAdapter mAdapter;
    private ShakeListener mShakeListener;
    private SoundPool mSoundPool;
    /**
     * Maps key 0 to the shake sound and key 1 to the match sound; it is filled on a loader thread
     * and read on the UI thread, so both sides lock on it.
     */
    private HashMap<Integer, Integer> mSoundPoolMap = new HashMap<Integer, Integer>();
    /**
     * Set in onStop and cleared in onStart; updateListener checks it so that late query callbacks
     * or delayed retries cannot restart the shake listener or observers while the screen is
     * stopped.
     */
    private boolean mStopFlag=false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        // The observers are built here but only registered when the empty view reaches the SYNCING
        // state.
        mService = new ShakeQueryService(this);
        mObserver = new ShakeTableObserver(new Handler());
        mTaskObserver = new TaskTableObserver(new Handler());
        mScheduleObserver=new ScheduleTableObserver(new Handler());
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(this);
        initUI();
        loadSound();
    }

    @Override
    protected void onStop() {
        // Set before the rest of the teardown so any updateListener call that runs from here on
        // stops listeners without re-enabling them.
        mStopFlag=true;
        super.onStop();
        unregisterObserver();
        mShakeListener.stop();
        // The adapter's cursor is closed and detached here; onStart re-queries and hands the
        // adapter a fresh cursor.
        if(mAdapter!=null){
            Cursor cursor=mAdapter.getCursor();
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
            mAdapter.changeCursor(null);
        }
    }

    @Override
    protected void onStart() {
        // Cleared before initListEmptyView so its INIT state can start the shake listener again.
        mStopFlag=false;
        super.onStart();
        mShakeListener.start();
        initListEmptyView();
        // On the first start no adapter exists yet, so no list query runs; the list is first
        // filled once a shake has synced data and a callback calls startQueryData.
        if (mAdapter != null) {
            startQueryData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.shake_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int id = item.getItemId();

        // Every item, handled or not, reports the selection as consumed by returning true.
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
        return true;
    }

    private void lanuchHistoryActivity() {
        final Intent intent = new Intent();
        intent.setClass(ShakeActivity.this, ShakeHistoryActivity.class);
        startActivity(intent);
    }

    private void lanuchSettingsActivity() {
        // Both calendar permissions are requested together, but only READ_CALENDAR is checked to
        // decide whether to ask.
        String[] PERMISSIONS = {android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR};
        if (ActivityCompat.checkSelfPermission(ShakeActivity.this, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is matched in onRequestPermissionsResult, which opens the settings
            // screen once the request returns.
            ActivityCompat.requestPermissions(ShakeActivity.this, PERMISSIONS, 1);
        } else {
            final Intent intent = new Intent();
            intent.setClass(ShakeActivity.this, ShakeSettingsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, from lanuchSettingsActivity, opens the settings screen here; other
        // codes do nothing.
        switch (requestCode) {
            case 1:
                final Intent intent = new Intent();
                intent.setClass(ShakeActivity.this, ShakeSettingsActivity.class);
                startActivity(intent);
                break;

        }
    }

    private void initUI() {
        mListView = (ListView) findViewById(R.id.shake_data);
        mListEmptyView = (RelativeLayout) findViewById(R.id.list_empty_view);
        mEmptyViewProgressBar = (ProgressBar) findViewById(R.id.shake_syncing);
        mEmptyViewNoData = (TextView) findViewById(R.id.shake_nonew_msg);
        mEmptyViewNoSignal = (TextView) findViewById(R.id.shake_nosignal);
        // Starts in the INIT state, which shows the idle empty view and starts the shake listener.
        initListEmptyView();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // Plays a loaded sound; one not loaded yet is skipped.
    private void playSound(int key, float rate) {
        // soundId stays null until the loader thread in loadSound has stored both ids, so a shake
        // right after launch plays nothing.
        final Integer soundId;
        synchronized (mSoundPoolMap) {
            soundId = mSoundPoolMap.get(key);
        }
        if (soundId != null) {
            // Plays at full left and right volume, priority 0, no loop, at the given playback
            // rate.
            mSoundPool.play(soundId, 1, 1, 0, 0, rate);
        }
    }

    @Override
    public void onShake() {
        // The shake sound plays at 1.2 times normal speed.
        playSound(0, (float) 1.2);
        // Moving to SYNCING stops the shake listener, so further shakes are ignored until the
        // state returns to INIT.
        refreshEmptyView(STATUS.SYNCING);
        // Only rows whose synced column is not "1" are fetched; their ids are what
        // startSyncShakeData reports to the server.
        mService.startQuery(TOKEN_PRE_SYNC_DATA, null, BaseContentProvider.SHAKE_DATA_VIEW, SYNC_PROJECTION, "synced!=?", new String[]{"1"}, null);
    }

    private void loadSound() {
        // At most two streams play at once, on the system audio stream.
        mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);

        // Asset loading runs off the UI thread; an IOException is printed and leaves the map
        // without entries, so playSound later skips both keys.
        new Thread() {
            public void run() {
                try {
                    final AssetFileDescriptor shakeFd = getAssets().openFd("sound/shake_sound_male.mp3");
                    final int shakeId = mSoundPool.load(shakeFd, 1);
                    // SoundPool.load has taken what it needs from the descriptor, so it is closed
                    // straight after each load.
                    shakeFd.close();
                    final AssetFileDescriptor matchFd = getAssets().openFd("sound/shake_match.mp3");
                    final int matchId = mSoundPool.load(matchFd, 1);
                    matchFd.close();
                    synchronized (mSoundPoolMap) {
                        mSoundPoolMap.put(0, shakeId);
                        mSoundPoolMap.put(1, matchId);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    private void initNetworkUnavailable() {
        // NO_SIGNAL leaves both the shake listener and the observers off; the delayed list query
        // below brings the screen back to INIT or SYNCING.
        refreshEmptyView(STATUS.NO_SIGNAL);
        // The retry re-runs only the list query after 2000 ms, not the sync; a new sync needs
        // another shake.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startQueryData();
            }
        }, 2000);
    }

    private void insertDemoData() {
        final ContentValues values = new ContentValues();
        values.put("body", "sms demo message." + mCount);
        values.put("syncid", "" + System.currentTimeMillis());
        values.put("status", 0);
        StringBuffer tel = new StringBuffer();
        for (int i = 0; i < 1; i++) {
            tel = tel.append("10086;");
        }
        tel.append(10086);
        values.put("tels", tel.toString());
        values.put("time", System.currentTimeMillis() / 1000);
        values.put("type", 0);
        mService.startInsert(mService.getNextToken(), null, BaseContentProvider.SHAKE_DATA_URI, values);
        mSoundPool.play(mSoundPoolMap.get(1), 1, 1, 0, 0, 1);
    }

    private void insertCalendarData() {

        final ContentValues values = new ContentValues();
        values.put("cus_name", "wang");
        values.put("detail", "detail.....");
        mService.startInsert(mService.getNextToken(), null, BaseContentProvider.SHAKE_DATA_TASK, values);

        final ContentValues scheduleValues = new ContentValues();
        scheduleValues.put("cus_name","zhang");
        scheduleValues.put("contact","wang er");
        mService.startInsert(mService.getNextToken(), null, BaseContentProvider.SHAKE_DATA_SCHEDULE, scheduleValues);
    }

    private void initNoData() {
        // Same 2000 ms fallback as initNetworkUnavailable, used when the server reply produced
        // nothing to save.
        refreshEmptyView(STATUS.NO_DATA);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startQueryData();
            }
        }, 2000);
    }


    /**
     * Builds the adapter on the first result and swaps cursors afterwards; changeCursor also
     * closes the old cursor.
     */
    protected void initListView(final Cursor cursor) {


        if (mAdapter == null) {
            mAdapter = new ShakeDataAdapter(this, cursor, false);
            mListView.setAdapter(mAdapter);
        } else {

            // The scroll position is taken before the swap and restored after it; for example, if
            // row 5 is first visible with its top at -20 px, the list is put back at row 5 with
            // the same -20 px offset.
            int index = mListView.getFirstVisiblePosition();
            View v = mListView.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            mAdapter.changeCursor(cursor);
            mAdapter.notifyDataSetChanged();
            mListView.setSelectionFromTop(index, top);
        }
    }

    private void initListEmptyView() {
        mListView.setEmptyView(mListEmptyView);
        refreshEmptyView(STATUS.INIT);
    }

    private void refreshEmptyView(final STATUS status) {
        // Exactly one of the four empty-view parts is shown, the one that matches status.
        findViewById(R.id.shake_empty_view).setVisibility(status == STATUS.INIT ? View.VISIBLE : View.GONE);
        mEmptyViewProgressBar.setVisibility(status == STATUS.SYNCING ? View.VISIBLE : View.GONE);
        mEmptyViewNoData.setVisibility(status == STATUS.NO_DATA ? View.VISIBLE : View.GONE);
        mEmptyViewNoSignal.setVisibility(status == STATUS.NO_SIGNAL ? View.VISIBLE : View.GONE);
        // Every state change also re-decides which listeners run, so showing a state and enabling
        // input stay tied together.
        updateListener(status);
    }

    enum STATUS {INIT, SYNCING, NO_DATA, NO_SIGNAL}

    ;

    /**
     * Always unregisters observers and stops the shake listener first, so repeated SYNCING states
     * never stack observer registrations and only INIT leaves the shake listener running.
     */
    private void updateListener(final STATUS status) {
        unregisterObserver();
        mShakeListener.stop();
        if(mStopFlag){
            return ;
        }
        switch (status) {
            case INIT:
                mShakeListener.start();
                break;
            case SYNCING:
                registerObserver();
                break;
            default:
                break;
        }
    }

    private void registerObserver() {
        if (mObserver == null) {
            mObserver = new ShakeTableObserver(new Handler());
        }
        // The true flag also notifies for descendant URIs of each table.
        getContentResolver().registerContentObserver(BaseContentProvider.SHAKE_DATA_URI, true, mObserver);

        if (mTaskObserver == null) {
            mTaskObserver = new TaskTableObserver(new Handler());
        }
        getContentResolver().registerContentObserver(BaseContentProvider.SHAKE_DATA_TASK, true, mTaskObserver);

        if (mScheduleObserver == null) {
            mScheduleObserver = new ScheduleTableObserver(new Handler());
        }
        getContentResolver().registerContentObserver(BaseContentProvider.SHAKE_DATA_SCHEDULE, true, mScheduleObserver);

    }

    private void unregisterObserver() {
        // Observers are created in onCreate, and registerObserver recreates any that are null
        // before registering it.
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
        mShakeListener.stop();
        mSoundPool.release();
        super.onDestroy();
    }


    /**
     * Each change to the SMS, task or schedule table triggers a fresh list query, which is how
     * rows saved by a sync reach the screen.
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

    private class ShakeQueryService extends AsyncQueryService {

        public ShakeQueryService(Context context) {
            super(context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            // An empty or null result shows INIT and re-enables shaking; a non-empty result shows
            // SYNCING, which keeps shaking off and listens for table changes.
            switch (token) {
                case TOKEN_LIST:
                    if (cursor == null || cursor.getCount() == 0) {
                        refreshEmptyView(STATUS.INIT);
                        initListView(cursor);
                    } else {
                        initListView(cursor);
                        refreshEmptyView(STATUS.SYNCING);
                    }
                    break;
                case TOKEN_PRE_SYNC_DATA:
                    // startSyncShakeData closes this cursor itself, since it is never given to the
                    // adapter.
                    startSyncShakeData(cursor);
                default:
                    break;
            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            // Each finished insert refreshes the list with the rows now stored.
            startQueryData();
        }

        @Override
        protected void onBulkInsertComplete(int token, Object cookie, int results) {
            // Task and schedule bulk inserts start the calendar import only when the matching
            // auto-import preference is on; SMS bulk inserts only refresh the list.
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            switch (token) {
                case TOKEN_TASK_BULKINSERT:
                    boolean isAuto = spref.getBoolean(PREF_KEY_TASK, false);
                    if (isAuto) {
                        CalendarImportIntentService.startActionTask(getApplicationContext(), null, true);
                    }
                    break;
                case TOKEN_SCHEDULE_BULKINSERT:
                    isAuto=spref.getBoolean(PREF_KEY_SCHEDULE,false);
                    if (isAuto){
                        CalendarImportIntentService.startActionSchedule(getApplicationContext(),null,true);
                    }
                default:
                    break;
            }
            // Runs after every bulk insert, whatever its token.
            startQueryData();
        }
    }

    ;
    private void startQueryData() {
        // Only rows with status 0 are listed; for example, with both auto-import preferences on
        // the selection becomes "status=? and type!=1 and type!=2", hiding schedule rows (type 1)
        // and task rows (type 2) and leaving SMS rows (type 0).
        String selection = "status=?";
        final SharedPreferences spre = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean isAutoSchedule = spre.getBoolean(PREF_KEY_SCHEDULE, false);
        final boolean isAutoTask = spre.getBoolean(PREF_KEY_TASK, false);
        if (isAutoSchedule) {
            selection += " and type!=1";
        }
        if (isAutoTask) {
            selection += " and type!=2";
        }
        // Newest rows come first.
        mService.startQuery(TOKEN_LIST, null, BaseContentProvider.SHAKE_DATA_VIEW, PROJECTION, selection, new String[]{"0"}, "time desc");
    }


    /**
     * Called from ShakeDataTask's background thread; returns true when any of the three arrays was
     * non-empty, and false for null data.
     */
    public boolean saveData(JsonShakeData data) {
        boolean saved = false;

        if (data == null) {
            Log.d(TAG, "data is null or some error happend.");
        } else {
            // All three saves run, without short-circuiting, so every kind present in the reply is
            // stored.
            boolean task = saveTaskData(data.task);
            boolean sms = saveSmsData(data.sms);
            boolean schedule=saveScheduleData(data.schedule);
            saved = (task || sms || schedule);
        }
        return saved;
    }

    public boolean saveScheduleData(JsonScheduleShakeDataItem[] schedule){
        boolean saved=false;
        // A null or empty array logs and returns false; any non-empty array returns true whether
        // its rows were inserted or updated.
        if(schedule==null || schedule.length==0){
            Log.d(TAG,"no schedule data found.");
        }else {
            // With auto import on, new rows get status 2 so startQueryData, which lists only
            // status 0, leaves them out.
            final boolean isAuto=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(PREF_KEY_SCHEDULE,false);
            final int length=schedule.length;
            ContentValues[] values=new ContentValues[length];
            int newFlag=0;
            for(int i=0;i<length;){
                // This is a synchronous provider query per item, which is acceptable because this
                // method runs on the AsyncTask's worker thread.
                if(isScheduleExist(schedule[i].sid)){
                    // Existing schedules are updated in place; their slot in values stays null,
                    // which the packing loop below uses to skip them.
                    updateSchedule(schedule[i]);
                }else {
                    values[i]=new ContentValues();
                    values[i].put("contact",schedule[i].contact);
                    values[i].put("contact_type",schedule[i].contactType);
                    values[i].put("cus_name",schedule[i].cusname);
                    values[i].put("cus_id",schedule[i].cuid);
                    values[i].put("detail",schedule[i].detail);
                    values[i].put("link",schedule[i].link);
                    values[i].put("local_time",System.currentTimeMillis());
                    values[i].put("stime",schedule[i].getStartTime());
                    values[i].put("sid",schedule[i].sid);
                    values[i].put("time",schedule[i].getCreateTime());
                    values[i].put("time_zone",TIME_ZONE);
                    values[i].put("title",schedule[i].title);
                    values[i].put("ctime",schedule[i].getEndTime());
                    if(isAuto){
                        values[i].put("status",2);
                    }
                    newFlag++;
                }
                i++;
            }
            if(newFlag!=0){
                // pack only the new rows, filled from the end
                ContentValues[] updateValues=new ContentValues[newFlag];
                // For example, with three items where 0 and 2 are new, newFlag starts at 2, item 0
                // lands in slot 1 and item 2 in slot 0.
                for(int i=0;i<length;i++){
                    if(values[i]!=null){
                        updateValues[--newFlag]=values[i];
                    }
                }
                // The import service is started later from onBulkInsertComplete, once these rows
                // are stored.
                mService.startBulkInsert(TOKEN_SCHEDULE_BULKINSERT, null, BaseContentProvider.SHAKE_DATA_SCHEDULE, updateValues);
            }else {
                // With nothing new to insert the import service is started at once, passing the
                // auto flag.
                CalendarImportIntentService.startActionSchedule(getApplicationContext(), null, isAuto);
            }

            saved=true;
        }
        return saved;
    }

    private void updateSchedule(JsonScheduleShakeDataItem schedule) {
        final ContentValues values=new ContentValues();
        values.put("contact",schedule.contact);
        values.put("contact_type", schedule.contactType);
        values.put("cus_name", schedule.cusname);
        values.put("detail",schedule.detail);
        values.put("link",schedule.link);
        values.put("local_time",System.currentTimeMillis());
        values.put("stime", schedule.getStartTime());
        values.put("time", schedule.getCreateTime());
        values.put("title", schedule.title);
        values.put("ctime",schedule.getEndTime());

        // An update resets status and synced to 0, so the row is listed again and its sid is sent
        // to the server on the next shake.
        values.put("status",0);
        values.put("synced",0);
        // Matches on sid; an unknown sid updates nothing.
        getContentResolver().update(BaseContentProvider.SHAKE_DATA_SCHEDULE,values,"sid=?",new String[]{schedule.sid});
    }

    private boolean isScheduleExist(String sid) {
        boolean result=false;
        Cursor cursor=null;
        try{
            // Runs synchronously and counts rows with this sid; a null cursor counts as not found.
            cursor=getContentResolver().query(BaseContentProvider.SHAKE_DATA_SCHEDULE,new String[]{"sid"},"sid=?",new String[]{sid},null);
            if(cursor==null){
                result=false;
            }else if(cursor.getCount()>0){
                result=true;
            }else {
                result=false;
            }
        }finally {
            // Closed in finally so the cursor is released even if the query or count throws.
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return  result;
    }

    /**
     * Mirrors saveScheduleData but keys existing rows by tid and also stores creator, executor and
     * task status.
     */
    public boolean saveTaskData(JsonTaskShakeDataItem[] task) {
        boolean saved = false;
        // load app settings
        if (task == null || task.length == 0) {
            Log.d(TAG, "no task data found.");
        } else {
            final boolean isAuto=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(PREF_KEY_TASK,false);
            final int length = task.length;
            ContentValues[] values = new ContentValues[length];
            int newFlag=0;
            for (int i = 0; i < length;) {
                // Existing tasks are updated and leave a null slot in values; only new ones are
                // counted in newFlag.
                if(isTaskExist(task[i].tid)){
                    updateTask(task[i]);
                }else {
                    values[i] = new ContentValues();
                    values[i].put("creater", task[i].creater);
                    values[i].put("ctime", task[i].getEndTime());
                    values[i].put("cus_name", task[i].cusname);
                    values[i].put("cus_id", task[i].cuid);
                    values[i].put("detail", task[i].detail);
                    values[i].put("executor", task[i].executor);
                    values[i].put("link", task[i].link);
                    values[i].put("local_time", System.currentTimeMillis());
                    values[i].put("task_status", task[i].taskStatus);
                    values[i].put("stime", task[i].getStartTime());
                    values[i].put("tid", task[i].tid);
                    values[i].put("time", task[i].getCreateTime());
                    values[i].put("time_zone", TIME_ZONE);
                    values[i].put("title", task[i].title);

                    if(isAuto){
                        values[i].put("status",2);
                    }
                    newFlag++;
                }
                i++;
            }

            if(newFlag!=0){
                // pack only the new rows, filled from the end
                ContentValues[] updateValues=new ContentValues[newFlag];
                 for(int i=0;i<length;i++){
                     if(values[i]!=null){
                         updateValues[--newFlag]=values[i];
                     }
                }
                // The calendar import follows from onBulkInsertComplete when the auto-import
                // preference is on.
                mService.startBulkInsert(TOKEN_TASK_BULKINSERT, null, BaseContentProvider.SHAKE_DATA_TASK, updateValues);
            }else {
                // Without new tasks the import service is started here directly with the auto
                // flag.
                CalendarImportIntentService.startActionTask(getApplicationContext(), null, isAuto);
            }

            saved = true;
        }
        return saved;
    }

    private void updateTask(JsonTaskShakeDataItem task) {
        final ContentValues values=new ContentValues();
        values.put("creater",task.creater);
        values.put("ctime",task.getEndTime());
        values.put("cus_name",task.cusname);
        values.put("detail",task.detail);
        values.put("link",task.link);
        values.put("executor",task.executor);
        values.put("local_time",System.currentTimeMillis());
        values.put("task_status",task.taskStatus);
        values.put("stime",task.getStartTime());
        values.put("time",task.getCreateTime());
        values.put("title",task.title);

        // Resetting status and synced to 0 relists the task and includes its tid in the next sync
        // request.
        values.put("status",0);
        values.put("synced",0);
        getContentResolver().update(BaseContentProvider.SHAKE_DATA_TASK,values,"tid=?",new String[]{task.tid});
    }

    private boolean isTaskExist(String tid) {
        boolean result=false;
        Cursor cursor=null;
        try{
            // A synchronous lookup by tid; null or empty cursors mean the task is not stored yet.
            cursor=getContentResolver().query(BaseContentProvider.SHAKE_DATA_TASK,new String[]{"tid"},"tid=?",new String[]{tid},null);
            if(cursor==null){
                result=false;
            }else if(cursor.getCount()>0){
                result=true;
            }else {
                result=false;
            }
        }finally {
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return result;
    }

    private String getTaskLink(final String id,final String cuId){
        // Fills LINK with flag 1, the id and the customer id.
        return String.format(LINK, LINK_FLAG_TASK,id,cuId);
    }


    private String getScheduleLink(final String id,final String cuId){
        // Same as getTaskLink but with flag 2.
        return String.format(LINK,LINK_FLAG_SCHEDULE,id,cuId);
    }

    public boolean saveSmsData(JsonSmsShakeDataItem[] sms) {
        boolean saved = false;
        // SMS items are always bulk-inserted; unlike tasks and schedules, there is no check for
        // rows that already exist.
        if (sms == null || sms.length == 0) {
            Log.d(TAG, "data is null or some error happend.");
        } else {
            saved = true;
            final int length = sms.length;
            ContentValues[] values = new ContentValues[length];
            for (int i = 0; i < length; i++) {
                values[i] = new ContentValues();
                values[i].put("body", sms[i].body);
                values[i].put("syncid", sms[i].syncid);
                // The cast is applied before the multiply, so seconds become milliseconds in long
                // arithmetic; 1,500,000,000 times 1000 would overflow an int.
                values[i].put("time", (long) sms[i].time * 1000);
                StringBuffer tel = new StringBuffer();
                // A message without numbers stores "Unknown" with status 1, which keeps it out of
                // the status 0 list.
                if (sms[i].tels == null) {
                    values[i].put("tels", "Unknown");
                    values[i].put("status", 1);
                } else {
                    // Each number is followed by a semicolon, so ["a", "b"] is stored as "a;b;".
                    for (String item : sms[i].tels) {
                        tel = tel.append(item + ";");
                    }
                    values[i].put("tels", tel.toString());
                }
            }
            mService.startBulkInsert(TOKEN_SMS_BULKINSERT, null, BaseContentProvider.SHAKE_DATA_URI, values);
        }
        return saved;
    }

    public void startSyncShakeData(final Cursor cursor) {
        try {
            // moveToFirst also rejects an empty cursor, in which case an empty id set is still
            // sent to the server.
            if (cursor == null || !cursor.moveToFirst()) {
                Log.d(TAG, "cursor is null or empty");
                pullDataFromServer(new JsonShakeDataIds());
            } else {
                final int length = cursor.getCount();
                final StringBuffer syncid = new StringBuffer();
                final StringBuffer tid = new StringBuffer();
                final StringBuffer sid = new StringBuffer();
                // Rows are bucketed by type column: 0 adds syncid, 1 adds sid, 2 adds tid, each
                // followed by a semicolon, and other types are ignored; for example, rows (0,"a"),
                // (2,"t1"), (1,"s1"), (2,"t2") give "a;", "s1;" and "t1;t2;".
                for (int i = 0; i < length; ) {
                    switch (cursor.getInt(3)) {
                        case 0:
                            syncid.append(cursor.getString(0)).append(";");
                            break;
                        case 1:
                            sid.append(cursor.getString(1)).append(";");
                            break;
                        case 2:
                            tid.append(cursor.getString(2)).append(";");
                            break;
                    }
                    cursor.moveToNext();
                    i++;
                }
                final JsonShakeDataIds ids = new JsonShakeDataIds();
                ids.addSids(sid.toString());
                ids.addSmsId(syncid.toString());
                ids.addTids(tid.toString());
                pullDataFromServer(ids);
            }
        } finally {
            // The cursor is closed here whatever happens, because the adapter never takes
            // ownership of it.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void pullDataFromServer(final JsonShakeDataIds ids) {

        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        // Without an active connected network, the screen shows NO_SIGNAL and retries only the
        // list query.
        if (info == null || !info.isConnected()) {
            initNetworkUnavailable();
        } else {
            new ShakeDataTask().execute(ids);
        }
    }

    private class ShakeDataTask extends AsyncTask<JsonShakeDataIds, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(JsonShakeDataIds... ids) {
            final NetworkController network = new NetworkController(getApplicationContext());
            final Gson gson = new Gson();
            String result = network.getShakeData(gson.toJson(ids[0]));
            if (result == null) {
                return false;
            }
            JsonShakeData data;
            try {
                data = gson.fromJson(result, JsonShakeData.class);
                // A reply whose ok field is "-1" triggers one updateSid call and a single repeated
                // request; the second reply is parsed without checking ok again.
                if (data != null && data.ok != null && data.ok.equals("-1")) {
                    network.updateSid();
                    result = network.getShakeData(gson.toJson(ids[0]));
                    data = gson.fromJson(result, JsonShakeData.class);
                }
            } catch (JsonParseException e) {
                Log.d(TAG, "shake data could not be parsed.", e);
                return false;
            }
            // Saving runs on this worker thread, which is why saveData's existence checks can
            // query the provider synchronously.
            boolean success = saveData(data);
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A false result shows NO_DATA and retries the list query after 2 s; on success only
            // the match sound plays, and the list refreshes through the insert callbacks and
            // observers.
            if (!result) {
                initNoData();
            } else {
                playSound(1, 1);
            }
        }
    }
}
