/*
 * String keys and result codes for reading service responses; the fields are mutable statics, so
 * an assignment anywhere changes them for every caller.
 */
package com.allaria.mpos.data.mca;

public class HttpCode {
    public static String RETURNCODE = "RETURNCODE";
    public static String RETURNCON = "RETURNCON";
    public static String MCA10005 = "MCA16816";//token is timeerror
    public static String MCA00000 = "MCA00000";//请求成功
    public static String MCA00008 = "MCA00008";//无匹配的程序服务
    public static String MCA20184 = "MCA20184";//检查更新
}
