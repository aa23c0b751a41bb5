/*
 * One static, mutable list of activities shared by the whole process.
 */
package com.allaria.mpos.data.entity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityList {
    public static List<Activity> activityList = new ArrayList<Activity>();
}
