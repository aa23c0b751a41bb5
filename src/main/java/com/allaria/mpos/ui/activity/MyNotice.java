/*
 * Holds one notice's time, title and uri as public strings set by the constructor.
 */
package com.allaria.mpos.ui.activity;

public class MyNotice {
	public String time = "";
	public String title = "";
	public String uri = "";
	
	public MyNotice(String time, String title, String uri) {
		super();
		this.time = time;
		this.title = title;
		this.uri = uri;
	}
}
