package com.allaria.mpos.utils;

/**
 * One banner picture: its URL and its content text.
 */
public class BannerEntities {
	private String url;
	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
