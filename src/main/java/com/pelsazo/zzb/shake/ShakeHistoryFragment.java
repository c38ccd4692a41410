/*
 * Shows rows of the shake data view in a list, newest local_time first, leaving out rows whose
 * status is "0", and opens an action dialog on long press that depends on each row's type. onStart
 * sets the started flag, starts an asynchronous query and registers three content observers on the
 * shake, task and schedule URIs. A change reported by any observer reruns the same query. Results
 * arrive in ShakeQueryService.onQueryComplete, which drops them after onStop and otherwise passes
 * the cursor to initListView to create or refresh the adapter. onStop clears the flag, unregisters
 * the observers and closes the adapter's cursor.
 */
package com.pelsazo.zzb.shake;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.base.contentprovider.AsyncQueryService;
import com.belnetia.base.contentprovider.BaseContentProvider;
import com.pelsazo.zzb.R;

public class ShakeHistoryFragment extends Fragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final boolean DEBUG = false;
    private static final String TAG = "ShakeHistoryFragment";

    /**
     * Passed with an id to CalendarActionDialog.setData: TASK goes with a row's tid and SCHEDULE
     * with its sid.
     */
    public static final int CLICK_ITEM_TYPE_TASK = 1000;
    public static final int CLICK_ITEM_TYPE_SCHEDULE = 1001;
    /**
     * Column positions in PROJECTION; each must match the place of its name there, e.g. INDEX_TYPE
     * 5 reads "type" and INDEX_DATA_STATUS 12 reads "status", so reordering PROJECTION without
     * these shifts every read in onItemLongClick.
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

    /**
     * Columns requested from the shake data view; their order fixes the INDEX_ constants above.
     */
    private final static String[] PROJECTION = new String[] {
            "_id", // 0
            "body", // 1
            "syncid", // 2
            "tels", // 3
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
    /**
     * Bundle keys written by newInstance and read back into mParam1 and mParam2 in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private ListView mListView;
    private CursorAdapter mAdapter;
    /**
     * Created in onCreate with the activity as context; it receives every result of
     * startQueryData.
     */
    private ShakeQueryService mService;
    private ShakeTableObserver mObserver;
    /**
     * Each observer is created once and then reused across start/stop cycles: it is registered in
     * onStart and unregistered in onStop.
     */
    private TaskTableObserver mTaskObserver = null;
    private ScheduleTableObserver mScheduleObserver = null;
    /**
     * True between onStart and onStop; onQueryComplete checks it so that a result arriving after
     * stop is closed instead of shown.
     */
    private boolean mStarted = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ShakeHistoryFragment.
     */
    public static ShakeHistoryFragment newInstance(String param1, String param2) {
        ShakeHistoryFragment fragment = new ShakeHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public ShakeHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Must exist before onStart, because onStart calls startQueryData, which uses it.
        mService = new ShakeQueryService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shakeitem, container, false);
        mListView = (ListView) view.findViewById(android.R.id.list);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        return view;
    }

    /**
     * The host activity must implement OnFragmentInteractionListener, otherwise attaching throws
     * ClassCastException with the activity named in the message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        // The flag is set before the query starts, so a result that comes back quickly is not
        // dropped as arriving while stopped.
        mStarted = true;
        startQueryData();
        registerObserver();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mStarted = false;
        unregisterObserver();

        if (mAdapter != null) {
            ((HistoryDataAdapter) mAdapter).stopListening();
            Cursor cursor = mAdapter.getCursor();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // After the cursor is closed, passing null leaves the adapter empty, and the first
            // query result after the next onStart supplies a new cursor.
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            // The listener always receives null; the clicked row is not passed on.
            mListener.onFragmentInteraction(null);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // On a list backed by a CursorAdapter, getItemAtPosition returns the adapter's cursor
        // moved to that row, so the reads below come from the pressed row.
        Cursor cursor = (Cursor) mListView.getItemAtPosition(position);
        int count = 0;
        String syncid = null;
        String sid = null;
        String tid = null;
        // Per the case comments, type 0 is sms, 1 is schedule and 2 is task; any other value opens
        // no dialog, but the press is still consumed.
        int type = cursor.getInt(INDEX_TYPE);
        switch (type) {
            case 0: // sms
                syncid = cursor.getString(INDEX_SYNC_ID);
                String tels = cursor.getString(INDEX_TELS);
                if (tels != null) {
                    // count is the number of ';'-separated phone numbers, e.g. "a;b;c" gives 3;
                    // split drops trailing empty strings, so "a;b;" gives 2, and a null tels
                    // leaves count at 0.
                    count = tels.split(";").length;
                }

                showSmsActionDialog(syncid, count);
                break;
            case 1: // schedule
                sid = cursor.getString(INDEX_SID);
                CalendarActionDialog schedule = new CalendarActionDialog();
                schedule.setData(sid, CLICK_ITEM_TYPE_SCHEDULE);
                schedule.show(getActivity().getSupportFragmentManager(), "schedule");
                break;
            case 2: // task
                tid = cursor.getString(INDEX_TID);

                CalendarActionDialog task = new CalendarActionDialog();
                task.setData(tid, CLICK_ITEM_TYPE_TASK);
                task.show(getActivity().getSupportFragmentManager(), "task");
                break;
        }

        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    private void showSmsActionDialog(String syncid, int count) {
        SmsActionDialog dialog = new SmsActionDialog();
        dialog.setData(syncid, count);
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * Registers with notifyForDescendants true, so changes to URIs beneath each base URI also
     * trigger a requery; each Handler binds to the calling thread, the main thread when called
     * from onStart, so onChange runs there.
     */
    private void registerObserver() {
        if (mObserver == null) {
            mObserver = new ShakeTableObserver(new Handler());
        }
        getActivity().getContentResolver().registerContentObserver(BaseContentProvider.SHAKE_DATA_URI,
                true, mObserver);

        if (mTaskObserver == null) {
            mTaskObserver = new TaskTableObserver(new Handler());
        }
        getActivity().getContentResolver().registerContentObserver(BaseContentProvider.SHAKE_DATA_TASK,
                true, mTaskObserver);

        if (mScheduleObserver == null) {
            mScheduleObserver = new ScheduleTableObserver(new Handler());
        }
        getActivity().getContentResolver().registerContentObserver(BaseContentProvider.SHAKE_DATA_SCHEDULE,
                true, mScheduleObserver);
    }

    /**
     * The task and schedule observers are unregistered only when the observers before them exist;
     * registerObserver creates all three together, so after any onStart all three are removed.
     */
    private void unregisterObserver() {
        if (mObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mObserver);
            if (mTaskObserver != null) {
                getActivity().getContentResolver().unregisterContentObserver(mTaskObserver);
                if (mScheduleObserver != null) {
                    getActivity().getContentResolver().unregisterContentObserver(mScheduleObserver);
                }
            }
        }
    }

    /**
     * Starts an asynchronous query for rows whose status is not "0", newest local_time first, with
     * a fresh token and a null cookie; the cursor comes back in ShakeQueryService.onQueryComplete.
     */
    private void startQueryData() {
        mService.startQuery(mService.getNextToken(), null, BaseContentProvider.SHAKE_DATA_VIEW,
                PROJECTION, "status!=?", new String[]{"0"},
                "local_time desc");
    }

    /**
     * All three observer classes respond to a change the same way, by rerunning the full query;
     * selfChange is not used.
     */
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

    private class ShakeTableObserver extends ContentObserver {
        public ShakeTableObserver(Handler handler) {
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
            // A result arriving while stopped is dropped; onStart issues a fresh query.
            if (!mStarted) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return;
            }
            // Null and empty results still go to initListView, so the list is refreshed to empty;
            // on the first result the adapter is created even if the cursor is null.
            if (cursor == null || cursor.getCount() == 0) {
                initListView(cursor);
                return;
            }

            initListView(cursor);
        }
    }

    protected void initListView(Cursor cursor) {
    	if(mAdapter == null) {
    		// The last argument is autoRequery false: refreshes come from the observers rerunning
    		// the query, not from the cursor itself.
    		mAdapter = new HistoryDataAdapter(getActivity(), cursor, false);
    		mListView.setAdapter(mAdapter);
    	} else {
    		// keep the scroll position while swapping the cursor
    		int index = mListView.getFirstVisiblePosition();
    		View v= mListView.getChildAt(0);
    		// The top offset of the first visible child, or 0 when the list has no children, lets
    		// a partly scrolled row come back in place; e.g. with first visible row 7 at top -40,
    		// setSelectionFromTop(7, -40) puts row 7 back 40 pixels above the list top.
    		int top = (v == null)?0:v.getTop();
    		// changeCursor also closes the cursor it replaces, so only the new query result stays
    		// open.
    		mAdapter.changeCursor(cursor);
    		mAdapter.notifyDataSetChanged();
    		mListView.setSelectionFromTop(index, top);
    	}
    }

    /**
     * Implemented by the hosting activity to be notified of item clicks.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }
    
    /**
     * Has an effect only if an empty view has been set on mListView and that view is a TextView;
     * it must be called after onCreateView, which assigns mListView.
     */
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = mListView.getEmptyView();
  
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }
}
