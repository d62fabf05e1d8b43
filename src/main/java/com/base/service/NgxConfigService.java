/*
 * Central store for the nginx config objects: each kind implements ISaveInterface and is kept as
 * one JSON row in the mapper's table, found by its createKeyValue key. saveToServer stores such an
 * object and then writes its config; the generic list helpers update, delete and reorder entries
 * by unique id for the per-kind services. refreshAllConfig rebuilds every kind registered in
 * sNgxConfigMap and then starts or reloads OpenResty, and syncBatchOfList stores rows taken in
 * from elsewhere, records each sync and then runs that refresh. The static key-to-class map is
 * shared by every instance.
 */
package com.base.service;

import com.base.annotation.AutoRegisterToCacheMapProcessor;
import com.base.dao.xfdb.XFNgxConfigMapper;
import com.base.entity.NgxConfig;
import com.base.entity.Server;
import com.base.entity.condition.NgxConfigCondition;
import com.base.nginx.INginxListInterface;
import com.base.nginx.consts.NginxTools;
import com.base.utils.GsonHelper;
import com.base.utils.MD5Utils;
import com.base.utils.test.ISaveInterface;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 各类nginx配置信息的管理
 */
@Service
public class NgxConfigService {

    @Autowired
    private XFNgxConfigMapper mNgxConfigMapper;

    @Autowired
    private LocalServerService mServerConfigService;

    @Autowired
    private SyncRecordService mSyncRecordService;

    /**
     * nginx从nginx字符串到对象之间的转换映射
     */
    public static Map<String, Class> sNgxConfigMap = new HashMap<>();

    /**
     * The static map is filled here, at construction; it maps each config key to the class that
     * getNgxConfigEntity decodes into and refreshAllConfig instantiates.
     */
    public NgxConfigService() {
        AutoRegisterToCacheMapProcessor.register(sNgxConfigMap);
    }

    private void putNginxMap(ISaveInterface obj) {
        sNgxConfigMap.put(obj.createKeyValue(), obj.getClass());
    }

    /**
     * 保存一个nginx配置对象到数据库，并写入配置
     *
     * @param entity: 各类nginx对象
     */
    public void saveToServer(ISaveInterface entity) {
        Server server = mServerConfigService.getServer();
        // With no local server, neither the row nor the config file is touched.
        if (server == null) {
            return;
        }

        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey(entity.createKeyValue());
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(cond);
        // The first save inserts a row with version 1 and sync status 0; later saves rewrite only
        // the value and update time of the first row found for the key.
        if (CollectionUtils.isEmpty(ls)) {
            NgxConfig config = new NgxConfig();
            config.setServerIp(server.getServerIp());
            config.setNgxKey(entity.createKeyValue());
            config.setNgxValue(GsonHelper.getInstance().toJson(entity));
            config.setSycnStatus(0);
            config.setUpdateTime(new Date());
            config.setAddTime(new Date());
            config.setServerType(server.getServerType());
            insertNgxConfig(config);
        } else {
            ls.get(0).setNgxValue(GsonHelper.getInstance().toJson(entity));
            ls.get(0).setUpdateTime(new Date());
            updateNgxConfig(ls.get(0));
        }

        // The config is written after the row is stored, so if writing fails the database already
        // holds the new value.
        entity.saveToConfig();
    }

    /**
     * 更新
     */
    public void updateNgxConfig(NgxConfig record) {
        // The MD5 is taken from the stored value so it always matches the content; a missing
        // version counts as 1, so such a row leaves this method with version 2, and any other row
        // gains one.
        record.setNgxMd5(MD5Utils.String2md5(record.getNgxValue()));
        if (record.getNgxVer() == null) {
            record.setNgxVer(1);
        }
        record.setNgxVer(record.getNgxVer() + 1);
        mNgxConfigMapper.updateByPrimaryKey(record);
    }

    /**
     * 新增
     */
    public void insertNgxConfig(NgxConfig record) {
        record.setNgxMd5(MD5Utils.String2md5(record.getNgxValue()));
        record.setNgxVer(1);
        mNgxConfigMapper.insert(record);
    }

    /**
     * 获取Nginx的某个配置信息
     */
    public List<NgxConfig> getNgxConfigList(String ngxKey) {
        NgxConfigCondition cond = new NgxConfigCondition();
        cond.setNgxKey(ngxKey);
        return mNgxConfigMapper.selectByCondition(cond);
    }

    /**
     * 获取自己的Nginx配置信息
     * 从数据库获取
     */
    public List<NgxConfig> getNgxMyConfigList() {
        NgxConfigCondition cond = new NgxConfigCondition();
        return mNgxConfigMapper.selectByCondition(cond);
    }

    /**
     * 根据nginx  key 获取Nginx实体
     */
    public ISaveInterface getNgxConfigEntity(String key, String decodeData) {
        // The key picks the class from sNgxConfigMap that the JSON is decoded into.
        return (ISaveInterface) new Gson().fromJson(decodeData, sNgxConfigMap.get(key));
    }

