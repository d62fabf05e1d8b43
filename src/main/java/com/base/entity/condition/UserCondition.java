/*
 * User query filter. Besides the exact-match fields it carries a free-text searchKey, and its
 * equals and hashCode skip the BaseCondition fields.
 */
package com.base.entity.condition;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class UserCondition extends BaseCondition {
    private Integer id;

    private String username;

    private String nickname;

    private String token;

    private Integer ruleType;

    private Integer status;

    private String uniqueCode;

    private String searchKey;
}
