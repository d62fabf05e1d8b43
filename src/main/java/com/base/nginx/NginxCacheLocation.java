/*
 * Holds a list of URL cache rules and writes the whole list into one cache-location config file.
 * Each CacheRule carries a URL pattern, a match rule, a cache lifetime kept as a number plus a
 * time unit, and switches for cross-origin and Range requests. readUniqueId exposes each rule's
 * uuid. saveToConfig passes the whole object and "cache_location.ftl" to NginxTools, prints the
 * returned text, saves it as /cache/cache_location.conf, and only then calls notifyConfigChanged.
 * createDefaultObject supplies an empty rule list, and createTestObject supplies a single sample
 * rule.
 */
package com.base.nginx;

import com.base.annotation.AutoRegisterToCacheMap;
import com.base.nginx.consts.EnumMatchRule;
import com.base.nginx.consts.EnumTimeUnit;
import com.base.nginx.consts.NginxTools;
import com.base.utils.test.ISaveInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: Nginx缓存配置--缓存规则
 * location ~ /streamcore/v1/videos/.*$ {
 *     proxy_cache v3_cache;
 *     proxy_cache_key $proxy_host$1;
 *     proxy_set_header accept-encoding gzip;
 *     proxy_pass http://$host$uri$is_args$args;
 *     proxy_cache_valid  200 302  2h;
 *     proxy_cache_valid  404 1m;
 * }
 */
@AutoRegisterToCacheMap
public class NginxCacheLocation extends ISaveInterface<NginxCacheLocation> {


    /**
     * Starts as an empty list, so a bare new instance has no rules rather than null;
     * setCache_rules replaces the reference with whatever list it is given.
     */
    private List<CacheRule> cache_rules = new ArrayList<>();

    /**
     * One rule entry; readUniqueId returns its uuid, so entries in the list are told apart by that
     * field.
     */
    public static class CacheRule implements INginxListInterface{

        private String uuid;
        private String url_regular;
        private EnumMatchRule match_rule;


        /**
         * 是否开启跨域
         */
        private Boolean allow_origin = false;


        /**
         * 对源站回源是否开启Range请求特性
         */
        private boolean slice_range = true;

        /**
         * 缓存的有效时长
         */
        private Integer proxy_cache_valid_time;

        /**
         * Read together with proxy_cache_valid_time: the number and its unit are stored apart, for
         * example 3000 with EnumTimeUnit.h in the test object, rather than as one combined string.
         */
        private EnumTimeUnit proxy_cache_valid_unit;


        private String cache_des;



        /**
         * Boxed Boolean, so unlike the primitive slice_range this can hold null if a caller sets
         * it that way.
         */
        public Boolean getAllow_origin() {
            return allow_origin;
        }

        public void setAllow_origin(Boolean allow_origin) {
            this.allow_origin = allow_origin;
        }

        public String getCache_des() {
            return cache_des;
        }

        public void setCache_des(String cache_des) {
            this.cache_des = cache_des;
        }


        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getUrl_regular() {
            return url_regular;
        }

        public void setUrl_regular(String url_regular) {
            this.url_regular = url_regular;
        }


        public EnumMatchRule getMatch_rule() {
            return match_rule;
        }

        public void setMatch_rule(EnumMatchRule match_rule) {
            this.match_rule = match_rule;
        }

        public Integer getProxy_cache_valid_time() {
            return proxy_cache_valid_time;
        }

        public void setProxy_cache_valid_time(Integer proxy_cache_valid_time) {
            this.proxy_cache_valid_time = proxy_cache_valid_time;
        }

        public EnumTimeUnit getProxy_cache_valid_unit() {
            return proxy_cache_valid_unit;
        }

        public void setProxy_cache_valid_unit(EnumTimeUnit proxy_cache_valid_unit) {
            this.proxy_cache_valid_unit = proxy_cache_valid_unit;
        }

        public boolean isSlice_range() {
            return slice_range;
        }

        public void setSlice_range(boolean slice_range) {
            this.slice_range = slice_range;
        }

        /**
         * Returns uuid as stored; rules built without setUuid, such as the one in
         * createTestObject, report null here.
         */
        @Override
        public String readUniqueId() {
            return uuid;
        }
    }

    public List<CacheRule> getCache_rules() {
        return cache_rules;
    }

    public void setCache_rules(List<CacheRule> cache_rules) {
        this.cache_rules = cache_rules;
    }

    @Override
    public  void saveToConfig() {
        // Passes the whole object, with its full rule list, along with the template name, so one
        // call produces the text for every rule at once.
        String config = NginxTools.getInstance()
                .generateTemplateFromJson(this, "cache_location.ftl");
        System.out.println(config);
        // The save comes before notifyConfigChanged, so the change notice follows the write.
        NginxTools.getInstance().saveNginxConfig("/cache/cache_location.conf", config);
        NginxTools.getInstance().notifyConfigChanged();
    }

    @Override
    public String createKeyValue() {
        return "ngx_cache_location";
    }



    @Override
    public NginxCacheLocation createTestObject() {
        // The loop runs once (i = 0) and adds one rule: "/upload" with normal matching, slicing
        // off, cross-origin off, and a lifetime of 3000 in hours units; uuid and cache_des stay
        // unset.
        NginxCacheLocation loc = new NginxCacheLocation();
        loc.cache_rules = new ArrayList<>();
        for (int i = 0; i < 1; ++i) {
            CacheRule cache = new CacheRule();
            cache.url_regular = "/upload";
            cache.match_rule = EnumMatchRule.normal;
            cache.slice_range = false;
            cache.proxy_cache_valid_time = 3000;
            cache.allow_origin = false;
            cache.proxy_cache_valid_unit = EnumTimeUnit.h;
            loc.cache_rules.add(cache);
        }
        return loc;
    }

    @Override
    public String readConfigName() {
        return "页面缓存";
    }

    @Override
    public NginxCacheLocation createDefaultObject() {
        // Reassigns the list the field initializer already created, so the default object ends up
        // with no rules.
        NginxCacheLocation list = new NginxCacheLocation();
        list.cache_rules = new ArrayList<>();
        return list;
    }
}
