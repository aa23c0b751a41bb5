/*
 * Stand-in for the NewLand ME SDK's com.newland.mtype.DeviceInfo, which no registry serves: what the
 * reader tells of itself (the serial number signs the terminal in).
 */
package com.newland.mtype;

public class DeviceInfo {
    private final String sn;

    public DeviceInfo(String sn) {
        this.sn = sn;
    }

    public String getSN() {
        return sn;
    }

    public String getCSN() {
        return sn;
    }

    public String getCustomSN() {
        return sn;
    }

    public byte[] getPIDNums() {
        return "ME30".getBytes();
    }

    public String getAppVer() {
        return "1.0.0";
    }

    public String getBootVersion() {
        return "1.0.0";
    }

    public String getFirmwareVer() {
        return "1.0.0";
    }
}
