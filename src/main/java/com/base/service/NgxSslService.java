/*
 * Maintains the SSL certificate list kept as JSON under the ngx_ssl config key. Each method reads
 * the first ngx_ssl row and parses it into NginxSSL with Gson. It then edits ssl_list through
 * NgxConfigService (merge, delete or reorder by uuid) and saves the whole object back with
 * saveToServer.
 */
package com.base.service;

import com.base.dao.xfdb.XFNgxConfigMapper;
import com.base.entity.NgxConfig;
import com.base.entity.condition.NgxConfigCondition;
import com.base.nginx.NginxSSL;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class NgxSslService {

    @Autowired
    private XFNgxConfigMapper mNgxConfigMapper;
    @Autowired
    private LocalServerService mServerConfigService;
    @Autowired
    private NgxConfigService mNgxConfigService;

    /**
     * With no stored row, a new NginxSSL holding only config is saved. Otherwise config is merged
     * into the existing list by optNgxListUpdate, and a row that parses to null starts from an
     * empty NginxSSL.
     */
    public void update(NginxSSL.SslBean config) {
        NgxConfigCondition condition = new NgxConfigCondition();
        condition.setNgxKey("ngx_ssl");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(condition);
        NginxSSL ngs;
        if (CollectionUtils.isEmpty(ls)) {
            ngs = new NginxSSL();
            ngs.setSsl_list(new ArrayList<>());
            ngs.getSsl_list().add(config);
        } else {
            ngs = new Gson().fromJson(ls.get(0).getNgxValue(), NginxSSL.class);
            if(ngs==null){
                ngs = new NginxSSL();
            }
            ngs.setSsl_list(mNgxConfigService.optNgxListUpdate(ngs.getSsl_list(), config));
        }
        mNgxConfigService.saveToServer(ngs);
    }

    /**
     * Expects a stored ngx_ssl row: with none, ls.get(0) throws IndexOutOfBoundsException. The
     * object is saved whatever the delete result, and that result is returned to the caller.
     */
    public boolean delete(String uuid) {
        NgxConfigCondition condition = new NgxConfigCondition();
        condition.setNgxKey("ngx_ssl");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(condition);
        NginxSSL ngs = new Gson().fromJson(ls.get(0).getNgxValue(), NginxSSL.class);
        boolean result = mNgxConfigService.optNgxListDelete(ngs.getSsl_list(), uuid);
        mNgxConfigService.saveToServer(ngs);
        return result;
    }

    /**
     * opt is passed unchanged to optNgxListOrder, which decides how the uuid entry moves. It needs
     * a stored row, as delete does.
     */
    public void order(String uuid, int opt) {
        NgxConfigCondition condition = new NgxConfigCondition();
        condition.setNgxKey("ngx_ssl");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(condition);
        NginxSSL ngs = new Gson().fromJson(ls.get(0).getNgxValue(), NginxSSL.class);
        mNgxConfigService.optNgxListOrder(ngs.getSsl_list(), uuid, opt);
        mNgxConfigService.saveToServer(ngs);
    }
}
