/*
 * Keeps one SQLite database per account, with a Contact table linking phone numbers to customer
 * and contact data, a User table of per-owner values and a Record table of call counts per number.
 * Callers share one instance through getInstance. Opening the database fires onOpen, which builds
 * one insert helper per table, so the insert methods need a prior get...Database call. Bulk
 * contact loading uses createContactInserter, which also fills the static column indexes used by
 * bind, contactsInsertPrepare and contactsInsert. Lookups copy the first matching row into CTI,
 * Contact, Customer, User or Record objects and return null when nothing matches.
 */
package com.pelsazo.zzb.cti;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelsazo.zzb.bean.CTI;
import com.pelsazo.zzb.bean.Contact;
import com.pelsazo.zzb.bean.Customer;
import com.pelsazo.zzb.bean.Record;
import com.pelsazo.zzb.bean.User;

import java.util.ArrayList;
import java.util.HashMap;

public class LDTDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "LDTDatabaseHelper";
	
	/**
	 * Raising this makes onUpgrade drop and recreate all three tables, so every stored row is lost
	 * on that change.
	 */
	private static final int DATABASE_VERSION = 3;
	/**
	 * Written by getCurrentDBName and setDBName and shared by all instances because it is static.
	 * Changing it after construction does not change the file an existing helper opens, since the
	 * superclass already received the name.
	 */
	private static String DATABASE_NAME = "contact.db";
    private static final String CONTACT_TABLE = "Contact";
    private static final String USER_TABLE = "User";
    private static final String RECORD_TABLE = "Record";
    
    /**
     * Shared instance, created lazily by getInstance and set back to null by clear.
     */
    private static LDTDatabaseHelper sSingleton = null;
    private Context mContext = null;
    private HashMap<String, Integer> mColumnIndexMap;
    /**
     * Each helper is bound to the connection passed to onOpen or createContactInserter. It
     * compiles inserts for its table once and reuses them.
     */
    private DatabaseUtils.InsertHelper mContactInserter;
    private DatabaseUtils.InsertHelper mUserInserter;
    private DatabaseUtils.InsertHelper mRecordInserter;
    private HashMap<String, String> mContactInfoCache;

    /**
     * Column positions in mContactInserter, set by initInsertIndex. Pass them to bind between
     * contactsInsertPrepare and contactsInsert.
     */
    public static int insertCTIIdIndex;
    public static int insertCUIdIndex;
    public static int insertCONIdIndex;
    public static int insertPhoneNumIndex;
    public static int insertCUNameIndex;
    public static int insertNameIndex;
    public static int insertAppellationIndex;
    public static int insertPresideIndex;
    public static int insertTypeIndex;
    public static int insertDepartmentIndex;
    public static int insertOwnerIndex;
    
    /**
     * Each Contact row holds a phone number with its cti, customer and contact ids and the
     * customer and contact fields. The lookup methods read these back by tel, cu_id or con_id.
     */
    public interface ContactColumns {
    	public static final String ID = "id";
    	
    	public static final String CTI_ID = "cti_id";
    	public static final String CU_ID = "cu_id";
    	public static final String CON_ID = "con_id";
    	
    	public static final String PHONE_NUM = "tel";
    	
    	public static final String CU_NAME = "cu_name";
    	public static final String CUSTOMER_TYPE = "type";
    	public static final String OWNER = "owner";
    	
    	public static final String NAME = "name";
    	public static final String APPELLATION = "applellation";
    	public static final String PRESIDE = "preside";
    	public static final String CONTACT_DEPARTMENT = "department";
    }
    
    /**
     * Cursors are read by position, so each index must equal the column's place in its array
     * below. For example, USER_SIZE_INDEX 2 reads SIZE, the third entry of USER_COLUMNS.
     */
    private static final int CTI_ID_INDEX = 0;
    private static final int CTI_CU_ID_INDEX = 1;
    private static final int CTI_CON_ID_INDEX = 2;
    private static final int CTI_PHONE_NUM_INDEX = 3;
    private static final int CUSTOMER_CU_ID_INDEX = 0;
    private static final int CUSTOMER_CU_NAME_INDEX = 1;
    private static final int CUSTOMER_TYPE_INDEX = 2;
    private static final int CONTACT_CON_ID_INDEX = 0;
    private static final int CONTACT_NAME_INDEX = 1;
    private static final int CONTACT_APPELLATION_INDEX = 2;
    private static final int CONTACT_DEPARTMENT_INDEX = 3;
    private static final int CONTACT_PRESIDE_INDEX = 4;
    private static final int USER_LSSTAMP_INDEX = 0;
    private static final int USER_OWNER_INDEX = 1;
    private static final int USER_SIZE_INDEX = 2;
    private static final int USER_TIME_INDEX = 3;
    private static final int RECORD_PHONE_NUM_INDEX = 0;
    private static final int RECORD_COUNT_INDEX = 1;
    private static final int RECORD_TIME_INDEX = 2;
    
    private static final String[] CTI_COLUMNS = {
        ContactColumns.CTI_ID,
        ContactColumns.CU_ID,
        ContactColumns.CON_ID,
        ContactColumns.PHONE_NUM
    };
    
    private static final String[] CONTACT_COLUMNS = {
        ContactColumns.CON_ID,
        ContactColumns.NAME,
        ContactColumns.APPELLATION,
        ContactColumns.CONTACT_DEPARTMENT,
        ContactColumns.PRESIDE
    };
    
    private static final String[] CUSTOMER_COLUMNS = {
        ContactColumns.CU_ID,
        ContactColumns.CU_NAME,
        ContactColumns.CUSTOMER_TYPE
    };
    
    public interface UserColumns {
    	public static final String ID = "id";
    	
    	public static final String LSSTAMP = "lsstemp";
    	public static final String TIME = "time";
    	public static final String OWNER = "owner";
    	public static final String SIZE = "size";   	
    }
    /**
     * The order here is LSSTAMP, OWNER, SIZE, TIME, which differs from the table's create order.
     * The USER_*_INDEX constants follow this array, not the table.
     */
    private static final String[] USER_COLUMNS = {
        UserColumns.LSSTAMP,
        UserColumns.OWNER,
        UserColumns.SIZE,
        UserColumns.TIME
    };
    
    public interface RecordColumns {
    	public static final String ID = "id";
    	
    	public static final String PHONE_NUM = "number";
    	public static final String COUNT = "count";
    	public static final String TIME = "time";   	
    }
    private static final String[] RECORD_COLUMNS = {
    	RecordColumns.PHONE_NUM,
    	RecordColumns.COUNT,
    	RecordColumns.TIME
    };
    
    /**
     * Private so callers share one instance through getInstance. The file name comes from
     * preferences once, at construction.
     */
    private LDTDatabaseHelper(Context context) {
    	super(context, getCurrentDBName(context), null, DATABASE_VERSION);
    	this.mContext = context;
    }
    
    /**
     * Joins the "ccn" and "part" strings from the UserInfo preferences into the file name, so each
     * stored pair of values gets its own database file. The result is also kept in the static
     * DATABASE_NAME.
     */
    private static String getCurrentDBName(Context context){
		SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		DATABASE_NAME = sp.getString("ccn",null)+sp.getString("part", null);
		Log.d(TAG, "DATABASE_NAME "+DATABASE_NAME);
		return DATABASE_NAME;
	}
	
	public void setDBName(String name){
		DATABASE_NAME = name;
	}
	
	/**
	 * Closes the three insert helpers and the database, then drops the singleton. The next
	 * getInstance call builds a new helper and reads the file name from preferences again. The
	 * inserters are used without checks, so onOpen must have run first.
	 */
	public void clear() {
		mContactInserter.close();
		mUserInserter.close();
		mRecordInserter.close();
		sSingleton.close();
		sSingleton = null;
	}
	
	/**
	 * Uses the given name directly, does not set mContext and bypasses the singleton.
	 */
	public LDTDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		bootstrapDB(db);
	}

	/**
	 * Discards all rows instead of migrating them: the three tables are dropped and rebuilt empty
	 * through onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + CONTACT_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + RECORD_TABLE);
		
		Log.d(TAG, "======Upgrade========");
		onCreate(db);
	}
	
	private void bootstrapDB(SQLiteDatabase db) {
		createContactTable(db);
		createUserTable(db);
		createRecordTable(db);
    }
	
	/**
	 * count is stored as TEXT. RecordService.update parses it as an integer when incrementing it.
	 */
	private void createRecordTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + RECORD_TABLE + " ("
				+ RecordColumns.ID + " INTEGER PRIMARY KEY,"
				+ RecordColumns.PHONE_NUM + " TEXT,"
				+ RecordColumns.COUNT + " TEXT,"
				+ RecordColumns.TIME + " TEXT"
				+ ");");
	}
	
	private void createUserTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE " + USER_TABLE + " ("
				+ UserColumns.ID + " INTEGER PRIMARY KEY,"
				+ UserColumns.LSSTAMP + " TEXT,"
				+ UserColumns.TIME + " TEXT,"
				+ UserColumns.OWNER + " TEXT,"
				+ UserColumns.SIZE + " TEXT" + ");");
		
		// Indexed on owner because every User lookup and update filters on that column.
		db.execSQL("CREATE INDEX UserOwnerIndex ON " + USER_TABLE + " ("
				+ UserColumns.OWNER + ");");
	}
	
	private void createContactTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + CONTACT_TABLE + " ("
                + ContactColumns.ID + " INTEGER PRIMARY KEY,"
                + ContactColumns.CTI_ID + " INTEGER,"
                + ContactColumns.PHONE_NUM + " TEXT,"
                + ContactColumns.CU_ID + " INTEGER,"
                + ContactColumns.CON_ID + " INTEGER,"
                + ContactColumns.CU_NAME + " TEXT,"
                + ContactColumns.NAME + " TEXT,"
                + ContactColumns.APPELLATION + " TEXT,"
                + ContactColumns.PRESIDE + " TEXT,"
                + ContactColumns.CUSTOMER_TYPE + " TEXT,"
                + ContactColumns.CONTACT_DEPARTMENT + " TEXT,"
                + ContactColumns.OWNER + " TEXT"
                + ");");
		
        // tel leads this index because getCtiInfoByTel filters on tel.
        db.execSQL("CREATE INDEX InfoSearchIndex ON " + CONTACT_TABLE + " ("
                  + ContactColumns.PHONE_NUM + ", "
                  + ContactColumns.CTI_ID + ");");
	}

	/**
     * Initialize the index of contact table's values to be inserted.
     */
    private void initInsertIndex() {
        // onOpen does not call this method, so the bind indexes are valid only after
        // createContactInserter has run.
        insertCTIIdIndex = mContactInserter.getColumnIndex(ContactColumns.CTI_ID);
        insertCUIdIndex = mContactInserter.getColumnIndex(ContactColumns.CU_ID);
        insertCONIdIndex = mContactInserter.getColumnIndex(ContactColumns.CON_ID);
        insertPhoneNumIndex = mContactInserter.getColumnIndex(ContactColumns.PHONE_NUM);
        insertCUNameIndex = mContactInserter.getColumnIndex(ContactColumns.CU_NAME);
        insertNameIndex = mContactInserter.getColumnIndex(ContactColumns.NAME);
        insertAppellationIndex = mContactInserter.getColumnIndex(ContactColumns.APPELLATION);
        insertPresideIndex = mContactInserter.getColumnIndex(ContactColumns.PRESIDE);
        insertTypeIndex = mContactInserter.getColumnIndex(ContactColumns.CUSTOMER_TYPE);
        insertDepartmentIndex = mContactInserter.getColumnIndex(ContactColumns.CONTACT_DEPARTMENT);
        insertOwnerIndex = mContactInserter.getColumnIndex(ContactColumns.OWNER);
    }
    
    /**
     * Binds into the row currently being prepared. Use it after contactsInsertPrepare with one of
     * the insert*Index values, then call contactsInsert().
     */
    public void bind(int index, int value) {
    	mContactInserter.bind(index, value);
    }
    
    public void bind(int index, String value) {
    	mContactInserter.bind(index, value);
    }
    
    /**
     * Runs each time the database is opened and replaces all three inserters with ones bound to
     * this connection. The static contact bind indexes are not recomputed here.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        mContactInserter = new DatabaseUtils.InsertHelper(db, CONTACT_TABLE);
        mUserInserter = new DatabaseUtils.InsertHelper(db, USER_TABLE);
        mRecordInserter = new DatabaseUtils.InsertHelper(db, RECORD_TABLE);
    }
    
    /**
     * One-shot insert from a ContentValues. Returns the new row id, or -1 if the insert fails.
     */
    public long contactsInsert(ContentValues values) {
    	return mContactInserter.insert(values);
    }
    
    /**
     * Starts a prepared row. Follow it with bind calls, then contactsInsert() to execute.
     */
    public void contactsInsertPrepare() {
    	mContactInserter.prepareForInsert();
    }
    
    /**
     * Executes the row built by contactsInsertPrepare and bind. Returns the row id or -1.
     */
    public long contactsInsert() {
    	return mContactInserter.execute();
    }
    
    /**
     * Swaps in a contact inserter on the given connection and refreshes the static bind indexes to
     * match it.
     */
    public void createContactInserter(SQLiteDatabase db) {
    	mContactInserter = new DatabaseUtils.InsertHelper(db, CONTACT_TABLE);
    	initInsertIndex();
    }
    
    /**
     * Issues INSERT OR REPLACE. id is the only unique key in Contact, so values without an id
     * simply add a row.
     */
    public long contactsReplace(ContentValues values) {
    	return mContactInserter.replace(values);
    }
    
    /**
     * where is a column name, not a clause. " = ?" is appended and whereValue is bound, so only
     * single-column equality matches are possible. Returns the number of rows changed.
     */
    public int contactUpdate(ContentValues values, String where, String whereValue){
    	SQLiteDatabase db = getWritableDatabase();
    	int result = db.update(CONTACT_TABLE, values, 
				where + " = ?", new String[] { whereValue });
    	return result;
    }
    
    /**
     * Synchronized so concurrent first calls build only one helper. Only the context from the
     * first call is kept; later contexts are ignored.
     */
    public static synchronized LDTDatabaseHelper getInstance(Context context) {
    	if (sSingleton == null) {
            sSingleton = new LDTDatabaseHelper(context);
        }
    	return sSingleton;
    }
    
    public String getTableName() {
    	return CONTACT_TABLE;
    }
    
    public void addContactInfo() {
    	
    }
    
    /**
     * Counts an owner's Contact rows by fetching their ids and taking the cursor size.
     */
    public int getContactCount(String owner){
    	SQLiteDatabase db = getReadableDatabase();  
    	Cursor c = db.query(CONTACT_TABLE, new String[]{ContactColumns.ID}, ContactColumns.OWNER+" = ?", 
    			new String[]{owner}, null, null, null);
		int count = c.getCount();
		c.close();
		Log.d(TAG, "count ### "+count);
    	return count;
    }
    
    public void deleteContact(){
    	// Opens the database, which fires onOpen, then deletes every row of the Contact table in
    	// this helper's per-account file.
    	SQLiteDatabase db = getWritableDatabase();
		db.delete(CONTACT_TABLE, null, null);
    }
    
	/**
	 * cti_id is bound as text against an INTEGER column. SQLite converts the bound value to a
	 * number, so "12" matches 12. Returns the number of rows deleted.
	 */
	public int deleteContactByID(String cti_id){
		SQLiteDatabase db = getWritableDatabase();
		int result = db.delete(CONTACT_TABLE, 
                ContactColumns.CTI_ID+ " = ?",
                new String[] { cti_id });
		return result;
	}
    
    /**
     * Reads at most one row. It returns null when no row's tel text equals the number exactly.
     */
    public CTI getCtiInfoByTel(String tel){
    	CTI cti = null;
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor c = db.query(CONTACT_TABLE, CTI_COLUMNS, ContactColumns.PHONE_NUM+" = ?", 
				new String[] { tel}, null, null, null, "1");
    	Log.d(TAG, "cursor count : "+c.getCount());
		if(c.moveToFirst()){
			cti = new CTI();
			cti.cti_id = c.getInt(CTI_ID_INDEX);
			cti.cu_id = c.getInt(CTI_CU_ID_INDEX);
			cti.con_id = c.getInt(CTI_CON_ID_INDEX);
			cti.num = c.getString(CTI_PHONE_NUM_INDEX);
		}
		c.close();
    	return cti;
    }
    
    /**
     * Fields map in CONTACT_COLUMNS order, and the preside column goes into headship. Only the
     * first row with this con_id is read.
     */
    public Contact getContactInfoByconID(String con_id){
    	Contact contact = null;
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor c = db.query(CONTACT_TABLE, CONTACT_COLUMNS, ContactColumns.CON_ID+" = ?", 
				new String[] { con_id}, null, null, null, "1");
    	if(c.moveToFirst()){
			contact = new Contact();
			contact.con_id = c.getInt(CONTACT_CON_ID_INDEX);
			contact.name = c.getString(CONTACT_NAME_INDEX);
			contact.appellation = c.getString(CONTACT_APPELLATION_INDEX);
			contact.department = c.getString(CONTACT_DEPARTMENT_INDEX);
			contact.headship = c.getString(CONTACT_PRESIDE_INDEX);
		}
    	c.close();
    	return contact;
    }
    
    /**
     * Reads the first row carrying this cu_id. Every Contact row for the same customer holds these
     * fields, so any matching row serves.
     */
    public Customer getCustomerInfoBycuID(String cu_id){
    	Customer customer = null;
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor c = db.query(CONTACT_TABLE, CUSTOMER_COLUMNS, ContactColumns.CU_ID+" = ?", 
				new String[] { cu_id}, null, null, null, "1");
    	if(c.moveToFirst()){
			customer = new Customer();
			customer.cu_id = c.getInt(CUSTOMER_CU_ID_INDEX);
			customer.cu_name = c.getString(CUSTOMER_CU_NAME_INDEX);
			customer.type = c.getString(CUSTOMER_TYPE_INDEX);
		}
    	c.close();
    	return customer;
    }
    
    /**
     * Adds a row even if the owner already has one. isUserExist tells callers whether userUpdate
     * fits instead.
     */
    public long userInstert(ContentValues values){
    	return mUserInserter.insert(values);
    }
    
    public long userInstert(User user){
    	return userInstert(getContentValuesFromUser(user));
    }
    
    public int userUpdate(ContentValues values, String where, String whereValue){
    	Log.d(TAG, "usertUpdate &&&&&&&&");
		SQLiteDatabase db = getWritableDatabase();
		int result = db.update(USER_TABLE, values,
				where + " = ?", new String[] { whereValue });
		return result;
    }
    
    public int userUpdate(User user, String where, String whereValue){
    	return userUpdate(getContentValuesFromUser(user), where, whereValue);
    }
    
    /**
     * Overwrites all four fields of every User row whose owner equals user.owner.
     */
    public int userUpdate(User user){
    	return userUpdate(user, UserColumns.OWNER, user.owner);
    }
    
    public ContentValues getContentValuesFromUser(User user){
    	ContentValues values = new ContentValues();
		values.put(UserColumns.LSSTAMP, user.lsstamp);
		values.put(UserColumns.TIME, user.time);
		values.put(UserColumns.OWNER, user.owner);
		values.put(UserColumns.SIZE, user.size);
		return values;
    }
    
    /**
     * Fetches all columns of matching rows only to test the count. Returns true when at least one
     * row has this owner.
     */
    public boolean isUserExist(String owner){
    	boolean result = false;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(USER_TABLE, null, UserColumns.OWNER+" = ?", 
				new String[] { owner }, null, null, null);
		if(c.getCount() > 0){
			result = true;
		}
		c.close();
		return result;
	}
 
	
	/**
	 * When several rows share an owner, the first one the cursor returns is used.
	 */
	public User getUserInfoByOwner(String owner){
		User user = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(USER_TABLE, USER_COLUMNS, UserColumns.OWNER+" = ?", 
				new String[] { owner}, null, null, null);
		if(c.moveToFirst()){
			user = new User();
			user.lsstamp = c.getString(USER_LSSTAMP_INDEX);
			user.owner = c.getString(USER_OWNER_INDEX);
			user.size = c.getString(USER_SIZE_INDEX);
			user.time = c.getString(USER_TIME_INDEX);
		}
		c.close();
		return user;
	}
    
    public long recordInsert(ContentValues values){
    	return mRecordInserter.insert(values);
    }
    
    public long recordInsert(Record record){
    	return recordInsert(getContentValuesFromRecord(record));
    }
    
    /**
     * Values are stored as given. count and time are not checked here.
     */
    private ContentValues getContentValuesFromRecord(Record record){
		ContentValues values = new ContentValues();
		values.put(RecordColumns.COUNT, record.count);
		values.put(RecordColumns.PHONE_NUM, record.number);
		values.put(RecordColumns.TIME, record.time);
		return values;
	}
    
    public int recordUpdate(ContentValues values, String where, String whereValue){
    	Log.d(TAG, "recordUpdate &&&&&&&&");
		SQLiteDatabase db = getWritableDatabase();
		int result = db.update(RECORD_TABLE, values,
				where + " = ?", new String[] { whereValue });
		return result;
    }
    
    public int recordUpdate(Record record, String where, String whereValue){
    	return recordUpdate(getContentValuesFromRecord(record), where, whereValue);
    }
    
    /**
     * Keys the update on the phone number, so every Record row with that number gets the same
     * count and time.
     */
    public int recordUpdate(Record record){
    	return recordUpdate(record, RecordColumns.PHONE_NUM, record.number);
    }
    
    /**
     * Returns the first row for the number, or null when none exists.
     */
    public Record getRecordInfoByNumber(String number){
    	Log.d(TAG, "getRecordInfoByNumber ### "+number);
    	Record record = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(RECORD_TABLE, RECORD_COLUMNS, RecordColumns.PHONE_NUM+" = ?", 
				new String[] { number }, null, null, null);
		if(c.moveToFirst()){
			record = new Record();
			record.count = c.getString(RECORD_COUNT_INDEX);
			record.time = c.getString(RECORD_TIME_INDEX);
			record.number = c.getString(RECORD_PHONE_NUM_INDEX);
		}
		c.close();
		return record;
	}
    
    /**
     * Sorts the time text in descending order. That is newest-first when times use the yyyy-MM-dd
     * HH:mm:ss form that RecordService.update writes. Returns null, not an empty list, when the
     * table has no rows.
     */
    public ArrayList<Record> getAllRecords(){
    	ArrayList<Record> recordList = new ArrayList<Record>();    
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor c = db.query(RECORD_TABLE, RECORD_COLUMNS, null, 
				null, null, null, RecordColumns.TIME + " DESC");
    	Log.d(TAG, "cursor count : "+c.getCount());
    	if(c.moveToFirst()){
		do {
				Record record = new Record();
				record.count = c.getString(RECORD_COUNT_INDEX);
				record.time = c.getString(RECORD_TIME_INDEX);
				record.number = c.getString(RECORD_PHONE_NUM_INDEX);
				recordList.add(record);
			} while (c.moveToNext());
			c.close();
			return recordList;	
		} else {
			c.close();
			return null;
		}
    }
    
	/**
	 * Returns true when some Contact row already has this cti_id, despite the method's name. The
	 * check runs on the caller's connection with limit 1, and the id is bound as its decimal
	 * string.
	 */
	public boolean checkIfNeedInsert(int cti_id, SQLiteDatabase db){
		Log.d(TAG, "checkIfNeedInsert +++++++++++++++++");
		boolean result = false;
		Cursor c = db.query(CONTACT_TABLE, new String[]{ContactColumns.CTI_ID}, ContactColumns.CTI_ID+" = ?", 
				new String[] { ""+cti_id }, null, null, null, "1");
		if(c.getCount() > 0){
			result = true;
		}
		c.close();
		Log.d(TAG, "checkIfNeedInsert result : "+result);
		return  result;
	}
	
	/**
	 * Returns the tel of whichever row SQLite yields first. The result is null when the table is
	 * empty or that row's tel is NULL.
	 */
	public String getFirstTel(){
		String result = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(CONTACT_TABLE, new String[]{ContactColumns.PHONE_NUM}, null, 
				null, null, null, null, "1");
		if(c.moveToFirst()){
			result = c.getString(c.getColumnIndex(ContactColumns.PHONE_NUM));
		} 
		c.close();
		Log.d(TAG, "getFirstTel result : "+result);
		return result;
	}
	
	
	
}
