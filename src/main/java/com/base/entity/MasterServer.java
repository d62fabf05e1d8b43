/*
 * Lombok @Data holder for a master's IP, port and key, plus add time and registration state. The
 * first four fields are also public.
 */
package com.base.entity;

import lombok.Data;

/**
 * 从节点记录的主控服务器，存于 database/MasterServer.db
 */
@Data
public class MasterServer {
    public Integer id;

    public String masterIp;

    public String masterPort;

    public String masterKey;

    private long addTime;

    /**
     * 0 未注册 1 已注册
     */
    private int registerType;
}
