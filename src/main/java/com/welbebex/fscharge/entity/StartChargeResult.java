package com.welbebex.fscharge.entity;

/**
 * The pile's answer to a start or stop order: status 0 done, 1 failed (errorCode), 2 still waiting.
 */
public class StartChargeResult {
	private int status;
	private String msg;
	private String errorCode;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
