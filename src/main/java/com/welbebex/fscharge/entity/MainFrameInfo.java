package com.welbebex.fscharge.entity;

import java.util.List;

/**
 * The home data: banner image URLs, the adboard text and the news titles.
 */
public class MainFrameInfo {
	private List<String> bannersList;
	private String adboard;
	private List<String> newsList;

	public List<String> getBannersList() {
		return bannersList;
	}

	public String getAdboard() {
		return adboard;
	}

	public List<String> getNewsList() {
		return newsList;
	}
}
