/*
 * Gson-serialised lists of task, SMS and schedule ids; each add method replaces its array with the
 * ';'-split pieces of one string.
 */
package com.pelsazo.zzb.shake;

import com.google.gson.annotations.SerializedName;

public class JsonShakeDataIds {
	@SerializedName("task")
	public String[] tids;
	@SerializedName("sms")
	public String[] smsids;
	@SerializedName("schedule")
	public String[] sids;

	public void addSmsId(String id) {
		// A null or empty id leaves the array unchanged, and "a;b" gives two ids.
		if (id != null && id.length() != 0) {
			smsids = convertToArray(id);
		}
	}

	public void addSids(String id) {
		if (id != null && id.length() != 0) {
			sids = convertToArray(id);
		}
	}

	public void addTids(String id) {
		if (id != null && id.length() != 0) {
			tids = convertToArray(id);
		}
	}

	public String[] convertToArray(String id) {
		return id.split(";");
	}
}
