/*
 * Keeps per-URL file counts through FileStatisticsMapper, merging each incoming record into any
 * stored row with the same URL. addRecord stamps both times, builds the URL, looks it up with
 * getFileStatisticByUrl, then either adds the counts and updates that row or inserts the new
 * record. The remaining methods pass straight through to the mapper.
 */
package com.base.service;

import com.base.dao.hsql.FileStatisticsMapper;
import com.base.entity.FileStatistics;
import com.base.entity.condition.FileStatisticsCondition;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class FileStatisticsService {

    @Autowired
    private FileStatisticsMapper mFileStatisticsMapper;

    public void addRecord(FileStatistics fileStatistics) {
        fileStatistics.setAddTime(new Date());
        fileStatistics.setUpdateTime(new Date());
        // The URL is plain concatenation with no separator, so host "a.com" and path "/x.js" give
        // "a.com/x.js"; the merge key depends on callers supplying the slash.
        fileStatistics.setUrl(fileStatistics.getHost() + fileStatistics.getPath());
        FileStatistics existing = getFileStatisticByUrl(fileStatistics.getUrl());
        if (existing != null) {
            // A stored count of 5 plus an incoming 3 saves 8; the stored row keeps its own addTime
            // and only its updateTime moves forward.
            existing.setCount(existing.getCount() + fileStatistics.getCount());
            existing.setUpdateTime(fileStatistics.getUpdateTime());
            updateRecord(existing);
        } else {
            insertRecord(fileStatistics);
        }
    }

    public int insertRecord(FileStatistics fileStatistics) {
        return mFileStatisticsMapper.insert(fileStatistics);
    }

    public int updateRecord(FileStatistics fileStatistics) {
        return mFileStatisticsMapper.updateByPrimaryKey(fileStatistics);
    }

    public int delete(int id) {
        return mFileStatisticsMapper.deleteByPrimaryKey(id);
    }

    public List<FileStatistics> getList(FileStatisticsCondition condition) {
        return mFileStatisticsMapper.selectByCondition(condition);
    }

    /**
     * Returns the first match only, or null when no row has this exact URL.
     */
    public FileStatistics getFileStatisticByUrl(String url) {
        FileStatisticsCondition condition = new FileStatisticsCondition();
        condition.setUrl(url);
        List<FileStatistics> ls = mFileStatisticsMapper.selectByCondition(condition);
        if (CollectionUtils.isEmpty(ls)) {
            return null;
        }
        return ls.get(0);
    }

    public void clearList() {
        mFileStatisticsMapper.deleteAll();
    }
}
