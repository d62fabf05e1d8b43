/*
 * Lombok @Data record for one stored nginx setting: its key, value text, MD5, version and sync
 * status, with creation and update times.
 */
package com.base.entity;

import java.util.Date;

import lombok.Data;

/**
 * 一类nginx配置，存于 database/NgxConfig.db
 */
@Data
public class NgxConfig {
    public Integer id;

    private String serverIp;

    private Integer serverType;

    public String ngxKey;

    private String ngxValue;

    public String ngxMd5;

    public Integer ngxVer;

    private Integer sycnStatus;

    private Date addTime;

    private Date updateTime;
}