    /**
     * 对一些可重新排序的列表进行更新，没有则添加
     * 当存在相同 uniqueId 的时候代表这是一个要修改的数据
     */
    public <T extends INginxListInterface> List<T> optNgxListUpdate(List<T> list, T model) {
        // A null or empty list is replaced by a new one holding only model, so callers must keep
        // the returned list rather than the one passed in.
        if (CollectionUtils.isEmpty(list)) { // 为空的情况
            list = new ArrayList<>();
            list.add(model);
            return list;
        }

        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            // StringUtils.equals is null-safe here, so two entries with null ids also count as the
            // same.
            if (StringUtils.equals(list.get(i).readUniqueId(), model.readUniqueId())) {
                index = i;
                break;
            }
        }

        // For example, with [A, B, C] and a model carrying B's id, B is replaced at index 1; a
        // model with a new id is appended at index 3.
        if (index != -1) { // 不为-1则代表有这条记录了
            list.set(index, model);
        } else {
            list.add(model);
        }

        return list;
    }

    /**
     * 通用删除方式
     */
    public <T extends INginxListInterface> boolean optNgxListDelete(List<T> list, String uuid) {
        if (CollectionUtils.isEmpty(list)) {
            return false;
        }
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).readUniqueId().equals(uuid)) {
                index = i;
                break;
            }
        }
        // Only the first entry with the id is removed.
        if (index != -1) {
            list.remove(index);
            return true;
        }
        return false;
    }

    /**
     * 通用排序交换功能
     */
    public <T extends INginxListInterface> boolean optNgxListOrder(List<T> list, String uuid, int opt) {
        if (CollectionUtils.isEmpty(list)) {
            return false;
        }
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).readUniqueId().equals(uuid)) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            return false;
        }
        // For example, with [A, B, C] and B's id, opt 0 gives index 1 and target 0, giving [B, A,
        // C], and opt 1 gives target 2, giving [A, C, B]; A's id with opt 0 gives target -1, so
        // false is returned and nothing moves.
        int targetIndex = -1;
        if (opt == 0) {
            targetIndex = index - 1;
        } else {
            targetIndex = index + 1;
        }
        if (targetIndex < 0 || targetIndex > list.size() - 1) {
            return false;
        }
        Collections.swap(list, index, targetIndex);
        return true;
    }

    /**
     * 更新所有的nginx配置
     * 并进行配置重载
     */
    public void refreshAllConfig() {
        Set<String> keySet = sNgxConfigMap.keySet();
        for (String key : keySet) {
            try {
                // Each registered kind is built fresh from its no-argument constructor and reads
                // its data back through this service in initConfig; the first kind that fails ends
                // the loop, so OpenResty is neither started nor reloaded.
                NginxTools.getInstance().initFileConfig();
                Class cls = sNgxConfigMap.get(key);
                ISaveInterface saveInstance = (ISaveInterface) cls.newInstance();
                saveInstance.initConfig(this);

            } catch (Exception e) {
                // 有一类配置写不出来就不重载 nginx，把错误交给调用方
                throw new IllegalStateException(key + " 配置写入失败: " + e.getMessage(), e);
            }
        }

        // 重载或者开启nginx配置相关
        if (!NginxTools.getInstance().checkOpenRestyAlive()) { // 检测到没有在运行
            // When OpenResty is not running it is started, otherwise the running one reloads the
            // new files.
            NginxTools.getInstance().execStart();
        } else {
            NginxTools.getInstance().execReload();
        }
    }

    /**
     * 删除一个本地的配置信息
     */
    public void deleteNginxConfig(NgxConfig config) {
        mNgxConfigMapper.deleteByPrimaryKey(config.getId());
    }

    /**
     * 同步一批配置
     */
    public void syncBatchOfList(List<NgxConfig> ngxConfigList) {
        // Each row is stored and then recorded as synced; the refresh runs once, after the whole
        // batch.
        ngxConfigList.forEach(ngxConfig -> {
            syncByNgxKey(ngxConfig);
            mSyncRecordService.addRecord(ngxConfig);
        });

        // 刷新nginx服务器
        refreshAllConfig();
    }

    /**
     * 根据nginx key 同步
     */
    private void syncByNgxKey(NgxConfig ngxConfig) {
        NgxConfigCondition condition = new NgxConfigCondition();
        condition.setNgxKey(ngxConfig.getNgxKey());
        List<NgxConfig> ls = mNgxConfigMapper.selectByCondition(condition);

        if (!CollectionUtils.isEmpty(ls)) {
            // An existing row with the same key is overwritten by taking over its id; the incoming
            // MD5 and version are stored as received, unlike in updateNgxConfig.
            ngxConfig.setId(ls.get(0).getId());
            ngxConfig.setUpdateTime(new Date());
            mNgxConfigMapper.updateByPrimaryKey(ngxConfig);
        } else {
            // The id is cleared so the incoming row is inserted as a new one and not matched to
            // another row's id.
            ngxConfig.setId(null);
            ngxConfig.setAddTime(new Date());
            mNgxConfigMapper.insert(ngxConfig);
        }
    }
}
