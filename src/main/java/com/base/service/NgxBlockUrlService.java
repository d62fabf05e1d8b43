/*
 * Edits the URL black and white lists, held as one JSON value under the ngx_block_url key. Each
 * method loads that row, parses it with Gson into NginxBlockUrlList, and changes the list chosen
 * by type through an NgxConfigService helper. Type 0 means the black list and any other value
 * means the white list. It then saves the full object with saveToServer. Only update handles the
 * case where no row exists yet.
 */
package com.base.service;

import com.base.dao.xfdb.XFNgxConfigMapper;
import com.base.entity.NginxBlockBean;
import com.base.entity.NgxConfig;
import com.base.entity.condition.NgxConfigCondition;
import com.base.nginx.NginxBlockUrlList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class NgxBlockUrlService {

    @Autowired
    private XFNgxConfigMapper mNgxConfigMapper;

    @Autowired
    private LocalServerService mServerConfigService;

    @Autowired
    private NgxConfigService mNgxConfigService;


    public void update(int type, NginxBlockBean config) {


        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_block_url");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);
        NginxBlockUrlList ngs;
        // For a missing row, both lists start empty so the saved object always carries both, and
        // config goes into the chosen one.
        if (CollectionUtils.isEmpty(ls)) {
            ngs = new NginxBlockUrlList();
            ngs.setBlacks(new ArrayList<>());
            ngs.setWhites(new ArrayList<>());
            if (type == 0) {
                ngs.getBlacks().add(config);
            } else {
                ngs.getWhites().add(config);
            }
        } else {
            Gson gson = new Gson();
            ngs = gson.fromJson(ls.get(0).getNgxValue(), NginxBlockUrlList.class);
            // Empty stored text makes Gson return null, which is replaced by a new object.
            if (ngs == null) {
                ngs = new NginxBlockUrlList();
            }
            if (type == 0) {
                // The merged list from optNgxListUpdate replaces the stored list.
                ngs.setBlacks(mNgxConfigService.optNgxListUpdate(ngs.getBlacks(), config));
            } else {
                ngs.setWhites(mNgxConfigService.optNgxListUpdate(ngs.getWhites(), config));
            }
        }
        mNgxConfigService.saveToServer(ngs);
    }

    /**
     * ls.get(0) throws when no row exists, so an entry must have been saved by update first. The
     * save runs whatever the delete result is.
     */
    public boolean delete(int type, String uuid) {
        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_block_url");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);
        Gson gson = new Gson();
        NginxBlockUrlList ngs = gson.fromJson(ls.get(0).getNgxValue(), NginxBlockUrlList.class);
        boolean result;
        if (type == 0) {
            result = mNgxConfigService.optNgxListDelete(ngs.getBlacks(), uuid);
        } else {
            result = mNgxConfigService.optNgxListDelete(ngs.getWhites(), uuid);
        }
        mNgxConfigService.saveToServer(ngs);

        return result;
    }

    public void order(int type, String uuid, int opt) {
        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_block_url");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);
        Gson gson = new Gson();
        // As with delete, a stored row is required; the chosen list is reordered by
        // optNgxListOrder and the whole object is saved.
        NginxBlockUrlList ngs = gson.fromJson(ls.get(0).getNgxValue(), NginxBlockUrlList.class);
        if (type == 0) {
            mNgxConfigService.optNgxListOrder(ngs.getBlacks(), uuid, opt);
        } else {
            mNgxConfigService.optNgxListOrder(ngs.getWhites(), uuid, opt);
        }
        mNgxConfigService.saveToServer(ngs);
    }
}
