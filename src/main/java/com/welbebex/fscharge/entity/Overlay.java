/*
 * A station row as received from the search, with every value kept as a string.
 * StationInfoActivity joins the values into text and shows free over total for fast and slow guns.
 */
package com.welbebex.fscharge.entity;

import java.io.Serializable;

/**
 * A charging station in the search list.
 */
public class Overlay implements Serializable {
	/**
	 * Kept fixed so that an Overlay written into an Intent extra reads back as the same class.
	 */
	private static final long serialVersionUID = 1L;
	private String csName;
	private String csAddress;
	/**
	 * Shown as it arrives, with no unit added.
	 */
	private String distance;
	private String totalPrice;
	private String fastFree;
	private String fastTotal;
	private String slowFree;
	private String slowTotal;
	private String isBusinessModel;
	private String isPrivate;
	private String isParkingModel;

	public String getCsName() {
		return csName;
	}

	public String getCsAddress() {
		return csAddress;
	}

	public String getDistance() {
		return distance;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getFastFree() {
		return fastFree;
	}

	public String getFastTotal() {
		return fastTotal;
	}

	public String getSlowFree() {
		return slowFree;
	}

	public String getSlowTotal() {
		return slowTotal;
	}

	public String getIsBusinessModel() {
		return isBusinessModel;
	}

	public String getIsPrivate() {
		return isPrivate;
	}

	public String getIsParkingModel() {
		return isParkingModel;
	}
}
