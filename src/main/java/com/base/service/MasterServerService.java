/*
 * Manages this server's link to a single master record read through the mapper: reading or
 * deleting it, registering the local server with the master over HTTP, and sending heartbeats.
 * Registration posts the local server as JSON in a wrapper with the master's key, and on a 200
 * reply sets the stored record's register type to 1. The heartbeat sends only the local uuid as a
 * GET query. Each call reads the master record fresh.
 */
package com.base.service;

import com.base.dao.xfdb.XFMasterServerMapper;
import com.base.entity.EncodeData;
import com.base.entity.MasterServer;
import com.base.model.BaseResp;
import com.base.utils.GsonHelper;
import com.base.utils.HttpUtils;
import com.base.utils.TextUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MasterServerService {

    @Autowired
    protected XFMasterServerMapper mMasterServerMapper;

    @Autowired
    protected LocalServerService mLocalServerService;


    public MasterServer getMaster() {
        return mMasterServerMapper.getMaster();
    }

    public void clear() {
        MasterServer masterServer = mMasterServerMapper.getMaster();
        if (masterServer != null) {
            // Deletes only the one record that getMaster returns; nothing happens when none is
            // stored.
            mMasterServerMapper.deleteByPrimaryKey(masterServer.getId());
        }
    }

    /**
     * Returns false on a non-200 code or on any exception, such as no stored master or an
     * unparsable reply; the stored record is updated only after success.
     */
    public boolean tryRegisterToMaster() {
        try {
            MasterServer masterServer = mMasterServerMapper.getMaster();
            String apiStr = "http://%s:%s/api/server/register.do";
            String url = String.format(apiStr, masterServer.masterIp, masterServer.masterPort);

            EncodeData encodeData = new EncodeData();
            encodeData.setEncodeData(GsonHelper.getInstance().toJson(mLocalServerService.getServer()));
            encodeData.setEncodeKey(masterServer.getMasterKey());

            String result = HttpUtils.post(url, GsonHelper.getInstance().toJson(encodeData));
            BaseResp baseResp = GsonHelper.getInstance().fromJson(result, BaseResp.class);
            if (baseResp.getCode() != 200) {
                return false;
            }
            masterServer.setRegisterType(1);
            mMasterServerMapper.updateByPrimaryKey(masterServer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void notifyMasterToAlive() {
        MasterServer masterServer = mMasterServerMapper.getMaster();
        // The heartbeat is skipped when no master is stored or its IP or key is empty; the port is
        // not checked and the response is ignored.
        if (masterServer != null && !TextUtils.isEmpty(masterServer.masterIp) && !TextUtils.isEmpty(masterServer.masterKey)) {
            String aliveApi = "http://%s:%s/api/server/updateAliveStatus.do?uuid=%s";
            String url = String.format(aliveApi, masterServer.masterIp, masterServer.masterPort, mLocalServerService.getServer().uuid);
            HttpUtils.get(url);
        }
    }


}
