/*
 * Exposes several SQLite tables (shakedata, smsqueue, taskdata, scheduledata, businesscard) and a
 * shake_view table that only query serves, all through content URIs under one authority. Each
 * method passes the URI to the shared static UriMatcher to choose a table. For "/#" URIs it also
 * builds an _id filter, which concatseletions or the query builder ANDs with the caller's
 * selection. Every method uses the static mOpenHelper, so onCreate or switchDatabase must have set
 * it first. Successful writes notify the URI, so cursors that query registered on it get told
 * about the change.
 */
package com.belnetia.base.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class BaseContentProvider extends ContentProvider {
	private static final String	TAG					= "BaseContentProvider";

	private static final boolean DEBUG = false;
	/**
	 * uri authorities
	 */
	public static final String	mAuthority			= "com.belnetia.zzb.provider.SHAKE";

	/**
	 * 基类uri codes
	 */
	private static final int	SHAKE_DATA_ALL		= 0;
	/**
	 * Each table has a whole-table code and a single-row code one higher. The values only need to
	 * be distinct, because they are what mUriMatcher.match returns and what every switch below
	 * compares against.
	 */
	private static final int	SHAKE_DATA_ALL_ID	= 1;
	private static final int	SMS_QUEUE_ALL		= 2;
	private static final int	SMS_QUEUE_ALL_ID	= 3;
	private static final int	SHAKE_DATA_TASK_ALL	    = 4;
	private static final int	SHAKE_DATA_TASK_ID 	= 5;
	private static final int	SHAKE_DATA_SCHEDULE_ALL	    = 6;
	private static final int	SHAKE_DATA_SCHEDULE_ID 	= 7;
	private static final int	SHAKE_DATA_VIEW_ALL	    = 8;
	private static final int	SHAKE_DATA_VIEW_ID 	= 9;
	//BUSINESS CARD ACTIONS
	private static final int	BUSINESS_CARD_ALL 	= 10;
	private static final int	BUSINESS_CARD_ID	= 11;

	/**
	 * mime type
	 */
	private static final String	VND_ANDROID_DIR_TYPE	= "vnd.android-dir/zzb";
	/**
	 * getType returns the dir type for whole-table URIs and this item type for single-row URIs.
	 */
	private static final String	VND_ANDROID_TYPE		= "vnd.android/zzb";

    /**
     * Shared by all provider instances and by switchDatabase, so replacing it sends every later
     * call to a different database file.
     */
    private  static BaseSQLiteOpenHelper mOpenHelper;
	/**
	 * urimatcher
	 */
	private static final UriMatcher	mUriMatcher			= new UriMatcher(
																UriMatcher.NO_MATCH);

	static {
		/**
		 * 匹配一个整表地址
		 */
		mUriMatcher.addURI(mAuthority, "shakedata", SHAKE_DATA_ALL);

		/**
		 * 匹配一个表的id的地址
		 */
		mUriMatcher.addURI(mAuthority, "shakedata/#", SHAKE_DATA_ALL_ID);

		/**
		 * 匹配短信队列表的地址
		 */
		mUriMatcher.addURI(mAuthority, "smsqueue", SMS_QUEUE_ALL);

		/**
		 * 匹配短信队列表中某一个项的地址
		 */
		mUriMatcher.addURI(mAuthority, "smsqueue/#", SMS_QUEUE_ALL_ID);
		
		
		/**
		 * 匹配任务表的地址
		 */
		mUriMatcher.addURI(mAuthority, "shaketask", SHAKE_DATA_TASK_ALL);
		/**
		 * 匹配任务表中某一个项的地址
		 */
		mUriMatcher.addURI(mAuthority, "shaketask/#", SHAKE_DATA_TASK_ID);
		
		/**
		 * 匹配日程表的地址
		 */
		mUriMatcher.addURI(mAuthority, "shakeschedule", SHAKE_DATA_SCHEDULE_ALL);
		/**
		 * 匹配日程表中某一个项的地址
		 */
		mUriMatcher.addURI(mAuthority, "shakeschedule/#", SHAKE_DATA_SCHEDULE_ID);		
		
		/**
		 * 匹配窗口视图的地址
		 */
		mUriMatcher.addURI(mAuthority, "shakeview", SHAKE_DATA_VIEW_ALL);
		/**
		 * 匹配窗口视图中某一个项的地址
		 */
		mUriMatcher.addURI(mAuthority, "shakeview/#", SHAKE_DATA_VIEW_ID);			
		
		mUriMatcher.addURI(mAuthority, "businesscard", BUSINESS_CARD_ALL);
		mUriMatcher.addURI(mAuthority, "businesscard/#", BUSINESS_CARD_ID);
	}

	public static final Uri			SHAKE_DATA_URI	= Uri
															.parse("content://"
																	+ mAuthority
																	+ "/shakedata");
	/**
	 * uri 短信队列表的routine
	 */
	public static final Uri        SMS_QUEUE_URI = Uri.parse("content://" + mAuthority + "/smsqueue");

	/**
	 * uri 任务队列表的routine
	 */
	public static final Uri			SHAKE_DATA_TASK	= Uri
															.parse("content://"
																	+ mAuthority
																	+ "/shaketask");	
	
	/**
	 * uri 日程表的routine
	 */
	public static final Uri			SHAKE_DATA_SCHEDULE	= Uri.parse("content://" + mAuthority+ "/shakeschedule");

	/**
	 * uri 窗口表的routine
	 */
	public static final Uri			SHAKE_DATA_VIEW	= Uri
															.parse("content://"
																	+ mAuthority
																	+ "/shakeview");
	//BUSINESS CARD URI
	public static final Uri			BUSINESSCARD_URI	= Uri
																.parse("content://"
																		+ mAuthority
																		+ "/businesscard");

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = null;
		String select = null;
		// Whole-table codes leave select null, so only the caller's selection applies, and an
		// empty caller selection deletes every row of the table. Single-row codes filter on
		// "_id=<last path segment>".
		switch (mUriMatcher.match(uri)) {
			case SHAKE_DATA_ALL : {
				table = "shakedata";
				select = null;
				break;
			}
			case SHAKE_DATA_ALL_ID : {
				table = "shakedata";
				select = "_id=" + uri.getLastPathSegment();
				break;
			}
			case SMS_QUEUE_ALL : {
				table = "smsqueue";
				select = null;
				break;
			}
			case SMS_QUEUE_ALL_ID : {
				table = "smsqueue";
				select = "_id=" + uri.getLastPathSegment();
				break;
			}
			case SHAKE_DATA_TASK_ALL: {
				table = "taskdata";
				select = null;
				break;
			}
			case SHAKE_DATA_TASK_ID : {
				table = "taskdata";
				select = "_id=" + uri.getLastPathSegment();
				break;
			}
			case SHAKE_DATA_SCHEDULE_ALL: {
				table = "scheduledata";
				select = null;
				break;
			}
			case SHAKE_DATA_SCHEDULE_ID : {
				table = "scheduledata";
				select = "_id=" + uri.getLastPathSegment();
				break;
			}	
			//BUSINESS CARD
			case BUSINESS_CARD_ALL : {
				table = "businesscard";
				select = null;
				break;
			}
			//BUSINESS CARD
			case BUSINESS_CARD_ID : {
				table = "businesscard";
				select = "_id=" + uri.getLastPathSegment();
				break;
			}

			// Unmatched URIs, including the shakeview ones, return 0 without opening the database.
			default : {
				return 0;
			}			
		}
		// For example, selection "name=?" with .../smsqueue/7 becomes "(name=?) AND _id=7".
		selection = concatseletions(selection, select);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int d = db.delete(table, selection, selectionArgs);
		// Observers are told only when at least one row was actually removed.
		if (d > 0) {
			notifyChange(uri);
		}
		return d;
	}
	
	@Override
	public String getType(Uri uri) {
		String type = null;

		switch (mUriMatcher.match(uri)) {
			case SHAKE_DATA_ALL :
			case SHAKE_DATA_TASK_ALL :
			case SHAKE_DATA_SCHEDULE_ALL :
			case SMS_QUEUE_ALL :{
				type = VND_ANDROID_DIR_TYPE;
				break;
			}
			case SHAKE_DATA_ALL_ID :
			case SMS_QUEUE_ALL_ID : 
			case SHAKE_DATA_TASK_ID: 
			case SHAKE_DATA_SCHEDULE_ID:{
				type = VND_ANDROID_TYPE;
				break;
			}
			case BUSINESS_CARD_ALL: {
				type = VND_ANDROID_DIR_TYPE;
				break;
			}
			case BUSINESS_CARD_ID: {
				type = VND_ANDROID_TYPE;
				break;
			}
			default : {
				type = "*/*";
			}
		}

		return type;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri obj = null;
		long rowID;
		String table;

		// Only whole-table URIs are accepted; a "/#" URI or an unknown URI returns null.
		switch (mUriMatcher.match(uri)) {
			case SHAKE_DATA_ALL : {
				table = "shakedata";
				break;
			}
			case SMS_QUEUE_ALL : {
				table = "smsqueue";
				break;
			}
			case SHAKE_DATA_TASK_ALL: {
				table = "taskdata";
				break;
			}			
			case SHAKE_DATA_SCHEDULE_ALL: {
				table = "scheduledata";
				break;
			}				
			case BUSINESS_CARD_ALL: {
				table = "businesscard";
				break;
			}
			default : {
				return null;
			}
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		rowID = db.insert(table, null, values);

		// SQLiteDatabase.insert returns -1 on failure. On success the result is the request URI
		// plus the new id, e.g. .../taskdata with row 12 gives .../taskdata/12.
		if (rowID <= 0) {
			Log.e(TAG, "insert fial!!!!!!");
		} else {
			notifyChange(uri);
			obj = ContentUris.withAppendedId(uri, rowID);
		}
		return obj;
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int rowSucceed = 0;
		String table;
		// Like insert, only whole-table URIs are accepted; anything else inserts nothing and
		// returns 0.
		switch (mUriMatcher.match(uri)) {
			case SHAKE_DATA_ALL : {
				table = "shakedata";
				break;
			}
			case SMS_QUEUE_ALL : {
				table = "smsqueue";
				break;
			}
			case SHAKE_DATA_TASK_ALL: {
				table = "taskdata";
				break;
			}			
			case SHAKE_DATA_SCHEDULE_ALL: {
				table = "scheduledata";
				break;
			}				
			case BUSINESS_CARD_ALL: {
				table = "businesscard";
				break;
			}				
			default : {
				return 0;
			}
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// All inserts share one transaction, so they commit together. A row whose insert returns
		// -1 is not counted, but the remaining rows still commit.
		db.beginTransaction();
		try {
			for (ContentValues cv : values) {
				long id = db.insert(table, null, cv);
				if (id >= 0) {
					rowSucceed++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// The notification is sent even when no row was inserted.
		notifyChange(uri);
		return rowSucceed;
	}	
	

	@Override
	public boolean onCreate() {
		// The database name joins the "ccn" and "part" preferences and adds ".db", e.g. "A1" and
		// "x" give "A1x.db". When both are absent the name stays empty and reaches getInstence
		// without a suffix.
		SharedPreferences spref=getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String user_name = spref.getString("ccn", "")+spref.getString("part", "");
		if(user_name!=null&&user_name.length()!=0){
			user_name+=".db";
		}
		mOpenHelper =BaseSQLiteOpenHelper.getInstence(getContext(),user_name);
		return true;
	}
    /**
     * Clears and drops the current helper before asking for one for the given user. ".db" is
     * appended only when the name has non-blank text, so null or whitespace-only names reach
     * getInstence unchanged.
     */
    public static void switchDatabase(Context context,String user_name){
        if(mOpenHelper!=null){
            mOpenHelper.clear();
            mOpenHelper=null;
        }
        if(user_name!=null&&user_name.trim().length()!=0){
            user_name+=".db";
        }
        mOpenHelper =BaseSQLiteOpenHelper.getInstence(context,user_name);
    }
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor ret = null;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (mUriMatcher.match(uri)) {
			case SHAKE_DATA_ALL : {
				qb.setTables("shakedata");
				break;
			}
			case SHAKE_DATA_ALL_ID : {
				qb.setTables("shakedata");
				// SQLiteQueryBuilder combines this appended clause with the caller's selection
				// using AND, so both must hold.
				qb.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			}
			case SMS_QUEUE_ALL : {
				qb.setTables("smsqueue");
				break;
			}
			case SMS_QUEUE_ALL_ID : {
				qb.setTables("smsqueue");
				qb.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			}
			case SHAKE_DATA_TASK_ALL: {
				qb.setTables("taskdata");
				break;
			}
			case SHAKE_DATA_TASK_ID : {
				qb.setTables("taskdata");
				qb.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			}

			case SHAKE_DATA_SCHEDULE_ALL: {
				qb.setTables("scheduledata");
				break;
			}
			case SHAKE_DATA_SCHEDULE_ID : {
				qb.setTables("scheduledata");
				qb.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			}			
			case SHAKE_DATA_VIEW_ALL : {
				qb.setTables("shake_view");
				break;
			}
			case SHAKE_DATA_VIEW_ID : {
				qb.setTables("shake_view");
				// The single-item view URI filters on a column named shake_view, not on _id.
				qb.appendWhere("shake_view=" + uri.getLastPathSegment());
				break;
			}			
			//BUSINESS CARD
			case BUSINESS_CARD_ALL: {
				qb.setTables("businesscard");
				break;
			}
			case BUSINESS_CARD_ID: {
				qb.setTables("businesscard");
				qb.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			}
			// Unmatched URIs return null rather than throwing.
			default : {
				return ret;
			}
		}
		
		
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		ret = qb.query(db, projection, selection, selectionArgs, null, null,
				sortOrder);
		// Ties the cursor to this URI, so notifyChange calls from the write methods reach its
		// observers.
		if (ret != null) {
			ret.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return ret;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String table = null;
		String exSel = null;

		switch (mUriMatcher.match(uri)) {
			case SHAKE_DATA_ALL : {
				table = "shakedata";
				break;
			}
			case SHAKE_DATA_ALL_ID : {
				table = "shakedata";
				exSel = uri.getLastPathSegment();
				break;
			}
			case SMS_QUEUE_ALL : {
				table = "smsqueue";
				break;
			}
			case SMS_QUEUE_ALL_ID : {
				table = "smsqueue";
				exSel = uri.getLastPathSegment();
				break;
			}
			case SHAKE_DATA_TASK_ALL: {
				table = "taskdata";
				break;
			}
			case SHAKE_DATA_TASK_ID : {
				table = "taskdata";
				exSel = uri.getLastPathSegment();
				break;
			}
			
			case SHAKE_DATA_SCHEDULE_ALL: {
				table = "scheduledata";
				break;
			}
			case SHAKE_DATA_SCHEDULE_ID : {
				table = "scheduledata";
				exSel = uri.getLastPathSegment();
				break;
			}	
			case BUSINESS_CARD_ALL: {
				table = "businesscard";
				break;
			}	
			case BUSINESS_CARD_ID: {
				table = "businesscard";
				exSel = uri.getLastPathSegment();
				break;
			}				
			// shakeview URIs cannot be updated and return 0.
			default : {
				return 0;
			}
		}
		// Only single-row codes set exSel. For example, .../scheduledata/3 with a null selection
		// updates where "_id=3".
		if (exSel != null)
			exSel = "_id=" + exSel;

		selection = concatseletions(selection, exSel);

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		int rows = db.update(table, values, selection, selectionArgs);

		if (rows > 0) {
			notifyChange(uri);
		}
		
		return rows;
	}

	/** 发出更改通知 */
	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	/**
	 * When the caller's selection is empty, select is returned as is. When select is empty, the
	 * caller's selection is returned. Otherwise the result is "(selection) AND select".
	 */
	private String concatseletions(String selection, String select) {
		if(!TextUtils.isEmpty(selection)){
			if(TextUtils.isEmpty(select)){
				select = selection;
			}else{
				select = new StringBuilder().append("(").append(selection).append(") AND ").append(select).toString();
			}			
		}
		return select;
	}	
	
}
