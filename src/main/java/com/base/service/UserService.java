/*
 * Reads and writes user accounts through UserMapper, handles registration and issues login tokens.
 * registerUser checks the name through addUser, reloads the inserted row by name to get its id,
 * then issues a token with updateToken. checkLogin accepts a request either by a known unique code
 * or by an exact passwordSalt match on the named user.
 */
package com.base.service;

import com.base.consts.Const;
import com.base.dao.hsql.UserMapper;
import com.base.entity.User;
import com.base.entity.condition.UserCondition;
import com.base.model.BaseResp;
import com.base.utils.MD5Utils;
import com.base.utils.TextUtils;

import java.security.SecureRandom;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class UserService {

    @Autowired
    private UserMapper mUserMapper;

    /**
     * Returns the first user with that name, or null when none exists.
     */
    public User getUserByName(String username) {
        List<User> tempUser = mUserMapper.selectByName(username);
        if (CollectionUtils.isEmpty(tempUser)) {
            return null;
        }
        return tempUser.get(0);
    }

    //首先会判断用户名是否存在，如果存在，则直接return false
    public boolean addUser(User user) {
        //判断用户名是否重复
        List<User> tempUser = mUserMapper.selectByName(user.getUsername());
        // A null or empty lookup means the name is free, and only then is the user inserted.
        if (tempUser == null || tempUser.size() == 0) {
            mUserMapper.insert(user);
            return true;
        }
        return false;
    }


    /**
     * A unique code that finds any user returns true before the name is checked. Otherwise the
     * stored user's passwordSalt must equal the given one. A missing user or an empty stored salt
     * returns false.
     */
    public boolean checkLogin(User user) {
        User userByName = getUserInfByName(user.getUsername());
        User userByCode = getUserInfByUncode(user.getUniqueCode());

        if (userByCode != null) {
            return true;
        }

        if (userByName != null && !TextUtils.isEmpty(userByName.getPasswordSalt())) {
            return userByName.getPasswordSalt().equals(user.getPasswordSalt());
        }

        return false;
    }

    public User getUserInfByName(String name) {
        // Empty names return null without a query.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        List<User> userList = mUserMapper.selectByName(name);
        if (userList != null && userList.size() > 0) {
            return userList.get(0);
        }
        return null;
    }

    public User getUserInfByUncode(String code) {
        // An empty code returns null without a query, so checkLogin then falls through to the name
        // check.
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        UserCondition condition = new UserCondition();
        condition.setUniqueCode(code);
        List<User> userList = mUserMapper.selectByCondition(condition);
        if (userList != null && userList.size() > 0) {
            return userList.get(0);
        }
        return null;
    }

    public int updateUser(User user) {
        mUserMapper.updateByPrimaryKey(user);
        return mUserMapper.updateByPrimaryKey(user);
    }

    /**
     * Generates a new token, stores it on the user's row and returns it.
     */
    public String updateToken(int userId) {
        User user = mUserMapper.selectByPrimaryKey(userId);
        user.setToken(generateToken(user.getUsername()));
        mUserMapper.updateByPrimaryKey(user);
        return user.getToken();
    }

    public User getUserByToken(String token) {
        return mUserMapper.selectByToken(token);
    }

    public User getUserInfById(int id) {
        return mUserMapper.selectByPrimaryKey(id);
    }

    /**
     * userName does not affect the result: the token is 16 bytes from SecureRandom, hex-encoded by
     * MD5Utils.toHex.
     */
    private String generateToken(String userName) {
        byte[] raw = new byte[16];
        new SecureRandom().nextBytes(raw);
        return MD5Utils.toHex(raw);
    }

    public List getUserListByCondition(UserCondition condition) {
        return mUserMapper.selectByCondition(condition);
    }

    public List<User> selectByCondition(UserCondition condition) {
        return mUserMapper.selectByCondition(condition);
    }

    /**
     * Requires a non-empty password and username; otherwise it returns code 400. A new user always
     * gets ROLE_NORMAL and USER_STATUS_ACTIVE, with addTime and updateTime set to the same
     * instant. A duplicate name also gives code 400. Success gives code 200 with the reloaded
     * user, carrying its new token, as data.
     */
    public BaseResp registerUser(User user) {
        if (!TextUtils.isEmpty(user.getPassword()) && !TextUtils.isEmpty(user.getUsername())) {
            user.setRuleType(Const.ROLE_NORMAL);
            user.setStatus(Const.USER_STATUS_ACTIVE);
            Date now = new Date();
            user.setUpdateTime(now);
            user.setAddTime(now);
            if (addUser(user)) {
                BaseResp baseResp = new BaseResp();
                baseResp.setMsg("注册成功!");
                baseResp.setCode(200);
                // Reloading by name supplies the id assigned on insert, which updateToken needs to
                // find the row.
                user = getUserInfByName(user.getUsername());
                user.setToken(updateToken(user.getId()));
                updateUser(user);
                baseResp.setData(user);
                return baseResp;
            } else {
                BaseResp baseResp = new BaseResp();
                baseResp.setMsg("注册失败,可能该用户名已经存在");
                baseResp.setCode(400);
                return baseResp;
            }
        } else {
            BaseResp baseResp = new BaseResp();
            baseResp.setMsg("注册失败!");
            baseResp.setCode(400);
            return baseResp;
        }
    }
}
