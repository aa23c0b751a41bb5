/*
 * String keys and a driver class name for POS device setup. It also has two static, non-final
 * fields for the device manager and connection parameters, which start null and are shared
 * process-wide.
 */
package com.allaria.mpos.data.constant;

import com.newland.me.DeviceManager;
import com.newland.mtype.conn.DeviceConnParams;

public class POSStyle {
    //NEWLAND or other
    public static final String POS_STYLE = "POS_STYLE";
    public static final String NEWLAND = "NEWLAND";
    public static final String NEWLAND_STYLE = "com.newland.me.ME3xDriver";
    public static final String NEWLANDDEVICENAME = "DEVICENAME";
    public static final String NEWLANDDEVICEADDRESS = "DEVICEADDRESS";
    public static DeviceManager manager = null;
    public static DeviceConnParams deviceparams = null;

}
