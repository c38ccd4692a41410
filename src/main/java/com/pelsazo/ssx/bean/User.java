package com.pelsazo.ssx.bean;

/**
 * One saved sign-in (row of user_info): user name, company code, password, part and the
 * Wi-Fi-only upload setting.
 */
public class User {
	private String username;
	private String cominput;
	private String password;
	private String wifi_up;
	private String part;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCominput() {
		return cominput;
	}

	public void setCominput(String cominput) {
		this.cominput = cominput;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getWifi_up() {
		return wifi_up;
	}

	public void setWifi_up(String wifi_up) {
		this.wifi_up = wifi_up;
	}

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}
}
