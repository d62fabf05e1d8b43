/*
 * Lombok @Data account bean with login name, salted password, token, role, status and timestamps.
 * StartupTest expects the default admin account to carry ruleType 1.
 */
package com.base.entity;

import java.util.Date;

import lombok.Data;

@Data
public class User {
    public Integer id;

    public String username;

    private String password;

    private String passwordSalt;

    public String nickname;

    private String avatar;

    private String token;

    private String uniqueCode;

    public Integer ruleType;

    private Integer status;

    public Date addTime;

    public Date updateTime;

    /**
     * 仅在内存中使用，不存数据库
     */
    public transient boolean isAdmin;
}
