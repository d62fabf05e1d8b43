/*
 * Lombok @Data holder with uuid, url, rewrite, an enable flag and a referer_none choice. It
 * implements INginxListInterface by returning uuid from readUniqueId.
 */
package com.base.entity;

import com.base.nginx.INginxListInterface;
import com.base.nginx.consts.EnumRefererNone;

import lombok.Data;

/**
 * 黑白名单中的一条记录
 */
@Data
public class NginxBlockBean implements INginxListInterface<NginxBlockBean> {
    public String uuid;

    public String url;

    public String rewrite;

    public boolean enable;

    public EnumRefererNone referer_none;

    @Override
    public String readUniqueId() {
        return uuid;
    }
}
