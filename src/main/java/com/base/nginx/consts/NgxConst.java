/*
 * Holds fixed name keys plus process-wide mutable paths: config and binary paths start empty until
 * their setters run, the project base path starts from the player.root system property, and each
 * path getter calls DebugHelper.update() before returning the stored value.
 */
package com.base.nginx.consts;

import com.base.utils.DebugHelper;

// Nginx 名字常量
public class NgxConst {
    public static final String NGX_BLOCK_AGENT = "ngx_block_agent";
    public static final String NGX_BLOCK_REFERER = "ngx_block_referer";
    public static final String NGX_BLOCK_URL = "ngx_block_url";
    public static final String NGX_BLOCK_REGION  = "ngx_block_region";
    public static final String NGX_BLOCK_REDIRECT = "ngx_block_redirect";
    public static final String NGX_CACHE_LOCATION = "ngx_cache_location";
    public static final String NGX_CACHE_LOCATION_REFUSE = "ngx_cache_location_refuse";
    public static final String NGX_CACHE_PATH_LIST = "ngx_cache_path_list";
    public static final String NGX_MAIN = "ngx_main";
    public static final String NGX_MAP = "ngx_map";
    public static final String NGX_SERVER = "ngx_server";
    public static final String NGX_SSL = "ngx_ssl";
    public static final String NGX_QPS = "ngx_qps";
    public static final String NGX_QPS_LIMIT_CONN = "ngx_qps_limit_conn";

    public static String getNginxCacheLevels() {
        return "1:2";
    }

    private static String sNginxConfigPath = "";
    private static String sNginxBinPath = "";
    public static String getNginxConfigPath()
    {
        DebugHelper.update();
        return sNginxConfigPath;
    }

    /**
     * System.getProperty returns null when player.root is unset, so getProjectBasePath returns
     * null until setProjectBasePath is called.
     */
    private static String sProjectBasePath = System.getProperty("player.root");
    public static String getProjectBasePath()
    {
        DebugHelper.update();
        return sProjectBasePath;
    }

    public static String getNginxBinPath()
    {
        DebugHelper.update();
        return sNginxBinPath;
    }

    /**
     * Hard-coded to true; there is no setter to turn it off.
     */
    public static boolean encodePathEnable(){
        return true;
    }

    /**
     * Substring check, so any os.name containing Mac OS counts, regardless of version suffix.
     */
    public static boolean isMacOs(){
        return System.getProperty("os.name").contains("Mac OS");
    }

    public static void setNginxBinPath(String sNginxBinPath) {
        NgxConst.sNginxBinPath = sNginxBinPath;
    }

    /**
     * Parameter is named as a base path but replaces the config path that getNginxConfigPath
     * returns.
     */
    public static void setNginxConfigPath(String nginxBasePath) {
        sNginxConfigPath = nginxBasePath;
    }

    public static void setProjectBasePath(String sProjectBasePath) {
        NgxConst.sProjectBasePath = sProjectBasePath;
    }
}
