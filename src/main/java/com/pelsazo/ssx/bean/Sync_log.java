package com.pelsazo.ssx.bean;

/**
 * One sync pass (row of sync_log): who, which task, when it started and ended, and the server
 * stamp it reached.
 */
public class Sync_log {
	private String owner;
	private String sync_task;
	private long start_stamp;
	private String start_time;
	private long end_stamp;
	private String end_time;
	private double last_sync_stamp;
	private String err_msg;

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getSync_task() {
		return sync_task;
	}

	public void setSync_task(String sync_task) {
		this.sync_task = sync_task;
	}

	public long getStart_stamp() {
		return start_stamp;
	}

	public void setStart_stamp(long start_stamp) {
		this.start_stamp = start_stamp;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public long getEnd_stamp() {
		return end_stamp;
	}

	public void setEnd_stamp(long end_stamp) {
		this.end_stamp = end_stamp;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public double getLast_sync_stamp() {
		return last_sync_stamp;
	}

	public void setLast_sync_stamp(double last_sync_stamp) {
		this.last_sync_stamp = last_sync_stamp;
	}

	public String getErr_msg() {
		return err_msg;
	}

	public void setErr_msg(String err_msg) {
		this.err_msg = err_msg;
	}
}
