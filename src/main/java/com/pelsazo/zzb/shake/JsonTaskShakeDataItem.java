/*
 * Gson-mapped task entry from the shake response whose date and time strings become epoch
 * milliseconds through parseDateAndTime. Creation time uses the date alone.
 */
package com.pelsazo.zzb.shake;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class JsonTaskShakeDataItem {
	@SerializedName("id")
	String tid;
	@SerializedName("title")
	String title;
	@SerializedName("status")
	String taskStatus;
	@SerializedName("content")
	String detail;
	@SerializedName("owner")
	String creater;
	@SerializedName("who")
	String executor;
	@SerializedName("cu_name")
	String cusname;
	@SerializedName("cu_id")
	String cuid;
	@SerializedName("stdate")
	String stdate;
	@SerializedName("sttime")
	String sttime;
	@SerializedName("endate")
	String endate;
	@SerializedName("entime")
	String entime;
	@SerializedName("crdate")
	String crdate;
	@SerializedName("link")
	String link;

	private static final String TAG = "JsonTaskShakeDataItem";

	/**
	 * Built from the end date and time, the same pair that getEndTime reads.
	 */
	public long getStartTime() {
		return parseDateAndTime(endate, entime);
	}

	public long getEndTime() {
		return parseDateAndTime(endate, entime);
	}

	public long getCreateTime() {
		Log.d(TAG, "crdate : " + crdate);
		return parseDateAndTime(crdate, null);
	}

	/**
	 * Same parsing as the schedule item: the date splits on '-' into year, month and day, and the
	 * time on ':' into hour and minute. A null or empty part gives zeros, and the month is lowered
	 * by one for Calendar.
	 */
	private long parseDateAndTime(String date, String time) {
		Calendar calendar = Calendar.getInstance();
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int min = 0;

		if (date != null && date.length() != 0) {
			final String[] dateArray = date.split("-");
			year = getInt(dateArray[0]);
			month = getInt(dateArray[1]);
			day = getInt(dateArray[2]);
		}
		if (time != null && time.length() != 0) {
			final String[] timeArray = time.split(":");
			hour = getInt(timeArray[0]);
			min = getInt(timeArray[1]);
		}
		calendar.set(year, month - 1, day, hour, min);
		return calendar.getTimeInMillis();
	}

	/**
	 * Returns 0 for null or non-numeric text, after printing the stack trace.
	 */
	public int getInt(String str) {
		int i = 0;
		try {
			i = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return i;
	}
}
