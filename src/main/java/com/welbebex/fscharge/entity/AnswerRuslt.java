package com.welbebex.fscharge.entity;

/**
 * The server's plain answer: state "0" is success, otherwise error says why.
 */
public class AnswerRuslt {
	private String state;
	private String error;
	private String orderNo;
	private String chargeStartTime;

	public String getState() {
		return state;
	}

	public String getError() {
		return error;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getChargeStartTime() {
		return chargeStartTime;
	}
}
