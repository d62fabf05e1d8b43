/*
 * Declares the persistence operations for FileStatistics records as a Spring repository interface:
 * insert, select, update and delete by integer key (with selective variants of insert and update),
 * a condition-filtered list query, a bulk delete and a count.
 */
package com.base.dao.hsql;

import com.base.entity.FileStatistics;
import com.base.entity.condition.FileStatisticsCondition;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface FileStatisticsMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(FileStatistics record);

    int insertSelective(FileStatistics record);

    FileStatistics selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(FileStatistics record);

    int updateByPrimaryKey(FileStatistics record);

    List<FileStatistics> selectByCondition(FileStatisticsCondition condition);

    /**
     * 删除所有
     */
    void deleteAll();

    /**
     * 获取总数
     * @return
     */
    int getCount();
}
