/*
 * Login answer: on state "0" LoginActivity keeps token and consume, the balance; otherwise it
 * shows error.
 */
package com.welbebex.fscharge.entity;

public class Account {
	private String state;
	private String error;
	private String token;
	private String consume;

	public String getState() {
		return state;
	}

	public String getError() {
		return error;
	}

	public String getToken() {
		return token;
	}

	public String getConsume() {
		return consume;
	}
}
