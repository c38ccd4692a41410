package com.pelsazo.ssx.util;

import com.pelsazo.ssx.bean.Sync_log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times and sync_log rows for the older quick capture's sync.
 */
public class Sync_logUtil {

	/**
	 * The time now as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String gettime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * A sync_log row for one finished pass.
	 */
	public static Sync_log remSync_log(long startStamp, String owner, String syncTask,
			String startTime, long endStamp, String endTime, double lastSyncStamp, String errMsg) {
		Sync_log log = new Sync_log();
		log.setOwner(owner);
		log.setSync_task(syncTask);
		log.setStart_stamp(startStamp);
		log.setStart_time(startTime);
		log.setEnd_stamp(endStamp);
		log.setEnd_time(endTime);
		log.setLast_sync_stamp(lastSyncStamp);
		log.setErr_msg(errMsg);
		return log;
	}
}
