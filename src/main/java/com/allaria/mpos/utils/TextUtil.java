/*
 * Utility helpers for numbers shown as text: getUnit maps a magnitude to a zero-padded unit
 * suffix, toStandardMoneyFormat renders amounts with two decimals, and addComma inserts thousands
 * separators into a digit string. applyImpactTypeface loads a font from the app assets and applies
 * it to a TextView.
 */
package com.allaria.mpos.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.text.DecimalFormat;

public class TextUtil {
	
	/**
	 * 获取该浮点数的位单位，比如，3213.120 ，它的整数位数为4，位单位则为(常用作“万”、“亿”的前置单位)：千(即“1000”)<br>
	 * 注：1-9 相当于个位，10-99 相当于十位，100-999 相当于百位，1000-9999 相当于千位，10000-99999 相当于 1 W('W'代表"万")；
	 * @param num
	 * @return
	 */
	public static String getUnit( double num ){
		String ret = null;
		// Anything below 10, including zero and negatives, gets an empty suffix; for example,
		// 3213.12 falls into the below-10000 branch and yields "000".
		if( num < 10 ){ ret = ""; return ret; }
		else if( num < 100 ){ ret = "0"; return ret; }
		else if( num < 1000 ){ ret = "00"; return ret; }
		else if( num < 10000 ){ ret = "000"; return ret; }
		else if( num < 100000 ){ ret = " W"; return ret; }
		else if( num < 1000000 ){ ret = "0 W"; return ret; }
		else if( num < 10000000 ){ ret = "00 W"; return ret; }
		else { ret = "000 W"; return ret; }
	}
	
	public static String toStandardMoneyFormat( double d ){
		// Exact zero, including -0.0, returns "0" instead of "0.00".
		if( d == 0 )
			return "0";
		DecimalFormat format = new DecimalFormat( "#0.00" );
		return format.format(d);
	}
	public static void applyImpactTypeface( Context context , TextView textView ){
		Typeface fontFace = Typeface.createFromAsset(context.getAssets(), "fonts/IMPACT.TTF");
		textView.setTypeface(fontFace);
	}
	/**
	 * 为数字添加千分位<br>
	 * 注：未做进一步处理，如果要添加小数点后面的分位，需要处理一下
	 * @param text
	 * @return
	 */
	private static String addComma(String text){
		// Grouping works on the reversed text so that groups of three are counted from the last
		// digit; "1234567" becomes "765,432,1" and reverses to "1,234,567".
		String reverse = new StringBuilder( text ).reverse().toString();
		String finalString = "";
		for (int i = 0 ; i < reverse.length() ; i++ ) {
			if (i*3+3 > reverse.length()) {
				finalString += reverse.substring (i*3, reverse.length());
				break;
			}
			finalString += reverse.substring (i*3, i*3+3) + ",";
		}
		// When the length is a multiple of three, the loop leaves a trailing comma; "123456"
		// builds "654,321," before this strip.
		if (finalString.endsWith ( "," )) {
			finalString = finalString.substring (0, finalString.length()-1);
		}
		return new StringBuilder( finalString ).reverse().toString();
	}
}
