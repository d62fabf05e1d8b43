/*
 * Lombok @Data holder for a host, path, URL and count together with add and update times.
 */
package com.base.entity;

import java.util.Date;

import lombok.Data;

@Data
public class FileStatistics {
    private Integer id;

    private String host;

    private String path;

    private String url;

    private Integer count;

    private Date addTime;

    private Date updateTime;
}
