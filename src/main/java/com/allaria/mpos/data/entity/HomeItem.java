/*
 * Plain holder of an int image value and a text string, both public.
 */
package com.allaria.mpos.data.entity;

public class HomeItem
{
	public int img;
	public String text;
}
