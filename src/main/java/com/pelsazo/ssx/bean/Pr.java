package com.pelsazo.ssx.bean;

/**
 * One colleague (row of the pr table) from the sync file: department part, name, phone and
 * whether the owner reports to them.
 */
public class Pr {
	private String owner;
	private String part;
	private String name;
	private String phone;
	private int issuperior;

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getIssuperior() {
		return issuperior;
	}

	public void setIssuperior(int issuperior) {
		this.issuperior = issuperior;
	}
}
