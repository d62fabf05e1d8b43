package com.base.nginx;

import com.base.annotation.AutoRegisterToCacheMap;
import com.base.nginx.consts.EnumMatchRule;
import com.base.nginx.consts.NginxTools;
import com.base.utils.test.ISaveInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 配置拒绝缓存的url子链表
 *
 *     location ~ /streamcore/v1/vod/.*$ {
 *         #拒绝缓存
 *         proxy_no_cache 1;
 *         proxy_pass http://$host$uri$is_args$args;
 *     }
 */
@AutoRegisterToCacheMap
public class NginxCacheLocationRefuse extends ISaveInterface<NginxCacheLocationRefuse> {


    /**
     * Starts empty. setCache_refuse_rules replaces the list wholesale and also accepts null.
     */
    private List<CacheRefuseRule> cache_refuse_rules = new ArrayList<>();

    public static class CacheRefuseRule implements INginxListInterface{

        private String uuid;
        private String url_regular;
        private EnumMatchRule match_rule;
        /**
         * Boxed as in CacheRule, so a null passed to the setter replaces the false default.
         */
        private Boolean allow_origin = false;

        private String cache_des;

        public Boolean getAllow_origin() {
            return allow_origin;
        }

        public void setAllow_origin(Boolean allow_origin) {
            this.allow_origin = allow_origin;
        }


        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getCache_des() {
            return cache_des;
        }

        public void setCache_des(String cache_des) {
            this.cache_des = cache_des;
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

        /**
         * Identity of the rule within the list. The test rule never sets a uuid, so this returns
         * null for it.
         */
        @Override
        public String readUniqueId() {
            return uuid;
        }
    }




    public List<CacheRefuseRule> getCache_refuse_rules() {
        return cache_refuse_rules;
    }

    public void setCache_refuse_rules(List<CacheRefuseRule> cache_refuse_rules) {
        this.cache_refuse_rules = cache_refuse_rules;
    }

    /**
     * Same order as the cache rules: render cache_location_refuse.ftl, write the file under
     * /cache, then signal the change.
     */
    @Override
    public  void saveToConfig() {
        String config = NginxTools.getInstance()
                .generateTemplateFromJson(this, "cache_location_refuse.ftl");
        System.out.println(config);
        NginxTools.getInstance().saveNginxConfig("/cache/cache_location_refuse.conf", config);
        NginxTools.getInstance().notifyConfigChanged();
    }

    @Override
    public String createKeyValue() {
        return "ngx_cache_location_refuse";
    }


    /**
     * The loop runs only for i = 0, so this yields one rule with url "test_refuse_0", matched with
     * reg_ignore_case.
     */
    @Override
    public NginxCacheLocationRefuse createTestObject() {
        NginxCacheLocationRefuse loc = new NginxCacheLocationRefuse();
        loc.cache_refuse_rules = new ArrayList<>();
        for (int i = 0; i < 1; ++i) {
            CacheRefuseRule cache = new CacheRefuseRule();
            cache.url_regular = "test_refuse_" + i;
            cache.match_rule = EnumMatchRule.reg_ignore_case;
            loc.cache_refuse_rules.add(cache);
        }
        return loc;
    }

    @Override
    public String readConfigName() {
        return "拒绝缓存";
    }

    /**
     * Empty list, not null.
     */
    @Override
    public NginxCacheLocationRefuse createDefaultObject() {
        NginxCacheLocationRefuse list = new NginxCacheLocationRefuse();
        list.cache_refuse_rules = new ArrayList<>();
        return list;
    }
}
