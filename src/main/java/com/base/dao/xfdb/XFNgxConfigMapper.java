/*
 * Exposes NgxConfig persistence as a Spring service, forwarding delete, insert, update and
 * condition queries to an XFDataBaseTool built for NgxConfig.class.
 */
package com.base.dao.xfdb;

import com.base.drives.xfdb.XFDataBaseTool;
import com.base.entity.NgxConfig;
import com.base.entity.condition.NgxConfigCondition;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class XFNgxConfigMapper {

    XFDataBaseTool<NgxConfig> helper = new XFDataBaseTool<>(NgxConfig.class);

    public boolean deleteByPrimaryKey(Integer id) {
        return helper.deleteByPrimaryKey(id);
    }

    public int insert(NgxConfig record) {
        return helper.insert(record);
    }

    public int updateByPrimaryKey(NgxConfig record){
        return helper.updateByPrimaryKey(record);
    }

    /**
     * The NgxConfigCondition goes to the helper unchanged, so the helper decides which fields
     * filter the result.
     */
    public List<NgxConfig> selectByCondition(NgxConfigCondition record) {
        return helper.selectByCondition(record);
    }
}
