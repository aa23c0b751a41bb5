/*
 * Keeps one process-wide instance holding a list of string maps; getInstant() creates it under a
 * lock on first call, and the no-argument setPictureGet() returns the stored list.
 */
package com.allaria.mpos.base;

import java.util.ArrayList;
import java.util.Map;

public class Global {
		
	ArrayList<Map<String,String>> pictureGet;
	static Global global;
	static Object object = new Object();

	public static Global getInstant(){
		synchronized (object) {
			if (global==null) {
				global = new Global();
			}		
			return global;
		}
	}
	
	public void setPictureGet(ArrayList<Map<String,String>> pictureGet) {
		this.pictureGet = pictureGet;
	}
	
	public ArrayList<Map<String, String>> setPictureGet() {
		return pictureGet;
	}
}
