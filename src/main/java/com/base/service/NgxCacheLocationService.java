/*
 * Keeps the one stored "ngx_cache_location" record, a JSON list of cache rules, in step with
 * edits. Each method reads that record, decodes it with Gson into NginxCacheLocation, changes its
 * rule list through the shared list helpers of NgxConfigService, and passes the whole object to
 * saveToServer, which stores it and writes the nginx config. Only the update method copes with
 * there being no record yet; delete and reorder read the first row directly.
 */
package com.base.service;

import com.base.dao.xfdb.XFNgxConfigMapper;
import com.base.entity.NgxConfig;
import com.base.entity.condition.NgxConfigCondition;
import com.base.nginx.NginxCacheLocation;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 缓存目录类
 */
@Service
public class NgxCacheLocationService {

    @Autowired
    private XFNgxConfigMapper mNgxConfigMapper;

    @Autowired
    private LocalServerService mServerConfigService;

    @Autowired
    private NgxConfigService mNgxConfigService;

    /**
     * 更新或者新增记录
     */
    public void updateNgxCacheLocation(NginxCacheLocation.CacheRule config) {
        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_cache_location");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);

        NginxCacheLocation ngs;
        // With no stored row, a new object is made holding just this rule.
        if (CollectionUtils.isEmpty(ls)) {
            ngs = new NginxCacheLocation();
            ngs.setCache_rules(new ArrayList<>());
            ngs.getCache_rules().add(config);
        } else {
            ngs = new Gson().fromJson(ls.get(0).getNgxValue(), NginxCacheLocation.class);
            // A rule whose unique id matches an existing one replaces it at the same position,
            // otherwise it is appended, so the rule order is kept.
            ngs.setCache_rules(mNgxConfigService.optNgxListUpdate(ngs.getCache_rules(), config));
        }
        mNgxConfigService.saveToServer(ngs);
    }

    /**
     * 删除一条缓存目录
     */
    public boolean deleteNgxCacheLocation(String uuid) {
        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_cache_location");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);
        NginxCacheLocation ngs = new Gson().fromJson(ls.get(0).getNgxValue(), NginxCacheLocation.class);

        // The list inside ngs is changed in place, so saving ngs stores the shortened list; the
        // record is saved even when no rule matched and false is returned.
        boolean result = mNgxConfigService.optNgxListDelete(ngs.getCache_rules(), uuid);

        mNgxConfigService.saveToServer(ngs);
        return result;
    }

    /**
     * 重新排序缓存规则
     */
    public void orderCache(String uuid, int opt) {
        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_cache_location");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);
        NginxCacheLocation ngs = new Gson().fromJson(ls.get(0).getNgxValue(), NginxCacheLocation.class);

        // opt 0 swaps the rule with the one before it, any other value with the one after it; a
        // move past either end leaves the order unchanged, but the record is still saved.
        mNgxConfigService.optNgxListOrder(ngs.getCache_rules(), uuid, opt);

        mNgxConfigService.saveToServer(ngs);
    }
}
