/*
 * Stores status statistics records through StatusStatisticsMapper and prunes old ones each time a
 * record is added through addRecord. The other methods pass straight through to the mapper, except
 * getStatusStatisticByHost, which reduces a host query to its first row.
 */
package com.base.service;

import com.base.consts.Const;
import com.base.dao.hsql.StatusStatisticsMapper;
import com.base.entity.StatusStatistics;
import com.base.entity.condition.StatusStatisticsCondition;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class StatusStatisticsService {

    @Autowired
    private StatusStatisticsMapper mStatusStatisticsMapper;

    /**
     * Before inserting, deletes every record the mapper returns for an end time of now minus
     * STATUS_STATISTICS_MAX_DAY days, with one deleteByPrimaryKey per row. One day is 86,400,000
     * ms, so for example 7 days gives 604,800,000 ms and a cutoff one week before the call.
     */
    public void addRecord(StatusStatistics record) {
        StatusStatisticsCondition condition = new StatusStatisticsCondition();
        condition.setcEndTime(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24 * Const.STATUS_STATISTICS_MAX_DAY));
        List<StatusStatistics> ls = mStatusStatisticsMapper.selectByCondition(condition);
        if (!CollectionUtils.isEmpty(ls)) {
            ls.forEach(statusStatistics -> {
                mStatusStatisticsMapper.deleteByPrimaryKey(statusStatistics.getId());
            });
        }
        insertRecord(record);
    }

    /**
     * Inserts without pruning; addRecord calls this after its cleanup.
     */
    public int insertRecord(StatusStatistics statusStatistics) {
        return mStatusStatisticsMapper.insert(statusStatistics);
    }

    public int updateRecord(StatusStatistics statusStatistics) {
        return mStatusStatisticsMapper.updateByPrimaryKey(statusStatistics);
    }

    public int delete(int id) {
        return mStatusStatisticsMapper.deleteByPrimaryKey(id);
    }

    public List<StatusStatistics> getList(StatusStatisticsCondition condition) {
        return mStatusStatisticsMapper.selectByCondition(condition);
    }

    /**
     * Returns the first record for the host, or null when none matches; if several match, the
     * mapper's order decides which is returned.
     */
    public StatusStatistics getStatusStatisticByHost(String host) {
        StatusStatisticsCondition condition = new StatusStatisticsCondition();
        condition.setHost(host);
        List<StatusStatistics> ls = mStatusStatisticsMapper.selectByCondition(condition);
        if (CollectionUtils.isEmpty(ls)) {
            return null;
        } else {
            return ls.get(0);
        }
    }
}
