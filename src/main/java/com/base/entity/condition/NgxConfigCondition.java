/*
 * Holds a single ngxKey. @Data gives it accessors, equals and hashCode.
 */
package com.base.entity.condition;

import lombok.Data;

/**
 * NgxConfig.db 的查询条件，非空字段参与匹配
 */
@Data
public class NgxConfigCondition {
    private String ngxKey;
}
