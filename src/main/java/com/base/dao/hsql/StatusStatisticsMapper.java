/*
 * Declares repository operations for StatusStatistics records, with plain and selective forms of
 * insert and update, select and delete by integer key, a condition-filtered list and a count;
 * unlike the file statistics mapper it has no bulk delete.
 */
package com.base.dao.hsql;

import com.base.entity.StatusStatistics;
import com.base.entity.condition.StatusStatisticsCondition;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface StatusStatisticsMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(StatusStatistics record);

    int insertSelective(StatusStatistics record);

    StatusStatistics selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(StatusStatistics record);

    int updateByPrimaryKey(StatusStatistics record);

    /**
     * 获取状态
     * @param condition
     * @return
     */
    List<StatusStatistics> selectByCondition(StatusStatisticsCondition condition);

    /**
     * 获取总数
     * @return
     */
    int getCount();

}
