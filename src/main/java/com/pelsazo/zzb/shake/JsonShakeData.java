/*
 * Gson shape of the shake response: a result code, error fields and arrays of SMS, schedule and
 * task items, each array null when its key is absent.
 */
package com.pelsazo.zzb.shake;

import com.google.gson.annotations.SerializedName;

public class JsonShakeData {
	@SerializedName("ret")
	public String resultCode;
	@SerializedName("ok")
	public String ok;
	@SerializedName("err")
	public String err;
	@SerializedName("errmsg")
	public String errmsg;
	@SerializedName("sms")
	public JsonSmsShakeDataItem[] sms;
	@SerializedName("schedule")
	public JsonScheduleShakeDataItem[] schedule;
	@SerializedName("task")
	public JsonTaskShakeDataItem[] task;

}
