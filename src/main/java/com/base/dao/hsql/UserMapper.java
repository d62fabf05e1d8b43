/*
 * Declares repository operations for User records: key-based insert, select, update and delete,
 * plus lookups by token, by condition and by username.
 */
package com.base.dao.hsql;

import com.base.entity.User;
import com.base.entity.condition.UserCondition;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface UserMapper {
    /**
     * 删除
     * @param id
     * @return
     */
    boolean deleteByPrimaryKey(Integer id);

    int insert(User user);

    User selectByPrimaryKey(Integer id);

    int updateByPrimaryKey(User user);

    /**
     * 根据token查询
     * @param token
     * @return
     */
    User selectByToken(String token);

    List<User> selectByCondition(UserCondition condition);

    /**
     * 通过username获取用户
     * @param username
     * @return
     */
    List<User> selectByName(String username);


}
