package com.base.service;

import com.base.dao.xfdb.XFNgxConfigMapper;
import com.base.entity.NgxConfig;
import com.base.entity.condition.NgxConfigCondition;
import com.base.nginx.NginxCacheLocationRefuse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class NgxCacheLocationRefuseService {

    @Autowired
    private XFNgxConfigMapper mNgxConfigMapper;

    @Autowired
    private LocalServerService mServerConfigService;

    @Autowired
    private NgxConfigService mNgxConfigService;


    /**
     * Without a stored "ngx_cache_location_refuse" row, a rule list holding just config is
     * created. Otherwise the parsed rules are updated through optNgxListUpdate.
     */
    public void updateNgxCacheLocationRefuse(NginxCacheLocationRefuse.CacheRefuseRule config) {
        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_cache_location_refuse");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);
        NginxCacheLocationRefuse ngs;
        if (CollectionUtils.isEmpty(ls)) {
            ngs = new NginxCacheLocationRefuse();
            ngs.setCache_refuse_rules(new ArrayList<NginxCacheLocationRefuse.CacheRefuseRule>());
            ngs.getCache_refuse_rules().add(config);
        } else {
            Gson gson = new Gson();
            // The stored JSON must be non-empty. fromJson returns null for empty input, and the
            // next line would then throw NullPointerException.
            ngs = gson.fromJson(ls.get(0).getNgxValue(), NginxCacheLocationRefuse.class);
            ngs.setCache_refuse_rules(mNgxConfigService.optNgxListUpdate(ngs.getCache_refuse_rules(), config));
        }
        mNgxConfigService.saveToServer(ngs);
    }

    /**
     * Requires the stored row, since ls.get(0) throws on an empty result. Saves and returns
     * optNgxListDelete's result.
     */
    public boolean deleteNgxCacheLocationRefuse(String uuid) {
        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_cache_location_refuse");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);
        Gson gson = new Gson();
        NginxCacheLocationRefuse ngs = gson.fromJson(ls.get(0).getNgxValue(), NginxCacheLocationRefuse.class);
        boolean result = mNgxConfigService.optNgxListDelete(ngs.getCache_refuse_rules(), uuid);
        mNgxConfigService.saveToServer(ngs);
        return result;
    }

    /**
     * Reorders the rule with uuid as opt directs, then saves. It has the same stored-row
     * precondition as delete.
     */
    public void orderCache(String uuid, int opt) {
        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_cache_location_refuse");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);
        Gson gson = new Gson();
        NginxCacheLocationRefuse ngs = gson.fromJson(ls.get(0).getNgxValue(), NginxCacheLocationRefuse.class);
        mNgxConfigService.optNgxListOrder(ngs.getCache_refuse_rules(), uuid, opt);
        mNgxConfigService.saveToServer(ngs);

    }
}
