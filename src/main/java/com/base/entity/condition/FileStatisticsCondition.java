/*
 * Query filter by id, URL, host or path. Its equals and hashCode ignore the inherited
 * BaseCondition fields.
 */
package com.base.entity.condition;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class FileStatisticsCondition extends BaseCondition {
    private Integer id;

    private String url;

    private String host;

    private String path;
}
