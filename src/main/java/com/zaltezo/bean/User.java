/*
 * The logged-in account and display name, set once by the constructor and read only through
 * getters.
 */
package com.zaltezo.bean;

/**
 * 登录用户信息
 */
@SuppressWarnings("serial")
public class User extends Entity {
	private String account;
	private String name;

	public User(String account, String name) {
		this.account = account;
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public String getName() {
		return name;
	}
}
