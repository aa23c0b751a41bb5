/*
 * Static helpers that convert dates between string patterns and get the first and last day of the
 * current month. The shared getFormat pattern is yyyyMMddHHmmss.
 */
package com.bratelio.merchantandroidclient.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

	static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	public static SimpleDateFormat getFormat() {
		return simpleDateFormat;
	}
	
	
    /**
     * Returns "" when inpuDate does not match srcFormat.
     */
    public static String formatDateStr(String srcFormat,String destFormat,String inpuDate) {
    	SimpleDateFormat format1 = new SimpleDateFormat(srcFormat);
    	SimpleDateFormat format2 = null;
    	String date = "";
    	try {
        	Date dt = format1.parse(inpuDate);
            format2 = new SimpleDateFormat(destFormat);
            date = format2.format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return date;
    }
    
	
	 public static Date getFirstDayOfCurMonth(){
		 Calendar c = new GregorianCalendar();
		 c.set(Calendar.DAY_OF_MONTH, 1);
		 new SimpleDateFormat("yyyy-MM-dd");
		 return c.getTime();

	 }
	 /**
	  * Moves to day 1, then rolls back one day; roll wraps inside the month without changing it,
	  * so a 30-day month ends on day 30. The time of day stays at now.
	  */
	 public static Date getLastDayOfCurMonth(){
		 Calendar c = new GregorianCalendar();
		 c.set(Calendar.DAY_OF_MONTH, 1);
		 c.roll(Calendar.DAY_OF_MONTH, -1);
		 return c.getTime();
	 }
	 
	 
	 public static String toDateStr(Date date ,String format){
		 SimpleDateFormat mformat = new SimpleDateFormat(format);
		 return mformat.format(date);
	 }
	 
	 /**
	  * The input must match yyyyMMddHHmmss; otherwise the exception is printed and "" is returned.
	  */
	 public static String toDateStr(String date ,String format){
		 SimpleDateFormat sformat = new SimpleDateFormat(format);
		 try {
			return sformat.format(getFormat().parse(date));
		 } catch (Exception e) {
				e.printStackTrace();
		 }
			
		 return "";
	 }
}
