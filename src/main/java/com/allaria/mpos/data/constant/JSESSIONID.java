/*
 * Three distinct session-id key names; only JBOSS_JSESSIONID is the bare name JSESSIONID.
 */
package com.allaria.mpos.data.constant;

public class JSESSIONID {
    //多个JSESSIONID
    public static final String MCA_JSESSIONID = "MCA_JSESSIONID";
    public static final String JBOSS_JSESSIONID = "JSESSIONID";
    public static final String F5_JSESSIONID = "F5_JSESSIONID";
}
