/*
 * Tracks registered servers by uuid through ServerMapper: addOrUpdateServer registers or refreshes
 * a server, updateServerTime stamps its last contact, and deleteServer removes it. Each uuid-based
 * method selects rows whose condition holds only the uuid and acts on the first match alone.
 */
package com.base.service;

import com.base.dao.hsql.ServerMapper;
import com.base.entity.Server;
import com.base.entity.condition.ServerCondition;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ServerService {

    @Autowired
    private ServerMapper mServerMapper;
    @Autowired
    private NgxConfigService mNgxConfigService;

    public void clearServer() {
        mServerMapper.clearAll();
    }

    /**
     * Returns 1 after inserting when no row has this uuid, and 0 after overwriting the first
     * match. The update copies that row's id and uuid onto the argument and forces serverStatus to
     * 1; every other field comes from the caller.
     */
    public int addOrUpdateServer(Server server) {
        ServerCondition condition = new ServerCondition();
        condition.setUuid(server.getUuid());
        List<Server> servers = mServerMapper.selectByCondition(condition);
        if (CollectionUtils.isEmpty(servers)) {
            //插入
            server.setId(null);
            mServerMapper.insert(server);
            return 1;
        } else {
            server.setId(servers.get(0).getId());
            server.setUuid(servers.get(0).getUuid());
            server.setServerStatus(1);
            mServerMapper.updateByPrimaryKey(server);
            return 0;
        }
    }

    /**
     * Writes the first match back with updateTime set to now; returns false without writing when
     * the uuid is unknown.
     */
    public boolean updateServerTime(String uuid) {
        ServerCondition condition = new ServerCondition();
        condition.setUuid(uuid);
        List<Server> servers = mServerMapper.selectByCondition(condition);
        if (!CollectionUtils.isEmpty(servers)) {
            servers.get(0).setUpdateTime(new Date());
            mServerMapper.updateByPrimaryKey(servers.get(0));
            return true;
        } else {
            return false;
        }
    }

    public int deleteServer(String uuid) {
        ServerCondition condition = new ServerCondition();
        condition.setUuid(uuid);
        List<Server> servers = mServerMapper.selectByCondition(condition);
        // Deletes by the first match's id, so the uuid must belong to a stored server.
        return mServerMapper.deleteByPrimaryKey(servers.get(0).id);
    }

    public List<Server> getServerList(ServerCondition condition) {
        return mServerMapper.selectByCondition(condition);
    }

    public Server getServerById(Integer id) {
        return mServerMapper.selectByPrimaryKey(id);
    }
}
