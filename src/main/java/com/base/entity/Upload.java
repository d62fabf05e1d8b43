/*
 * Lombok @Data holder for an uploaded file's MD5, name, suffix, path and size.
 */
package com.base.entity;

import lombok.Data;

@Data
public class Upload {
    private String md5;

    private String name;

    private String suffix;

    private String path;

    private long size;
}
