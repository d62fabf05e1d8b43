/*
 * Writes one history row for each nginx sync outcome, cache purge or cache-directory deletion, and
 * lets callers list or wipe those rows. Each add method builds a SyncRecord stamped with the
 * current time and fills placeholders for fields that do not apply. It takes the host name from
 * LocalServerService's current server when there is one, then inserts the record through
 * SyncRecordMapper.
 */
package com.base.service;

import com.base.dao.hsql.SyncRecordMapper;
import com.base.entity.NgxConfig;
import com.base.entity.Server;
import com.base.entity.SyncRecord;
import com.base.entity.condition.SyncRecordCondition;
import com.base.utils.test.ISaveInterface;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用于nginx 同步完成后插入数据
 */
@Service
public class SyncRecordService {

    @Autowired
    private LocalServerService mServerConfigService;
    @Autowired
    private SyncRecordMapper mSyncRecordMapper;

    /**
     * Success record for a synced config: status 1 with the config's md5, key and version, and a
     * display name resolved from the key by getConfigNameByKey.
     */
    public void addRecord(NgxConfig ngxConfig) {
        Server server = mServerConfigService.getServer();
        SyncRecord record = new SyncRecord();
        record.setAddTime(new Date());
        record.setNgxMd5(ngxConfig.ngxMd5);
        record.setNgxKey(ngxConfig.getNgxKey());
        record.setStatus(1);
        record.setNgxVer(ngxConfig.ngxVer);
        record.setReason("同步成功");
        record.setNgxName(getConfigNameByKey(ngxConfig.ngxKey));
        if (server != null) {
            record.setHost(server.getServerName());
        }
        mSyncRecordMapper.insert(record);
    }

    /**
     * Failure record: status 0, version -1, and empty key and name, so the caller's reason is the
     * only detail kept.
     */
    public void addErrorRecord(String reason) {
        Server server = mServerConfigService.getServer();
        SyncRecord record = new SyncRecord();
        record.setAddTime(new Date());
        record.setNgxMd5("-");
        record.setNgxKey("");
        record.setNgxVer(-1);
        record.setStatus(0);
        record.setReason(reason);
        record.setNgxName("");
        if (server != null) {
            record.setHost(server.getServerName());
        }
        mSyncRecordMapper.insert(record);
    }

    /**
     * Purge and cache-delete records both reuse the reason column to hold the url or path, with
     * status 1 and a fixed name marking the kind of action.
     */
    public void addPurgeRecord(String url) {
        Server server = mServerConfigService.getServer();
        SyncRecord record = new SyncRecord();
        record.setAddTime(new Date());
        record.setNgxMd5("-");
        record.setNgxKey("");
        record.setNgxVer(1);
        record.setStatus(1);
        record.setNgxName("刷新缓存链接");
        record.setReason(url);
        if (server != null) {
            record.setHost(server.getServerName());
        }
        mSyncRecordMapper.insert(record);
    }

    public void addDeleteCacheRecord(String path) {
        Server server = mServerConfigService.getServer();
        SyncRecord record = new SyncRecord();
        record.setAddTime(new Date());
        record.setNgxMd5("");
        record.setNgxKey("");
        record.setNgxVer(1);
        record.setStatus(1);
        record.setNgxName("删除缓存目录");
        record.setReason(path);
        if (server != null) {
            record.setHost(server.getServerName());
        }
        mSyncRecordMapper.insert(record);
    }

    public List<SyncRecord> getListByCondition(SyncRecordCondition condition) {
        return mSyncRecordMapper.selectByCondition(condition);
    }

    public void clearSyncList() {
        mSyncRecordMapper.deleteAll();
    }

    /**
     * Looks up the class registered for the key in NgxConfigService.sNgxConfigMap, builds it with
     * its no-argument constructor, and asks it for its name. An unknown key leaves cls null, so it
     * falls into the catch. That case, and any failure while creating or reading, yields the
     * unknown-config label.
     */
    public String getConfigNameByKey(String configKey) {
        try {
            Class cls = NgxConfigService.sNgxConfigMap.get(configKey);
            ISaveInterface saveInstance = (ISaveInterface) cls.newInstance();
            return saveInstance.readConfigName();
        } catch (Exception e) {
            return "未知配置";
        }
    }
}
