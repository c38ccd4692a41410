/*
 * Gson-mapped schedule entry from the shake response whose date and time strings become epoch
 * milliseconds through parseDateAndTime. The start and end getters each fall back to the other
 * pair when their own date is null or empty, and creation time uses the date alone.
 */
package com.pelsazo.zzb.shake;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class JsonScheduleShakeDataItem {
	@SerializedName("id")
	String sid;
	@SerializedName("title")
	String title;
	@SerializedName("type")
	String contactType;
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
	@SerializedName("con_id")
	String contact;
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
	@SerializedName("status")
	String status;
	@SerializedName("link")
	String link;

	private static final String TAG = "JsonScheduleShakeDataItem";

	/**
	 * Example: with an empty stdate and both endate and entime set, the start equals the end
	 * moment.
	 */
	public long getStartTime() {
		Log.d(TAG, "+++++sid : " + sid + " stdate : " + stdate + " sttime : " +
				sttime);
		if (stdate == null || stdate.length() == 0) {
			return parseDateAndTime(endate, entime);
		}
		return parseDateAndTime(stdate, sttime);
	}

	public long getEndTime() {
		Log.d(TAG, "-----sid : " + sid + " endate : " + endate + " entime : " +
				entime);
		if (endate == null || endate.length() == 0) {
			return parseDateAndTime(stdate, sttime);
		}
		return parseDateAndTime(endate, entime);
	}

	public long getCreateTime() {
		Log.d(TAG, "crdate : " + crdate);
		return parseDateAndTime(crdate, null);
	}

	/**
	 * Dates must split on '-' into at least year, month and day, and times on ':' into at least
	 * hour and minute; a null or empty part leaves its fields at zero. The month here counts from
	 * one and is lowered by one for Calendar. Seconds and milliseconds keep the current moment's
	 * values, since set does not change them.
	 */
	private long parseDateAndTime(String date, String time) {
		Log.d(TAG, "date : " + date + " time : " + time);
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
