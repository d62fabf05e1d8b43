/*
 * Declares the Spring repository operations for Server records: insert, select, update and delete
 * by integer key, a list query filtered by ServerCondition, and clearAll.
 */
package com.base.dao.hsql;

import com.base.entity.Server;
import com.base.entity.condition.ServerCondition;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface ServerMapper {

    int insert(Server record);

    Server selectByPrimaryKey(Integer id);

    int updateByPrimaryKey(Server record);

    int deleteByPrimaryKey(Integer id);

    List<Server> selectByCondition(ServerCondition code);

    /**
     * 清空
     */
    void clearAll();

}
