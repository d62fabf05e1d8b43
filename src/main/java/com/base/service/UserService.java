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
    private UserMapper mUser;

    public User getUserByName(String username) {
        List<User> tempUser = mUser.selectByName(username);
        if (CollectionUtils.isEmpty(tempUser)) {
            return null;
        }
        return tempUser.get(0);
    }

    //首先会判断用户名是否存在，如果存在，则直接return false
    public boolean addUser(User user) {
        //判断用户名是否重复
        List<User> tempUser = mUser.selectByName(user.getUsername());
        if (tempUser == null || tempUser.size() == 0) {
            mUser.insert(user);
            return true;
        }
        return false;
    }


    public boolean checkLogin(User user) {
        User user1 = getUserInfByName(user.getUsername());
        User user2 = getUserInfByUncode(user.getUniqueCode());

        if (user2 != null) {
            return true;
        }

        if (user1 != null && !TextUtils.isEmpty(user1.getPasswordSalt())) {
            return user1.getPasswordSalt().equals(user.getPasswordSalt());
        }

        return false;
    }

    public User getUserInfByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        List<User> userList = mUser.selectByName(name);
        if (userList != null && userList.size() > 0) {
            return userList.get(0);
        }
        return null;
    }

    public User getUserInfByUncode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        UserCondition condition = new UserCondition();
        condition.setUniqueCode(code);
        List<User> userList = mUser.selectByCondition(condition);
        if (userList != null && userList.size() > 0) {
            return userList.get(0);
        }
        return null;
    }

    public int updateUser(User user) {
        mUser.updateByPrimaryKey(user);
        return mUser.updateByPrimaryKey(user);
    }

    public String updateToken(int userId) {
        User user = mUser.selectByPrimaryKey(userId);
        user.setToken(generateToken(user.getUsername()));
        mUser.updateByPrimaryKey(user);
        return user.getToken();
    }

    public User getUserByToken(String token) {
        return mUser.selectByToken(token);
    }

    public User getUserInfById(int id) {
        return mUser.selectByPrimaryKey(id);
    }

    private String generateToken(String userName) {
        byte[] raw = new byte[16];
        new SecureRandom().nextBytes(raw);
        return MD5Utils.toHex(raw);
    }

    public List getUserListByCondition(UserCondition condition) {
        return mUser.selectByCondition(condition);
    }

    public List<User> selectByCondition(UserCondition selectByCondition) {
        return mUser.selectByCondition(selectByCondition);
    }

    public BaseResp registerUser(User user) {
        if (!TextUtils.isEmpty(user.getPassword()) && !TextUtils.isEmpty(user.getUsername())) {
            user.setRuleType(Const.ROLE_NORMAL);
            user.setStatus(Const.USER_STATUS_ACTIVE);
            Date data = new Date();
            user.setUpdateTime(data);
            user.setAddTime(data);
            if (addUser(user)) {
                BaseResp baseResp = new BaseResp();
                baseResp.setMsg("注册成功!");
                baseResp.setCode(200);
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
