/*
 * Lombok @Data holder describing a file by MD5, name, suffix, path, size and add time.
 */
package com.base.entity;

import java.util.Date;

import lombok.Data;

@Data
public class Files {
    private String md5;

    private String name;

    private String suffix;

    private String path;

    private long size;

    private Date addTime;
}
