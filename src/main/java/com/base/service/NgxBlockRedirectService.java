/*
 * Edits the single redirect black list stored as JSON under the ngx_block_redirect key, then saves
 * through NgxConfigService.saveToServer. Each call reads the row, parses it with Gson into
 * NginxBlockRedirectList, and changes the list with an NgxConfigService helper. Unlike the other
 * block services, it takes no type argument because there is no white list.
 */
package com.base.service;

import com.base.dao.xfdb.XFNgxConfigMapper;
import com.base.entity.NginxBlockBean;
import com.base.entity.NgxConfig;
import com.base.entity.condition.NgxConfigCondition;
import com.base.nginx.NginxBlockRedirectList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class NgxBlockRedirectService {

    @Autowired
    private XFNgxConfigMapper mNgxConfigMapper;
    @Autowired
    private LocalServerService mServerConfigService;
    @Autowired
    private NgxConfigService mNgxConfigService;

    public void update(NginxBlockBean config) {

        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_block_redirect");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);
        NginxBlockRedirectList ngs;
        // With no stored row, a new list is created holding only this entry.
        if (CollectionUtils.isEmpty(ls)) {
            ngs = new NginxBlockRedirectList();
            ngs.setBlacks(new ArrayList<>());
            ngs.getBlacks().add(config);
        } else {
            Gson gson = new Gson();
            ngs = gson.fromJson(ls.get(0).getNgxValue(), NginxBlockRedirectList.class);
            // Empty stored text parses to null with Gson, so a fresh object is used before
            // merging.
            if (ngs == null) {
                ngs = new NginxBlockRedirectList();
            }
            ngs.setBlacks(mNgxConfigService.optNgxListUpdate(ngs.getBlacks(), config));
        }
        mNgxConfigService.saveToServer(ngs);
    }

    /**
     * Fails on ls.get(0) when no row exists. Saves regardless of whether the uuid was found, and
     * returns the helper's result.
     */
    public boolean delete(String uuid) {
        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_block_redirect");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);
        Gson gson = new Gson();
        NginxBlockRedirectList ngs = gson.fromJson(ls.get(0).getNgxValue(), NginxBlockRedirectList.class);
        boolean result = mNgxConfigService.optNgxListDelete(ngs.getBlacks(), uuid);
        mNgxConfigService.saveToServer(ngs);

        return result;
    }

    public void order(String uuid, int opt) {
        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_block_redirect");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);
        Gson gson = new Gson();
        // Also requires a stored row; the list is reordered in place and then saved whole.
        NginxBlockRedirectList ngs = gson.fromJson(ls.get(0).getNgxValue(), NginxBlockRedirectList.class);
        mNgxConfigService.optNgxListOrder(ngs.getBlacks(), uuid, opt);
        mNgxConfigService.saveToServer(ngs);
    }
}
