/*
 * Edits the per-site block lists (agent, url, redirect, referer) kept as JSON under the ngx_server
 * config key. Each public method reads the first ngx_server row and parses it with Gson into an
 * NginxServer. It then finds the target site by server_name, changes one block list in place and
 * hands the whole NginxServer to NgxConfigService.saveToServer. update and delete act on the
 * blacks list when type is 0 and on the whites list otherwise, while changeModeType only sets the
 * list's mode. When no row is stored, or the parsed object has no servers, the methods return
 * without saving.
 */
package com.base.service;

import com.base.dao.xfdb.XFNgxConfigMapper;
import com.base.entity.NginxBlockBean;
import com.base.entity.NgxConfig;
import com.base.entity.condition.NgxConfigCondition;
import com.base.nginx.AbsNginxBlockList;
import com.base.nginx.NginxBlockAgentList;
import com.base.nginx.NginxBlockRedirectList;
import com.base.nginx.NginxBlockRefererList;
import com.base.nginx.NginxBlockUrlList;
import com.base.nginx.NginxServer;
import com.base.utils.TextUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class NgxServerBlockService {

    /**
     * Source of the stored ngx_server JSON row.
     */
    @Autowired
    private XFNgxConfigMapper mNgxConfigMapper;
    /**
     * Merges or deletes list entries and writes the edited NginxServer back.
     */
    @Autowired
    private NgxConfigService mNgxConfigService;
    @Autowired
    private LocalServerService mServerConfigService;


    /**
     * Adds or replaces config in one block list of the site named hostName, creating that list on
     * the site if it is absent. An unknown hostName throws from findServerConfig. The edits change
     * the parsed object, so saving nginxServer at the end persists them.
     */
    public void update(String hostName, String blockType, int type,
                       NginxBlockBean config) {
        NgxConfigCondition condition = new NgxConfigCondition();
        condition.setNgxKey("ngx_server");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(condition);
        if (CollectionUtils.isEmpty(ls)) {
            return;
        }
        // Only the first stored row is used; the null check covers a value that parses to nothing.
        NginxServer nginxServer = new Gson().fromJson(ls.get(0).getNgxValue(), NginxServer.class);
        if (nginxServer == null || CollectionUtils.isEmpty(nginxServer.getServers())) {
            return;
        }
        AbsNginxBlockList block = obtainBlockList(findServerConfig(nginxServer, hostName), blockType);
        // bls and wls are read before the branch, so optNgxListUpdate receives the list as it was
        // on the block when it was read.
        List<NginxBlockBean> bls = block.getBlacks();
        List<NginxBlockBean> wls = block.getWhites();
        // type 0 selects the black list; every other value selects the white list.
        if (type == 0) {
            if (CollectionUtils.isEmpty(block.getBlacks())) {
                block.setBlacks(CollectionUtils.arrayToList(new NginxBlockBean[]{config}));
            }
            block.setBlacks(mNgxConfigService.optNgxListUpdate(bls, config));
        } else {
            if (CollectionUtils.isEmpty(block.getWhites())) {
                block.setWhites(CollectionUtils.arrayToList(new NginxBlockBean[]{config}));
            }
            block.setWhites(mNgxConfigService.optNgxListUpdate(wls, config));
        }
        // The whole NginxServer is saved, so every site is written back, not only the edited one.
        mNgxConfigService.saveToServer(nginxServer);
    }

    /**
     * Sets the mode of one block-list type, either on the site named hostName or, when hostName is
     * empty, on every site. For example, with sites a and b and an empty hostName, both are
     * collected and both lists (created if missing) get the new mode. With hostName b, the loop
     * stops at b.
     */
    public void changeModeType(String hostName,String blockType, int type, NginxBlockBean config) {
        NgxConfigCondition condition = new NgxConfigCondition();
        condition.setNgxKey("ngx_server");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(condition);
        if (CollectionUtils.isEmpty(ls)) {
            return;
        }
        NginxServer nginxServer = new Gson().fromJson(ls.get(0).getNgxValue(), NginxServer.class);
        if (nginxServer == null || CollectionUtils.isEmpty(nginxServer.getServers())) {
            return;
        }
        List<NginxServer.ServerConfig> targetServerConfigLs = new ArrayList<>();
        for (int i = 0; i < nginxServer.getServers().size(); i++) {
            // The first site whose name matches is taken and the scan ends there.
            if (nginxServer.getServers().get(i).getServer_name().equals(hostName)) {
                targetServerConfigLs.add(nginxServer.getServers().get(i));
                break;
            } else if (TextUtils.isEmpty(hostName)) {
                targetServerConfigLs.add(nginxServer.getServers().get(i));
            }
        }
        // An empty result here means a non-empty hostName matched no site.
        if (targetServerConfigLs.isEmpty()) {
            throw new RuntimeException("找不到域名: " + hostName);
        }
        for (int i = 0; i < targetServerConfigLs.size(); i++) {
            AbsNginxBlockList block = obtainBlockList(targetServerConfigLs.get(i), blockType);
            block.setMode(type);
        }
        mNgxConfigService.saveToServer(nginxServer);
    }

    /**
     * Removes the entry with the given uuid from the site's black list (type 0) or white list (any
     * other type). Unlike update, it does not create a missing list. An unknown blockType, or a
     * list the site does not have yet, leaves block null and returns without saving.
     */
    public void delete(String hostName,String blockType, int type, String uuid) {
        mServerConfigService.getServer();
        NgxConfigCondition condition = new NgxConfigCondition();
        condition.setNgxKey("ngx_server");
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(condition);
        if (CollectionUtils.isEmpty(ls)) {
            return;
        }
        NginxServer nginxServer = new Gson().fromJson(ls.get(0).getNgxValue(), NginxServer.class);
        if (nginxServer == null || CollectionUtils.isEmpty(nginxServer.getServers())) {
            return;
        }
        // Throws RuntimeException if no site has this server_name.
        NginxServer.ServerConfig targetServerConfig = findServerConfig(nginxServer, hostName);

        AbsNginxBlockList block = null;
        switch (blockType) {
            case "agent":
                block = targetServerConfig.getBlock_agent_list();
                break;
            case "url":
                block = targetServerConfig.getBlock_url_list();
                break;
            case "redirect":
                block = targetServerConfig.getBlock_redirect_list();
                break;
            case "referer":
                block = targetServerConfig.getBlock_referer_list();
                break;
        }
        if (block == null) { // 该域名还没有这个名单，没有可删的
            return;
        }
        List<NginxBlockBean> bls = block.getBlacks();
        List<NginxBlockBean> wls = block.getWhites();
        if (type == 0) {
            mNgxConfigService.optNgxListDelete(bls, uuid);
        } else {
            mNgxConfigService.optNgxListDelete(wls, uuid);
        }
        mNgxConfigService.saveToServer(nginxServer);
    }

    /**
     * 按域名找到站点，找不到则抛出
     */
    private NginxServer.ServerConfig findServerConfig(NginxServer nginxServer, String hostName) {
        for (int i = 0; i < nginxServer.getServers().size(); i++) {
            // equals is called on the stored name, so a null hostName never matches and ends in
            // the exception.
            if (nginxServer.getServers().get(i).getServer_name().equals(hostName)) {
                return nginxServer.getServers().get(i);
            }
        }
        throw new RuntimeException("找不到域名: " + hostName);
    }

    /**
     * 站点的某类名单，还没有则新建
     */
    private AbsNginxBlockList obtainBlockList(NginxServer.ServerConfig targetServerConfig, String blockType) {
        // A list created here is attached to the site, so later edits to the returned object are
        // saved along with nginxServer. Any blockType other than the four cases returns null.
        switch (blockType) {
            case "agent":
                if (targetServerConfig.getBlock_agent_list() == null) {
                    targetServerConfig.setBlock_agent_list(new NginxBlockAgentList());
                }
                return targetServerConfig.getBlock_agent_list();
            case "url":
                if (targetServerConfig.getBlock_url_list() == null) {
                    targetServerConfig.setBlock_url_list(new NginxBlockUrlList());
                }
                return targetServerConfig.getBlock_url_list();
            case "redirect":
                if (targetServerConfig.getBlock_redirect_list() == null) {
                    targetServerConfig.setBlock_redirect_list(new NginxBlockRedirectList());
                }
                return targetServerConfig.getBlock_redirect_list();
            case "referer":
                if (targetServerConfig.getBlock_referer_list() == null) {
                    targetServerConfig.setBlock_referer_list(new NginxBlockRefererList());
                }
                return targetServerConfig.getBlock_referer_list();
        }
        return null;
    }
}
