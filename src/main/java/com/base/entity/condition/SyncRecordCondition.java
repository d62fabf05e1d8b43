/*
 * Filter over sync records by host, key, name, MD5, version, status and reason. In ClusterTest the
 * record list is queried with status=1 after a successful pull and status=0 after failed ones.
 */
package com.base.entity.condition;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class SyncRecordCondition extends BaseCondition {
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
