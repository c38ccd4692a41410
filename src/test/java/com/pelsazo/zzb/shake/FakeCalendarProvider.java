package com.pelsazo.zzb.shake;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** The phone's calendar provider for tests: two calendars, and the events and reminders written to it. */
public class FakeCalendarProvider extends ContentProvider {
    public static final List<ContentValues> events = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        events.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (uri.getPath().startsWith("/calendars")) {
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] cal : new Object[][]{{"工作日历", 1}, {"个人日历", 2}}) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals("_id") ? cal[1] : cal[0];
                }
                c.addRow(row);
            }
            return c;
        }
        MatrixCursor c = new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        if (uri.getPath().startsWith("/events") && args != null) {
            for (int i = 0; i < events.size(); i++) {
                if (String.valueOf(i + 1).equals(args[0])) c.addRow(new Object[c.getColumnCount()]);
            }
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.getPath().startsWith("/events")) {
            events.add(values);
            return ContentUris.withAppendedId(uri, events.size());
        }
        return ContentUris.withAppendedId(uri, 1);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
