/*
 * Exposes MasterServer persistence as a Spring service by forwarding key-based calls to an
 * XFDataBaseTool and picking one master record in getMaster.
 */
package com.base.dao.xfdb;

import com.base.drives.xfdb.XFDataBaseTool;
import com.base.entity.MasterServer;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class XFMasterServerMapper {

    XFDataBaseTool<MasterServer> helper = new XFDataBaseTool<>(MasterServer.class);

    public boolean deleteByPrimaryKey(Integer id) {
        return helper.deleteByPrimaryKey(id);
    }

    public int insert(MasterServer record) {
        return helper.insert(record);
    }

    public MasterServer selectByPrimaryKey(Integer id) {
        return helper.selectByPrimaryKey(id);
    }

    public int updateByPrimaryKey(MasterServer record) {
        return helper.updateByPrimaryKey(record);
    }

    /**
     * 获取主服务器
     * @return
     */
    public MasterServer getMaster() {
        // A bare new Object() serves as the condition; the first row returned is taken as the
        // master, and null is returned for a null or empty list.
        List<MasterServer> list = helper.selectByCondition(new Object());
        if (CollectionUtils.isEmpty(list))
            return null;
        return list.get(0);

    }
}
