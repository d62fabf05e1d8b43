/*
 * Declares repository operations for SyncRecord records: plain and selective insert and update,
 * select and delete by integer key, a query filtered by SyncRecordCondition and deleteAll, with no
 * count method.
 */
package com.base.dao.hsql;

import com.base.entity.SyncRecord;
import com.base.entity.condition.SyncRecordCondition;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface SyncRecordMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(SyncRecord record);

    int insertSelective(SyncRecord record);

    SyncRecord selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(SyncRecord record);

    int updateByPrimaryKey(SyncRecord record);

    /**
     * 根据条件查询
     * @param condition
     * @return
     */
    List<SyncRecord> selectByCondition(SyncRecordCondition condition);

    /**
     * 删除所有
     */
    void deleteAll();

}
