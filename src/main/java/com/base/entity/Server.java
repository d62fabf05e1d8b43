/*
 * Lombok @Data bean for one nginx node: identity, its own and master keys, address and ports,
 * channel, nginx binary and config paths, and timestamps. Lombok generates accessors for the
 * public and private fields alike.
 */
package com.base.entity;

import java.util.Date;

import lombok.Data;

@Data
public class Server {
    public Integer id;

    public String uuid;

    private Integer userId;

    private String serverName;

    private String serverKey;

    /**
     * ClusterTest reads this value from the local node and uses it as the key for registration and
     * as secretKey for the config list.
     */
    private String masterKey;

    private Integer serverType;

    private Integer serverStatus;

    private String serverIp;

    private Integer serverPort;

    private Integer socketPort;

    private Integer channelId;

    private String channelName;

    private String nginxPath;

    private String nginxConfig;

    private String ext;

    private Date addTime;

    private Date updateTime;

    /**
     * 是否在线，查询时计算，不存数据库
     */
    private boolean running;
}
