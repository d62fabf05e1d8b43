/*
 * Holds per-domain connection and bandwidth limits with an enable flag, stored under the key
 * "ngx_qps_limit_conn". The defaults are 100 connections and a rate of 2048, with the feature
 * switched off. Both the test object and the default object are a bare new instance carrying these
 * values.
 */
package com.base.nginx;

import com.base.annotation.AutoRegisterToCacheMap;
import com.base.utils.test.ISaveInterface;

/**
 * Function: 连接数限制模块
 */
@AutoRegisterToCacheMap
public class NginxQpsLimitConn extends ISaveInterface<NginxQpsLimitConn> {


    /**
     * 限制域名最大连接数
     */
    private int limit_conn = 100;

    /**
     * 限制域名带宽大小
     */
    private int limit_rate = 2048;


    /**
     * Starts false; neither factory method changes it.
     */
    private boolean enable = false;

    public int getLimit_conn() {
        return limit_conn;
    }

    public void setLimit_conn(int limit_conn) {
        this.limit_conn = limit_conn;
    }

    public int getLimit_rate() {
        return limit_rate;
    }

    public void setLimit_rate(int limit_rate) {
        this.limit_rate = limit_rate;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public void saveToConfig() {


    }

    @Override
    public String createKeyValue() {
        return "ngx_qps_limit_conn";
    }

    @Override
    public String readConfigName() {
        return "QPS限流";
    }

    @Override
    public NginxQpsLimitConn createTestObject() {
        // Same as createDefaultObject: a new instance that carries only the field initializers.
        return new NginxQpsLimitConn();
    }

    @Override
    public NginxQpsLimitConn createDefaultObject() {
        return new NginxQpsLimitConn();
    }
}
