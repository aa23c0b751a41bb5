/*
 * Plain holder pairing a bitmap with a title and URL string; all three fields are public and
 * writable.
 */
package com.allaria.mpos.data.entity;

import android.graphics.Bitmap;

public class Element
{
	public Bitmap bitmap;
	public String title;
	public String urlbit;
	public Element(String url,Bitmap bitmap,String title){
		this.bitmap = bitmap;
		this.urlbit = url;
		this.title = title;
	}
}
