/*
 * Query filter with the same columns as Server, apart from id and the computed running flag.
 * Lombok's equals and hashCode look only at these fields and not at BaseCondition's.
 */
package com.base.entity.condition;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class ServerCondition extends BaseCondition {
    private String uuid;

    private Integer userId;

    private String serverName;

    private String serverKey;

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
}
