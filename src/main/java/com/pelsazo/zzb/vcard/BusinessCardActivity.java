/*
 * Shows the locally stored business cards in a list, newest first by localctime, and lets the user
 * send a recognized card to the server as a company or personal customer. While the activity is
 * started, an AsyncQueryService subclass queries BUSINESSCARD_URI and hands the cursor to a
 * CursorAdapter. A ContentObserver on the same URI reruns that query on any change, so rows
 * refresh as their status column moves on. Each row's look is chosen by that status. In status 9
 * the row's two buttons start UploadCardIntentService with the card uuid, and on success that
 * service writes status 10 or 11 back into the same table.
 */
package com.pelsazo.zzb.vcard;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.base.contentprovider.AsyncQueryService;
import com.belnetia.base.contentprovider.BaseContentProvider;
import com.pelsazo.zzb.R;

public class BusinessCardActivity extends ActionBarActivity {

	/**
	 * Holds the current cursor; initData creates it with no cursor, so the list stays empty until
	 * the first query completes.
	 */
	private CardAdapter mCardAdapter;
	private ListView mCardList;
	private ImageView mTakeCard;
	
	/**
	 * Created lazily on the first startQuery and reused for every later query.
	 */
	private CardQueryService mService;
	private static final String TAG = "BusinessCardActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_card);
		
