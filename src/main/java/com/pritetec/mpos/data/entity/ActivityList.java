/*
 * A static list of activities shared across the app; the crash handler clears it.
 */
package com.pritetec.mpos.data.entity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityList {
	public static List<Activity> activityList = new ArrayList<Activity>();
}
