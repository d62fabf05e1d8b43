/*
 * Holds request-rate limit settings and writes them as two files. saveToConfig renders
 * "limit_req.ftl" and "limit_req_zone.ftl" from the same object and prints both. It saves them
 * under /qps/ as limit_req.conf and limit_req_zone.conf, and calls notifyConfigChanged only after
 * both are saved. The enable flag starts false, and neither factory method sets it.
 */
package com.base.nginx;

import com.base.annotation.AutoRegisterToCacheMap;
import com.base.nginx.consts.EnumLimitNodelay;
import com.base.nginx.consts.EnumLimitRateUnit;
import com.base.nginx.consts.NginxTools;
import com.base.utils.test.ISaveInterface;

/**
 * Function: 限速配置
 */
@AutoRegisterToCacheMap
public class NginxQps extends ISaveInterface<NginxQps> {

    private boolean enable = false;
    /**
     * nginx 全局限速大小
     */
    private int limit_size = 10;

    /**
     * r/s(每秒多少个请求)  r/m:(每分钟多少个请求)
     */
    private int limit_rate = 1000;

    /**
     * 限速单位
     */
    private EnumLimitRateUnit limit_rate_unit = EnumLimitRateUnit.r_s;

    /**
     * 超出速率后允许缓冲的请求数
     */
    private int limit_burst = 10;

    /**
     * 缓存队列中请求的处理方式(nodelay)
     */
    private EnumLimitNodelay limit_nodelay = EnumLimitNodelay.nodelay_on;


    public int getLimit_size() {
        return limit_size;
    }

    public void setLimit_size(int limit_size) {
        this.limit_size = limit_size;
    }

    /**
     * Returns only the count; it is read together with limit_rate_unit, so 1000 with r_s means
     * 1000 requests per second.
     */
    public int getLimit_rate() {
        return limit_rate;
    }

    public void setLimit_rate(int limit_rate) {
        this.limit_rate = limit_rate;
    }


    public EnumLimitRateUnit getLimit_rate_unit() {
        return limit_rate_unit;
    }

    public void setLimit_rate_unit(EnumLimitRateUnit limit_rate_unit) {
        this.limit_rate_unit = limit_rate_unit;
    }

    public int getLimit_burst() {
        return limit_burst;
    }

    public void setLimit_burst(int limit_burst) {
        this.limit_burst = limit_burst;
    }

    public EnumLimitNodelay getLimit_nodelay() {
        return limit_nodelay;
    }

    public void setLimit_nodelay(EnumLimitNodelay limit_nodelay) {
        this.limit_nodelay = limit_nodelay;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public  void saveToConfig() {
        String reqConfig = NginxTools.getInstance()
                .generateTemplateFromJson(this, "limit_req.ftl");
        // Both texts come from the same object, so the two files are built from one set of values.
        String zoneConfig = NginxTools.getInstance()
                .generateTemplateFromJson(this, "limit_req_zone.ftl");

        System.out.println(reqConfig);
        System.out.println(zoneConfig);
        NginxTools.getInstance().saveNginxConfig("/qps/limit_req.conf", reqConfig);
        NginxTools.getInstance().saveNginxConfig("/qps/limit_req_zone.conf", zoneConfig);
        // Called once, after both saves, so the notice never covers just one of the pair.
        NginxTools.getInstance().notifyConfigChanged();

    }

    @Override
    public String createKeyValue() {
        return  "ngx_qps";
    }

    @Override
    public String readConfigName() {
        return "QPS限速";
    }

    @Override
    public NginxQps createTestObject() {
        // Only burst, rate and unit change: 10 requests per second with a burst of 1, while
        // limit_size stays 10 and nodelay stays on.
        NginxQps nginxQps = new NginxQps();
        nginxQps.limit_burst = 1;
        nginxQps.limit_rate = 10;
        nginxQps.limit_rate_unit = EnumLimitRateUnit.r_s;
        return nginxQps;
    }

    @Override
    public NginxQps createDefaultObject() {
        // Sets the same values as the field initializers, so the result matches a bare new
        // NginxQps.
        NginxQps nginxQps = new NginxQps();
        nginxQps.limit_burst = 10;
        nginxQps.limit_rate = 1000;
        nginxQps.limit_rate_unit = EnumLimitRateUnit.r_s;
        return nginxQps;
    }
}
