/*
 * Build-wide constants: a debug switch, database file name and path, API version and host, list
 * page size, and two time spans.
 */
package com.allaria.mpos.data.constant;

public class AppConfig {

    public static final boolean DEBUG = true;

    /**
     * 登录缓存间隔
     */
    public static final long LOGIN_CACHE_DURATION = 300 * 1000;

    /**
     * 数据库配置
     */
    public static final String DB_NAME = "mposapp.db";
    public static final String DB_PATH = "mposapp/db";

    /**
     * API
     */
    public static final String API_VERSION = "1.0";

    public static final String API_HOST = "http://10.116.78.99:8180/mca/OAPPMCA1/APP4080010.dom";

    public static final int API_LIST_DEFAULT_PAGESIZE = 20;

    /**
     * 自动刷新
     */
    public static final long AUTO_REFRESH = 1 * 60 * 60 * 1000; // 1 hours
}
