/*
 * A plain holder for the update description, with a getter and a setter for each of its five
 * string fields, so a parser can fill it one field at a time.
 */
package com.welbebex.fscharge.entity;

/**
 * The server's update.xml: the newest version and where to download it.
 */
public class UpdataInfo {
	private String version;
	/**
	 * Kept as a string, so a numeric comparison needs a parse first.
	 */
	private String versioncode;
	private String upgrade_state;
	private String url;
	private String description;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}

	public String getUpgrade_state() {
		return upgrade_state;
	}

	public void setUpgrade_state(String upgrade_state) {
		this.upgrade_state = upgrade_state;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
