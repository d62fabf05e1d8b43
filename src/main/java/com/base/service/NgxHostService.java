/*
 * Manages virtual-host server entries kept as one JSON list under the "ngx_server" config key.
 * Each method reads only the first row found, parses it with Gson into an NginxServer, and works
 * on its servers list. Entries are matched by server_name. Update and delete hand the whole
 * rebuilt list to NgxConfigService.saveToServer rather than only the changed entry.
 */
package com.base.service;

import com.base.dao.xfdb.XFNgxConfigMapper;
import com.base.entity.NgxConfig;
import com.base.entity.condition.NgxConfigCondition;
import com.base.nginx.NginxServer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 虚拟站点配置管理
 */
@Service
public class NgxHostService {

    @Autowired
    private XFNgxConfigMapper mNgxConfigMapper;

    @Autowired
    private LocalServerService mServerConfigService;

    @Autowired
    private NgxConfigService mNgxConfigService;

    /**
     * 更新或者新增记录
     */
    public void updateNgxServer(NginxServer.ServerConfig serverConfig) {
        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_server");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);

        NginxServer ngs;
        // No stored row: start a fresh list holding only the given server.
        if (CollectionUtils.isEmpty(ls)) { // 数据库中没有数据
            ngs = new NginxServer();
            ngs.setServers(new ArrayList<>());
            ngs.getServers().add(serverConfig);
        } else {
            ngs = new Gson().fromJson(ls.get(0).getNgxValue(), NginxServer.class);
            // Gson yields null for an empty value, so an unparsable-to-null value or an empty list
            // is handled like having no data.
            if (ngs == null || ngs.getServers() == null || ngs.getServers().size() == 0) {
                ngs = new NginxServer();
                ngs.setServers(new ArrayList<>());
                ngs.getServers().add(serverConfig);
            } else { // 已经存在数据并且长度正确
                int index = -1;
                for (int i = 0; i < ngs.getServers().size(); i++) {
                    // The first entry with an equal name is replaced in place, keeping its
                    // position; otherwise the server is appended. E.g. stored [a, b] with b given
                    // becomes [a, b'], while c given becomes [a, b, c].
                    if (ngs.getServers().get(i).getServer_name().equals(serverConfig.getServer_name())) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) { // 不为-1则代表有这条记录了
                    ngs.getServers().set(index, serverConfig);
                } else {
                    ngs.getServers().add(serverConfig);
                }
            }
        }
        mNgxConfigService.saveToServer(ngs);
    }

    /**
     * 删除一个虚拟站点信息
     */
    public boolean deleteNgxServer(String serverName) {
        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey("ngx_server");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);
        NginxServer ngs = new Gson().fromJson(ls.get(0).getNgxValue(), NginxServer.class);
        // Unlike update, a missing or empty list here is not rebuilt; false is returned and
        // nothing is saved.
        if (ngs == null || ngs.getServers() == null || ngs.getServers().size() == 0) {
            return false;
        } else { // 已经存在数据并且长度正确
            int index = -1;
            for (int i = 0; i < ngs.getServers().size(); i++) {
                // StringUtils.equals compares null-safely, so a null serverName matches an entry
                // whose name is null.
                if (StringUtils.equals(ngs.getServers().get(i).getServer_name(), serverName)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) { // 不为-1则代表有这条记录了
                // Only the first matching entry is removed, and saving happens only when something
                // was removed.
                ngs.getServers().remove(index);
                mNgxConfigService.saveToServer(ngs);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 获取服务器中的所有的虚拟站点名称
     */
    public Set<String> getHostHashSet() {
        List<NgxConfig> ngServerList = mNgxConfigService.getNgxConfigList("ngx_server");
        NginxServer ngServer = null;
        Set<String> sets = new HashSet<>();
        // Returns null, not an empty set, when there is no row or no servers, so callers must
        // check for null.
        if (ngServerList == null || ngServerList.isEmpty()) {
            return null;
        }
        ngServer = new Gson().fromJson(ngServerList.get(0).getNgxValue(), NginxServer.class);
        if (ngServer != null && !CollectionUtils.isEmpty(ngServer.getServers())) {
            ngServer.getServers().forEach(serverConfig -> {
                // The set drops duplicate names, so its size can be smaller than the servers list.
                sets.add(serverConfig.getServer_name());
            });
            return sets;
        }
        return null;
    }
}
