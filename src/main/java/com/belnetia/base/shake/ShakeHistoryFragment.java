/*
 * Shows the shake history as a live list: rows come from an asynchronous query on the shake data
 * view, leaving out rows whose status is "0", newest local_time first. onStart sets mStarted,
 * starts that query and registers observers on the SMS, task and schedule URIs, and any change on
 * those URIs reruns the query. Each result goes through onQueryComplete to initListView, which
 * creates the adapter or swaps its cursor. onStop clears mStarted, unregisters the observers and
 * closes the cursor. A long click opens one of two dialogs, depending on the row type: the SMS
 * dialog resends or deletes a message, and the calendar dialog re-imports or deletes a task or
 * schedule.
 */
package com.belnetia.base.shake;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import com.belnetia.base.sms.SmsSendService;
import com.pelsazo.zzb.R;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 * 显示手机摇的历史记录
 */
public class ShakeHistoryFragment extends Fragment implements AdapterView.OnItemClickListener,
															AdapterView.OnItemLongClickListener {

	private static final String TAG = "ShakeHistoryFragment";
	private static final boolean DEBUG = false;
	
	/**
	 * Column positions in PROJECTION, read from the cursor in onItemLongClick. Each index must
	 * stay equal to the position of its column name in that array, so reordering either one means
	 * changing both.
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
	 * Type codes passed to CalendarActionDialog. They pick the dialog title, the table URI and the
	 * selection column (tid or sid) that its actions use.
	 */
	private static final int CLICK_ITEM_TYPE_TASK = 1000;
	private static final int CLICK_ITEM_TYPE_SCHEDULE = 1001;
	
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Must keep the order the INDEX_ constants assume: "_id" at 0, "type" at 5, "tid" at 11, "sid"
     * at 13.
     */
    private static final String[] PROJECTION = new String[] {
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
    	"contact",
    };
    
    private String mParam1;
    private String mParam2;

    /**
     * Created on first registration and reused on each later onStart, so the same instances are
     * registered and unregistered across start/stop cycles.
     */
    private TaskTableObserver mTaskObserver = null;
	private ScheduleTableObserver mScheduleObserver = null;
    
	private ListView mListView;
    private CursorAdapter mAdapter;
    private ShakeTableObserver mObserver;
	private OnFragmentInteractionListener mListener;

	private ShakeQueryService mService;

	/**
	 * True only between onStart and onStop. A query result that arrives after onStop sees false
	 * and closes its cursor instead of binding it to the list.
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

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ShakeHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        
		// Created once per fragment instance. Every query result comes back through this object's
		// onQueryComplete.
		mService = new ShakeQueryService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	
        View view = inflater.inflate(R.layout.fragment_shakeitem, container, false);
        mListView = (ListView) view.findViewById(android.R.id.list);

        // Set OnItemClickListener so we can be notified on item clicks
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        
        return view;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // message naming the activity, not later when an item is clicked.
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
    	// 手机摇数据实时显示
    	mStarted = true;
    	// The query runs before the observers are registered. A change in that gap has no observer
    	// to rerun the query, but the query started here reads from the view when it runs.
    	startQueryData();
    	registerObserver();
    	super.onStart();
    }
    
    @Override
	public void onStop() {
		super.onStop();
		mStarted = false;
		unregisterObserver();
		
		// mAdapter stays non-null after stop. The next onStart's result therefore goes through the
		// changeCursor branch of initListView, not through creating a new adapter.
		if (mAdapter != null) {
			((HistoryDataAdapter) mAdapter).stopListening();
			Cursor cursor = mAdapter.getCursor();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// Detaches the closed cursor, so the adapter holds no cursor while the fragment is
			// stopped.
			mAdapter.changeCursor(null);
		}
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != mListener) {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            mListener.onFragmentInteraction(null);
        }
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's items come from a CursorAdapter, so this returns the adapter's shared cursor
		// already moved to the pressed row. It must be read before any later query swaps the
		// cursor.
		Cursor cursor = (Cursor) mListView.getItemAtPosition(position);
		int type = cursor.getInt(INDEX_TYPE);
		// 0: sms, 1: schedule, 2: task
		switch (type) {
		case 0:
			String syncid = cursor.getString(INDEX_SYNC_ID);
			String tels = cursor.getString(INDEX_TELS);
			int count = 0;
			if (tels != null) {
				// The number of recipients is the count of ';'-separated pieces. For example,
				// "123;456" gives 2, and "123;456;" also gives 2 because split drops trailing
				// empty pieces. A null tels gives 0.
				count = tels.split(";").length;
			}
			showSmsActionDialog(syncid, count);
			break;
		case 1:
			String sid = cursor.getString(INDEX_SID);
			CalendarActionDialog dialog = new CalendarActionDialog(sid, CLICK_ITEM_TYPE_SCHEDULE);
			// Uses the framework fragment manager because the dialogs extend
			// android.app.DialogFragment, not the support version this fragment uses.
			dialog.show(getActivity().getFragmentManager(), "schedule");
			break;
		case 2:
			String tid = cursor.getString(INDEX_TID);
			CalendarActionDialog taskDialog = new CalendarActionDialog(tid, CLICK_ITEM_TYPE_TASK);
			taskDialog.show(getActivity().getFragmentManager(), "task");
			break;
		default:
			break;
		}
		
		// Returns true for every row type, including unknown ones, so the long press is always
		// consumed.
		return true;
	}

	/**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }
    
    private class ShakeQueryService extends AsyncQueryService {

        public ShakeQueryService(Context context) {
            super(context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // When stopped, no adapter takes ownership of the cursor, so it is closed here to
            // release it.
            if (!mStarted) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            // An empty or null result is still passed on, so the list is cleared instead of
            // keeping stale rows.
            if (cursor == null || cursor.getCount() == 0) {
                initListView(cursor);
                return;
            }
            
            initListView(cursor);
        }
    }

    private class ShakeTableObserver extends ContentObserver {

		public ShakeTableObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Each of the three observer types just reruns the same full query, whatever URI
			// changed. Each change issues one new query with a fresh token.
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
    
    private void showSmsActionDialog(String syncid, int count) {
		// The recipient count is computed in onItemLongClick and stored with the dialog alongside
		// the sync id.
		SmsActionDialog dialog = new SmsActionDialog(syncid, count);
		dialog.show(getActivity().getFragmentManager(), "dialog");
	}
    
    public static class SmsActionDialog extends DialogFragment {
		
    	/**
    	 * Kept in fields and written to the saved state in onSaveInstanceState, which
    	 * onCreateDialog reads back after recreation.
    	 */
    	private String mSyncId;
    	private int mCount;
    	
    	/** For the system, which recreates the dialog from saved state. */
    	public SmsActionDialog() {
    	}
    	
    	/**
    	 * The values live in fields, not in arguments; they are kept in the saved state, so a
    	 * dialog the system recreates comes back with them.
    	 */
    	public SmsActionDialog(String syncid, int count) {
    		mSyncId = syncid;
    		mCount = count;
    	}
    	
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("syncid", mSyncId);
			outState.putInt("count", mCount);
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// A non-null saved state means the system rebuilt the dialog with the no-argument
			// constructor, so the fields are refilled from the keys written in
			// onSaveInstanceState.
			if (savedInstanceState != null) {
				mSyncId = savedInstanceState.getString("syncid");
				mCount = savedInstanceState.getInt("count");
			}
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.sms_action_dialog_title)
				   .setItems(R.array.sms_action_array, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index follows the order of the sms_action_array resource: 0 resends
						// and 1 deletes. Reordering that array changes which action runs.
						switch (which) {
						case 0:
							resendSms(mSyncId);
							break;
							
						case 1:
							deleteSmsItem(mSyncId);
							break;

						default:
							break;
						}
					}
				});
			
			// Create the AlertDialog object and return it
			return builder.create();
		}
		
		protected void deleteSmsItem(String syncid) {
			AsyncQueryService service = new AsyncQueryService(getActivity());
			// Removes every row with this syncid from the SHAKE_DATA_URI table. The list refreshes
			// through the registered observer only if the provider notifies that URI.
			service.startDelete(service.getNextToken(), "-1", BaseContentProvider.SHAKE_DATA_URI, "syncid=?", new String[]{syncid});
		}

		protected void resendSms(String syncid) {
			AsyncQueryService service = new AsyncQueryService(getActivity()) {
				@Override
				protected void onUpdateComplete(int token, Object cookie, int result) {
					// Sending starts only once the update has finished, so the row already carries
					// status 2 and the new send_time when SmsSendService runs.
					SmsSendService.sendSms(mContext);
				}
			};
			
			ContentValues values = new ContentValues();
			// Writes status 2 and the current time into send_time for all rows with this syncid,
			// then the overridden callback starts sending.
			values.put("status", 2);
			values.put("send_time", System.currentTimeMillis());
			service.startUpdate(service.getNextToken(), null, BaseContentProvider.SHAKE_DATA_URI, values, "syncid=?", new String[]{syncid});
		}
	}

    public static class CalendarActionDialog extends DialogFragment {

    	/**
    	 * Fixed tokens, not getNextToken, so onUpdateComplete can tell from the token alone
    	 * whether a task or a schedule was updated.
    	 */
    	private static final int TOKEN_TASK = 1000;
    	private static final int TOKEN_SCHEDULE = 1001;
    	
        private String mSyncId;
        private int mType;

        /** For the system, which recreates the dialog from saved state. */
        public CalendarActionDialog() {
        }

        /**
         * The id and type live in fields and go into the saved state, so a dialog rebuilt by the
         * system still knows which row and table it acts on.
         */
        public CalendarActionDialog(String syncid, int type) {
            mSyncId = syncid;
            mType = type;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("syncid", mSyncId);
            outState.putInt("type", mType);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                mSyncId = savedInstanceState.getString("syncid");
                mType = savedInstanceState.getInt("type");
            }
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // A type other than the two known codes leaves the dialog without a title. delete and
            // reImport then do nothing for that type.
            switch (mType) {
            case CLICK_ITEM_TYPE_TASK:
            	builder.setTitle(R.string.shake_task);
            	break;
            case CLICK_ITEM_TYPE_SCHEDULE:
            	builder.setTitle(R.string.shake_schedule);
            	break;

            default:
            	break;
            }
            
            builder.setItems(R.array.calendar_action_array, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The index follows the order of calendar_action_array: 0 re-imports and 1
                    // deletes.
                    switch (which) {
                        case 0:
                            reImport();
                            break;

                        case 1:
                            delete();
                            break;

                        default:
                            break;
                    }
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }

        protected void delete() {
            AsyncQueryService service = new AsyncQueryService(getActivity());
            switch (mType) {
            case CLICK_ITEM_TYPE_TASK:
            	// Tasks are matched by tid in the task table, and schedules by sid in the schedule
            	// table.
            	service.startDelete(service.getNextToken(), "-1", BaseContentProvider.SHAKE_DATA_TASK, "tid=?", new String[]{mSyncId});
                break;

            case CLICK_ITEM_TYPE_SCHEDULE:
            	service.startDelete(service.getNextToken(), "-1", BaseContentProvider.SHAKE_DATA_SCHEDULE, "sid=?", new String[]{mSyncId});
                break;
                
            default:
                break;
            }
        }

        protected void reImport() {
            AsyncQueryService service = new AsyncQueryService(getActivity()) {
            	
				@Override
				protected void onUpdateComplete(int token, Object cookie, int result) {
					// The cookie is the mSyncId passed to startUpdate, so cookie.toString() gives
					// the tid or sid that was just updated. The import service is started only
					// after the update completes.
					switch (token) {
					case TOKEN_TASK:
						CalendarImportIntentService.startActionTask(mContext, cookie.toString(), false);
						break;

					case TOKEN_SCHEDULE:
						CalendarImportIntentService.startActionSchedule(mContext, cookie.toString(), false);
						break;
						
					default:
						break;
					}
				}
			};
			
            ContentValues values = new ContentValues();
            values.put("status", 2);
            // Resets status to 2 and stamps local_time. The history list sorts by local_time
            // descending, so a re-imported row moves to the top.
            values.put("local_time", System.currentTimeMillis());
            switch (mType) {
            case CLICK_ITEM_TYPE_TASK:
                service.startUpdate(TOKEN_TASK, mSyncId, BaseContentProvider.SHAKE_DATA_TASK, values, "tid=?", new String[]{mSyncId});
            	break;

            case CLICK_ITEM_TYPE_SCHEDULE:
                service.startUpdate(TOKEN_SCHEDULE, mSyncId, BaseContentProvider.SHAKE_DATA_SCHEDULE, values, "sid=?", new String[] { mSyncId });
                break;
            
            default:
                break;
            }
        }
    }
    
    private void registerObserver() {
		if (mObserver == null) {
			mObserver = new ShakeTableObserver(new Handler());
		}
		// Registered with notifyForDescendants true, so changes on URIs under each base URI also
		// trigger a requery. Each Handler binds to the calling thread's looper, which is the main
		// thread during onStart, so onChange runs there.
		getActivity().getContentResolver().registerContentObserver(BaseContentProvider.SHAKE_DATA_URI, true, mObserver);
		
		if (mTaskObserver == null) {
		    mTaskObserver = new TaskTableObserver(new Handler());
		}
		getActivity().getContentResolver().registerContentObserver(BaseContentProvider.SHAKE_DATA_TASK, true, mTaskObserver);
		
		if (mScheduleObserver == null) {
		    mScheduleObserver = new ScheduleTableObserver(new Handler());
		}
		getActivity().getContentResolver().registerContentObserver(BaseContentProvider.SHAKE_DATA_SCHEDULE, true, mScheduleObserver);
	}
    
    private void unregisterObserver() {
		if (mObserver != null) {
			// The task and schedule observers are unregistered only inside this block, so they
			// depend on mObserver having been created. registerObserver always creates all three
			// together.
			getActivity().getContentResolver().unregisterContentObserver(mObserver);
			
			if (mTaskObserver != null) {
			    getActivity().getContentResolver().unregisterContentObserver(mTaskObserver);
			    
		        if (mScheduleObserver != null) {
		            getActivity().getContentResolver().unregisterContentObserver(mScheduleObserver);
		        }
			}
		}
	}
    
    private void startQueryData() {
		// A fresh token per call. The cookie is null because onQueryComplete ignores both the
		// token and the cookie and binds whatever result arrives.
		mService.startQuery(
				mService.getNextToken(), 
				null, 
				BaseContentProvider.SHAKE_DATA_VIEW, 
				PROJECTION, 
				"status!=?", 
				new String[]{"0"}, 
				"local_time desc");
	}

	protected void initListView(Cursor cursor) {
		if (mAdapter == null) {
			// The third argument is false, so the adapter does not requery by itself. The
			// observers and startQueryData drive every refresh.
			mAdapter = new HistoryDataAdapter(getActivity(), cursor, false);
			mListView.setAdapter(mAdapter);
		} else {
			// 保存当前ListView位置信息，防止cursor重置后跳转到第一条
			int index = mListView.getFirstVisiblePosition();
			View v = mListView.getChildAt(0);
			// Gets the first visible row's pixel offset, 0 when the list has no children. For
			// example, row 5 scrolled 12 px up gives index 5 and top -12, which
			// setSelectionFromTop restores after the swap.
			int top = (v == null) ? 0 : v.getTop();
			
			// changeCursor closes the previous cursor, so each result replaces the old cursor and
			// frees it.
			mAdapter.changeCursor(cursor);
			mAdapter.notifyDataSetChanged();
			
			// 设置回位置信息
			mListView.setSelectionFromTop(index, top);
		}
	}
    
    /**
     * Sets the text shown by the list's empty view, if that view is a TextView.
     */
    public void setEmptyText(CharSequence emptyText) {
        // The empty view is whatever the layout or a caller set. If there is none, or it is not a
        // TextView, the text is silently ignored.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

}
