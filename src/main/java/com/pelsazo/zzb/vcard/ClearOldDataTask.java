package com.pelsazo.zzb.vcard;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.belnetia.base.contentprovider.BaseContentProvider;

/**
 * Each run removes every row at or below position 100 in _id descending order, starting with the
 * 101st newest. The table therefore shrinks to at most 100 rows per run.
 */
public class ClearOldDataTask extends AsyncTask<Void, Void, Void> {
	
	private static final int MAX_COUNT = 100;
	private Context mContext;
	
	public ClearOldDataTask(Context context) {
		mContext = context;
	}

	@Override
	protected Void doInBackground(Void... params) {

		Cursor cursor = null;
		try {
			
			cursor = mContext.getContentResolver().query(BaseContentProvider.BUSINESSCARD_URI, new String[]{"_id"}, null, null, "_id desc");
			if(cursor!=null && cursor.getCount() > MAX_COUNT){
				// With 105 rows this targets the 101st newest row and all older ones, leaving 100.
				cursor.moveToPosition(MAX_COUNT);
				int _id = cursor.getInt(0);
				// Closed before the delete; the finally block checks isClosed so it is not closed
				// twice.
				cursor.close();
				mContext.getContentResolver().delete(BaseContentProvider.BUSINESSCARD_URI, "_id<=?", new String[]{""+_id});
			}
			
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return null;
	}

}