		// Views must be found before initData, because initData attaches the adapter to mCardList.
		initViews();
		initActionBar();
		initData();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without inflating any menu resource, so no items are added here.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// The up arrow enabled in initActionBar behaves like the back key.
			super.onBackPressed();
			break;
		case R.id.take_card:
			// Same action as tapping the take-card image set up in initViews.
			BusinessCardService.startService(this, 1000);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops requeries while the activity is not visible; onStart registers the observer again.
		getContentResolver().unregisterContentObserver(mObserver);
		// The task gets the application context rather than this activity, so it holds no
		// reference to the activity while it runs.
		ClearOldDataTask clearTask = new ClearOldDataTask(getApplicationContext());
		clearTask.execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A fresh query on each start picks up changes made while the observer was unregistered
		// after onStop.
		startQuery();
		getContentResolver().registerContentObserver(BaseContentProvider.BUSINESSCARD_URI, true, mObserver);
	}

	private void initViews() {
		mCardList = (ListView) findViewById(R.id.card_list);
		mTakeCard = (ImageView) findViewById(R.id.take_card_action);
		mTakeCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BusinessCardService.startService(BusinessCardActivity.this, 1000);
			}
		});
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	private void initData() {
		mCardAdapter = new CardAdapter(this, null);
		mCardList.setAdapter(mCardAdapter);
	}

	private void startQuery() {
		if (mService == null) {
			mService = new CardQueryService(this);
		}
		// Columns follow PROJECTION, so the *_INDEX constants read them by position, and rows are
		// ordered by localctime descending. The result arrives later in
		// CardQueryService.onQueryComplete.
		mService.startQuery(mService.getNextToken(), null, BaseContentProvider.BUSINESSCARD_URI, PROJECTION, null, null, "localctime desc");
	}

	/**
	 * The Handler is built while the activity is constructed on the main thread, so onChange runs
	 * on that thread. Because notifyForDescendants is true, a change under BUSINESSCARD_URI or any
	 * URI below it reruns the query.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			startQuery();
			super.onChange(selfChange);
		}
	};

	/**
	 * Binds one card row per cursor row and also handles clicks on the two add-customer buttons of
	 * every row.
	 */
	private static class CardAdapter extends CursorAdapter implements View.OnClickListener {
		private final LayoutInflater mInflater;
		private Context mContext;
		public CardAdapter(Context context, Cursor c) {
			// The third argument turns on the CursorAdapter's own auto-requery for the cursor it
			// holds.
			super(context, c, true);
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.businesscard_list_item_layout, parent, false);
			// The holder caches the row's views once per inflated view, so bindView only reads the
			// tag instead of searching the layout again.
			CardViewHolder holder = new CardViewHolder();
			holder.name = (TextView) view.findViewById(R.id.card_name);
			holder.company = (TextView) view.findViewById(R.id.card_company);
			holder.addComCus = (Button) view.findViewById(R.id.company_custmer);
			holder.addCus = (Button) view.findViewById(R.id.personal_customer);
			holder.progressFlag = (TextView) view.findViewById(R.id.progress_flag);
			holder.addcompleteIcon = (ImageView) view.findViewById(R.id.addcomplete_icon);
			holder.addcompleteText = (TextView) view.findViewById(R.id.addcomplete_text);
			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Each holder owns one CardData that every bind overwrites. Both buttons are tagged
			// with it, so a click reads the card of whichever row the view currently shows.
			CardViewHolder holder = (CardViewHolder) view.getTag();
			holder.mData.carduuid = cursor.getString(BusinessCardActivity.CARDUUID_INDEX);
			holder.mData.name = cursor.getString(BusinessCardActivity.NAME_INDEX);
			holder.mData.duty = cursor.getString(BusinessCardActivity.DUTY_INDEX);
			holder.mData.mobile1 = cursor.getString(BusinessCardActivity.MOBILE1_INDEX);
			holder.mData.mobile2 = cursor.getString(BusinessCardActivity.MOBILE2_INDEX);
			holder.mData.email = cursor.getString(BusinessCardActivity.EMAIL_INDEX);
			holder.mData.tel1 = cursor.getString(BusinessCardActivity.TEL1_INDEX);
			holder.mData.tel2 = cursor.getString(BusinessCardActivity.TEL2_INDEX);
			holder.mData.fax = cursor.getString(BusinessCardActivity.FAX_INDEX);
			holder.mData.cname = cursor.getString(BusinessCardActivity.CNAME_INDEX);
			holder.mData.address = cursor.getString(BusinessCardActivity.ADDRESS_INDEX);
			holder.mData.website = cursor.getString(BusinessCardActivity.WEBSITE_INDEX);
			holder.mData.logo = cursor.getString(BusinessCardActivity.LOGO_INDEX);
			String cuid = cursor.getString(BusinessCardActivity.CUID_INDEX);
			String fields = cursor.getString(BusinessCardActivity.FIELDS_INDEX);
			// The fields value is shown with a trailing percent sign, and only in status 6.
			fields += "%";
			int status = cursor.getInt(BusinessCardActivity.STATUS_INDEX);
			holder.addComCus.setTag(holder.mData);
			holder.addCus.setTag(holder.mData);
			holder.addComCus.setOnClickListener(this);
			holder.addCus.setOnClickListener(this);
			// Views are recycled, so every bind first hides the buttons, the progress label and
			// the added marker. The switch below then shows only what the current status needs.
			enableButton(holder, View.GONE);
			holder.progressFlag.setVisibility(View.GONE);
			enableAddCompleteStatus(holder, View.GONE, "");
			// For example, status 9 shows both add buttons. After a successful upload,
			// UploadCardIntentService.updateCard writes 10 for type cust or 11 for any other type,
			// and those statuses show the added marker instead.
			switch (status) {
			case 1:
				holder.name.setText("名片上传失败");
				holder.company.setText("");
				break;
			case 5:
				holder.name.setText("获取失败");
				holder.company.setText("超时");
				break;
			case 0:
				holder.name.setText("正在上传名片");
				holder.company.setText("");
				break;
			case 2:
				holder.name.setText("名片上传成功！");
				holder.company.setText("");
				break;
			// Statuses 7 and 8 set no text and show nothing beyond the hidden state set above.
			case 7:
			case 8:
				break;
			case 3:
				holder.name.setText("无法识别");
				holder.company.setText("模糊或不是名片");
				break;
			case 10:
				enableAddCompleteStatus(holder, View.VISIBLE, "已加为企业客户");
				// Here and in statuses 11 and 9, a null or empty name or company is shown as a
				// fixed placeholder text rather than left blank.
				if (holder.mData.name == null || holder.mData.name.length() == 0) {
					holder.name.setText("未识别");
				} else {
					holder.name.setText(holder.mData.name);
				}
				if (holder.mData.cname == null || holder.mData.cname.length() == 0) {
					holder.company.setText("未识别");
				} else {
					holder.company.setText(holder.mData.cname);
				}
				break;
			case 11:
				enableAddCompleteStatus(holder, View.VISIBLE, "已加为个人客户");
				if (holder.mData.name == null || holder.mData.name.length() == 0) {
					holder.name.setText("未识别");
				} else {
					holder.name.setText(holder.mData.name);
				}
				if (holder.mData.cname == null || holder.mData.cname.length() == 0) {
					holder.company.setText("未识别");
				} else {
					holder.company.setText(holder.mData.cname);
				}
				break;
			case 6:
				// Status 6 shows any partial name and company already recognized, along with the
				// progress label holding the fields value.
				if (holder.mData.name == null || holder.mData.name.length() == 0) {
					holder.name.setText("识别中");
				} else {
					holder.name.setText(holder.mData.name);
				}
				if (holder.mData.cname == null || holder.mData.cname.length() == 0) {
					holder.company.setText("识别中");
				} else {
					holder.company.setText(holder.mData.cname);
				}
				holder.progressFlag.setVisibility(View.VISIBLE);
				holder.progressFlag.setText(fields);
				break;
			case 9:
				// Only this status lets the user add the card; the buttons lead to onClick below.
				enableButton(holder, View.VISIBLE);
				if (holder.mData.name == null || holder.mData.name.length() == 0) {
					holder.name.setText("未识别");
				} else {
					holder.name.setText(holder.mData.name);
				}
				if (holder.mData.cname == null || holder.mData.cname.length() == 0) {
					holder.company.setText("未识别");
				} else {
					holder.company.setText(holder.mData.cname);
				}
				break;
			default:
				// An unknown status gets the same hidden state as before the switch and no new
				// text.
				enableButton(holder, View.GONE);
				holder.progressFlag.setVisibility(View.GONE);
				break;
			}
		}

		private void enableButton(CardViewHolder holder, int flag) {
			holder.addComCus.setVisibility(flag);
			holder.addCus.setVisibility(flag);
		}

		/**
		 * Called with GONE and an empty string on every bind, and with VISIBLE and a label for
		 * statuses 10 and 11.
		 */
		private void enableAddCompleteStatus(CardViewHolder holder, int flag, String text) {
			holder.addcompleteIcon.setVisibility(flag);
			holder.addcompleteText.setVisibility(flag);
			holder.addcompleteText.setText(text);
		}

		@Override
		public void onClick(View view) {
			// The tag is the holder's CardData set in bindView.
			CardData cardData = (CardData) view.getTag();
			Log.d(TAG, ">>>>>>>>>>>>>>>> onClick <<<<<<<<<<<<<<");
			switch (view.getId()) {
			case R.id.company_custmer:
				// The type string, cust here and gr_cust below, decides in updateCard whether
				// status 10 or 11 is written.
				UploadCardIntentService.startActionUploadCard(mContext, cardData.carduuid, "cust");
				break;
			case R.id.personal_customer:
				UploadCardIntentService.startActionUploadCard(mContext, cardData.carduuid, "gr_cust");
				break;
			}
		}
	}

	private static class CardViewHolder {
		public TextView name;
		public TextView company;
		public TextView progressFlag;
		public Button addComCus;
		public Button addCus;

		public ImageView addcompleteIcon;
		public TextView addcompleteText;

		/**
		 * Allocated once with the holder and refilled by each bindView.
		 */
		public CardData mData = new CardData();
	}

	/**
	 * Non-static so that onQueryComplete can reach the activity's adapter.
	 */
	private class CardQueryService extends AsyncQueryService {

		public CardQueryService(Context context) {
			super(context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// changeCursor closes the previous cursor, so each query result replaces the last one
			// without leaving it open.
			mCardAdapter.changeCursor(cursor);
			mCardAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * CursorAdapter needs the _id column. The column order fixes the *_INDEX constants below: for
	 * example, status is the seventh entry, so STATUS_INDEX is 6, and adding or moving a column
	 * means shifting those numbers.
	 */
	private static final String[] PROJECTION = new String[] { "_id", "carduuid",
		"cname", "cuid", "fields", "name",
		"status", "duty", "mobile1", "mobile2",
		"email", "tel1", "tel2", "fax",
		"address", "website", "logo" };

	private static final int CARDUUID_INDEX = 1;
	private static final int CNAME_INDEX = 2;
	private static final int CUID_INDEX = 3;
	private static final int FIELDS_INDEX = 4;
	private static final int NAME_INDEX = 5;
	private static final int STATUS_INDEX = 6;
	private static final int DUTY_INDEX = 7;
	private static final int MOBILE1_INDEX = 8;
	private static final int MOBILE2_INDEX = 9;
	private static final int EMAIL_INDEX = 10;
	private static final int TEL1_INDEX = 11;
	private static final int TEL2_INDEX = 12;
	private static final int FAX_INDEX = 13;
	private static final int ADDRESS_INDEX = 14;
	private static final int WEBSITE_INDEX = 15;
	private static final int LOGO_INDEX = 16;
}
