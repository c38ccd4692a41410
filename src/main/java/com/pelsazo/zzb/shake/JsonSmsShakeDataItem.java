/*
 * Gson shape of one SMS item: id, tels array, body, part and numeric time.
 */
package com.pelsazo.zzb.shake;

import com.google.gson.annotations.SerializedName;

public class JsonSmsShakeDataItem {
	@SerializedName("id")
	String syncid;
	@SerializedName("tels")
	String[] tels;
	@SerializedName("body")
	String body;
	@SerializedName("part")
	String part;
	@SerializedName("time")
	long time;
}
