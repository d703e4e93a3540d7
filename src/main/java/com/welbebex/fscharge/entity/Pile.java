/*
 * One gun of a pile as the server returns it. QRCodeActivity opens the pile screen only when state
 * is "0" and otherwise shows error; ChargingRulesAction shows stationName with price per kWh.
 */
package com.welbebex.fscharge.entity;

import java.io.Serializable;

/**
 * One charging gun of a pile, with its station; chargeState "0" is a free station.
 */
public class Pile implements Serializable {
	/**
	 * Kept fixed so that a Pile put into a Bundle as Serializable reads back across screens.
	 */
	private static final long serialVersionUID = 1L;
	private String state;
	private String error;
	private String pileCode;
	private String gunCode;
	private String stationName;
	private String pileType;
	private String chargeState;
	private String maxPower;
	private String outCurrent;
	private String price;

	public String getState() {
		return state;
	}

	public String getError() {
		return error;
	}

	public String getPileCode() {
		return pileCode;
	}

	public String getGunCode() {
		return gunCode;
	}

	public String getStationName() {
		return stationName;
	}

	public String getPileType() {
		return pileType;
	}

	public String getChargeState() {
		return chargeState;
	}

	public String getMaxPower() {
		return maxPower;
	}

	public String getOutCurrent() {
		return outCurrent;
	}

	public String getPrice() {
		return price;
	}
}
