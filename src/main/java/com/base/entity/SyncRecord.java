/*
 * Lombok @Data holder for one sync entry: host, nginx name, key, MD5 and version, plus a status
 * code, reason text and add time.
 */
package com.base.entity;

import java.util.Date;

import lombok.Data;

@Data
public class SyncRecord {
    private Integer id;

    private String host;

    private String ngxName;

    private String ngxKey;

    private String ngxMd5;

    private Integer ngxVer;

    private Integer status;

    private String reason;

    private Date addTime;
}
