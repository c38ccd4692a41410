package com.belnetia.base.contentprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs provider queries, inserts, bulk inserts, updates and deletes on a worker thread and reports
 * each result on the thread that created the service, like AsyncQueryHandler. The content resolver
 * is taken from the context only when an operation runs, so a Service may create one as a field.
 */
public class AsyncQueryService {
    private static Handler sWorker;
    private final Handler mReply;
    protected Context mContext;
    private int mToken = 0;

    public AsyncQueryService(Context context) {
        mContext = context;
        Looper looper = Looper.myLooper();
        mReply = new Handler(looper != null ? looper : Looper.getMainLooper());
        synchronized (AsyncQueryService.class) {
            if (sWorker == null) {
                HandlerThread t = new HandlerThread("AsyncQueryService");
                t.start();
                sWorker = new Handler(t.getLooper());
            }
        }
    }

    public synchronized int getNextToken() {
        return ++mToken;
    }

    public void startQuery(final int token, final Object cookie, final Uri uri, final String[] projection,
                           final String selection, final String[] selectionArgs, final String orderBy) {
        sWorker.post(new Runnable() {
            @Override
            public void run() {
                Cursor c = null;
                try {
                    c = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, orderBy);
                    if (c != null) c.getCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Cursor result = c;
                mReply.post(new Runnable() {
                    @Override
                    public void run() {
                        onQueryComplete(token, cookie, result);
                    }
                });
            }
        });
    }

    public void startInsert(final int token, final Object cookie, final Uri uri, final ContentValues values) {
        sWorker.post(new Runnable() {
            @Override
            public void run() {
                final Uri result = mContext.getContentResolver().insert(uri, values);
                mReply.post(new Runnable() {
                    @Override
                    public void run() {
                        onInsertComplete(token, cookie, result);
                    }
                });
            }
        });
    }

    public void startBulkInsert(final int token, final Object cookie, final Uri uri, final ContentValues[] values) {
        sWorker.post(new Runnable() {
            @Override
            public void run() {
                final int result = mContext.getContentResolver().bulkInsert(uri, values);
                mReply.post(new Runnable() {
                    @Override
                    public void run() {
                        onBulkInsertComplete(token, cookie, result);
                    }
                });
            }
        });
    }

    public void startUpdate(final int token, final Object cookie, final Uri uri, final ContentValues values,
                            final String selection, final String[] selectionArgs) {
        sWorker.post(new Runnable() {
            @Override
            public void run() {
                final int result = mContext.getContentResolver().update(uri, values, selection, selectionArgs);
                mReply.post(new Runnable() {
                    @Override
                    public void run() {
                        onUpdateComplete(token, cookie, result);
                    }
                });
            }
        });
    }

    public void startDelete(final int token, final Object cookie, final Uri uri, final String selection,
                            final String[] selectionArgs) {
        sWorker.post(new Runnable() {
            @Override
            public void run() {
                final int result = mContext.getContentResolver().delete(uri, selection, selectionArgs);
                mReply.post(new Runnable() {
                    @Override
                    public void run() {
                        onDeleteComplete(token, cookie, result);
                    }
                });
            }
        });
    }

    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
    }

    protected void onInsertComplete(int token, Object cookie, Uri uri) {
    }

    protected void onBulkInsertComplete(int token, Object cookie, int result) {
    }

    protected void onUpdateComplete(int token, Object cookie, int result) {
    }

    protected void onDeleteComplete(int token, Object cookie, int result) {
    }
}
