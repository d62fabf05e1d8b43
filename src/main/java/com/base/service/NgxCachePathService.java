/*
 * Keeps the stored "ngx_cache_path_list" record, a JSON list of proxy cache paths, with the same
 * read, decode, modify and save steps used for cache rules. A batch of paths is added only if none
 * of them repeats a stored path, a single path is updated or added by its unique id, and paths can
 * be deleted or moved one step up or down. Every change ends in saveToServer of NgxConfigService,
 * which writes the database row and then the nginx config. Each method first calls getServer and
 * drops its result.
 */
package com.base.service;

import com.base.dao.xfdb.XFNgxConfigMapper;
import com.base.entity.NgxConfig;
import com.base.entity.condition.NgxConfigCondition;
import com.base.nginx.NginxCachePathList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 缓存目录
 */
@Service
public class NgxCachePathService {

    @Autowired
    private XFNgxConfigMapper mNgxConfigMapper;

    @Autowired
    private LocalServerService mServerConfigService;

    @Autowired
    private NgxConfigService mNgxConfigService;

    /**
     * 批量添加缓存目录
     */
    public void addBatchNgxCachePath(List<NginxCachePathList.ProxyCachePath> config) throws RuntimeException {
        // The returned server is not used here; saveToServer fetches it again and stores nothing
        // when it is null.
        mServerConfigService.getServer();

        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_cache_path_list");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);

        NginxCachePathList ngs;
        if (CollectionUtils.isEmpty(ls)) { // 数据库中没有数据
            ngs = new NginxCachePathList();
            ngs.setProxy_cache_path(new ArrayList<>());
        } else {
            ngs = new Gson().fromJson(ls.get(0).getNgxValue(), NginxCachePathList.class);
            // Gson gives null when the stored value is empty, so an empty object takes its place.
            if (ngs == null) {
                ngs = new NginxCachePathList();
            }
        }

        // Each stored path is compared with each new one, so a single clash throws before anything
        // is added or saved and the whole batch is rejected; pathEquals compares cleaned paths, so
        // "/data/./cache" and "/data/cache" count as the same.
        ngs.getProxy_cache_path().forEach(proxyCachePath -> {
            config.forEach(newCachePath -> {
                if (StringUtils.pathEquals(proxyCachePath.getPath(), newCachePath.getPath())) {
                    throw new RuntimeException("检测到重复路径！");
                }
            });
        });
        // New paths go to the end of the list in the order given.
        ngs.getProxy_cache_path().addAll(config);

        mNgxConfigService.saveToServer(ngs);

    }

    /**
     * 更新或者新增记录
     */
    public void updateNgxCachePath(NginxCachePathList.ProxyCachePath config) {
        mServerConfigService.getServer();

        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_cache_path_list");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);

        NginxCachePathList ngs;
        if (CollectionUtils.isEmpty(ls)) { // 数据库中没有数据
            ngs = new NginxCachePathList();
            ngs.setProxy_cache_path(new ArrayList<>());
            // With no stored row, the list starts with just this path.
            ngs.getProxy_cache_path().add(config);
        } else {
            ngs = new Gson().fromJson(ls.get(0).getNgxValue(), NginxCachePathList.class);
            if (ngs == null) {
                ngs = new NginxCachePathList();
            }

            // A path with the same unique id as a stored one replaces it in place, otherwise it is
            // appended.
            ngs.setProxy_cache_path(mNgxConfigService.optNgxListUpdate(ngs.getProxy_cache_path(), config));
        }

        mNgxConfigService.saveToServer(ngs);

    }

    /**
     * 删除一条缓存目录
     */
    public boolean deleteNgxCachePath(String uuid) {
        mServerConfigService.getServer();
        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_cache_path_list");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);
        NginxCachePathList ngs = new Gson().fromJson(ls.get(0).getNgxValue(), NginxCachePathList.class);

        // Only the first path with this id is removed; the list is saved whether or not one was
        // found.
        boolean result = mNgxConfigService.optNgxListDelete(ngs.getProxy_cache_path(), uuid);

        mNgxConfigService.saveToServer(ngs);
        return result;
    }

    /**
     * 重新排序缓存目录
     */
    public void orderCache(String uuid, int opt) {
        mServerConfigService.getServer();

        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_cache_path_list");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);
        NginxCachePathList ngs = new Gson().fromJson(ls.get(0).getNgxValue(), NginxCachePathList.class);

        // opt 0 moves the path one place earlier, any other value one place later; at either end
        // nothing moves.
        mNgxConfigService.optNgxListOrder(ngs.getProxy_cache_path(), uuid, opt);

        mNgxConfigService.saveToServer(ngs);
    }
}
