/*
 * Runs startup work once Spring has injected this bean's dependencies. It starts the embedded HSQL
 * database, applies the schema script, seeds an admin account when the user table is empty, and
 * then checks OpenResty status. The steps follow that order because the schema needs the running
 * database and the seeding needs the schema.
 */
package com.base.service;

import com.base.consts.Const;
import com.base.controller.NgxTimerTask;
import com.base.dao.hsql.UserMapper;
import com.base.drives.hsql.HsqlDataBaseManager;
import com.base.entity.User;
import com.base.entity.condition.UserCondition;
import com.base.utils.DBConnection;
import com.base.utils.MD5Utils;
import com.base.utils.SecurityUtils;

import java.util.Date;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.ContextLoader;

/**
 * 初始化任务
 */
@Service
public class SystemInitializingService implements InitializingBean {

    @Autowired
    private UserMapper mUserMapper;
    @Autowired
    private UserService mUserServiceImpl;
    @Autowired
    private NgxConfigService mNgxConfigService;
    @Autowired
    private NgxTimerTask mNgxTimerTask;

    @Override
    public void afterPropertiesSet() throws Exception {
        // When no root web application context is current, ContextLoader returns null and nothing
        // is initialized.
        if (ContextLoader.getCurrentWebApplicationContext() != null) {
            HsqlDataBaseManager.getInstance().start();
            System.out.println("SystemInitializingService-------------------->afterPropertiesSet");
            initHsql();
            initUser();
            try {
                mNgxTimerTask.checkOpenrestyStatus();
            } catch (RuntimeException e) {
                e.printStackTrace(); // nginx 配置写不出来时仍要能登录进来修改
            }
        }
    }

    private void initHsql() {
        // The script path is the player.root system property followed by /sql/hsql-schema.sql, run
        // against the hsqlDataSource connection.
        DBConnection.getInstance().runSqlScript("hsqlDataSource", System.getProperty("player.root") + "/sql/hsql-schema.sql");
    }
    /**
     * 当而且用户表为空的时候创建一个用户
     */
    private void initUser() {
        // Any existing user, of any role, skips the seeding.
        if (CollectionUtils.isEmpty(mUserMapper.selectByCondition(new UserCondition()))) {
            /*新增默认的用户*/
            User user = new User();
            user.id = 0;
            user.username = "admin";
            user.nickname = "admin";
            String password = "123456";
            // The stored password is the encrypted string, and passwordSalt is the MD5 of that
            // encrypted string, which is the field UserService.checkLogin compares.
            user.setPassword(SecurityUtils.getInstance("YOUR_SECURITY_KEY").encrptString(password));
            user.setPasswordSalt(MD5Utils.String2md5(user.getPassword()));
            user.addTime = new Date();
            user.updateTime = new Date();
            user.isAdmin = true;
            // registerUser always sets ROLE_NORMAL, so the admin role is assigned afterwards and
            // written with updateUser.
            mUserServiceImpl.registerUser(user);
            user.ruleType = Const.ROLE_ADMIN;
            mUserServiceImpl.updateUser(user);
        }
    }

}
