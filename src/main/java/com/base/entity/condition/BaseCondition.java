/*
 * Shared query criteria for paging, sorting, a time window and a search keyword, exposed through
 * hand-written accessors. ListUtil.matches reads only fields declared on the condition's own
 * class. These private fields therefore take no part in that matching when a subclass instance is
 * passed there.
 */
package com.base.entity.condition;

import java.util.Date;

/**
 * 查询条件的公共部分：分页、排序、时间范围、搜索关键字
 */
public class BaseCondition {
    private Integer cIndex;

    private Integer cOffset;

    /**
     * The boxed fields start as null, so an unset value can be told apart from zero. cDesc is a
     * primitive and defaults to false.
     */
    private boolean cDesc;

    private String cOrderBy;

    private Date cStartTime;

    private Date cEndTime;

    private String cSearchKey;

    /**
     * With the name getcIndex, JavaBeans introspection reports the property as cIndex; a getCIndex
     * name would map to CIndex instead.
     */
    public Integer getcIndex() {
        return cIndex;
    }

    public void setcIndex(Integer cIndex) {
        this.cIndex = cIndex;
    }

    public Integer getcOffset() {
        return cOffset;
    }

    public void setcOffset(Integer cOffset) {
        this.cOffset = cOffset;
    }

    public boolean iscDesc() {
        return cDesc;
    }

    public void setcDesc(boolean cDesc) {
        this.cDesc = cDesc;
    }

    public String getcOrderBy() {
        return cOrderBy;
    }

    public void setcOrderBy(String cOrderBy) {
        this.cOrderBy = cOrderBy;
    }

    public Date getcStartTime() {
        return cStartTime;
    }

    public void setcStartTime(Date cStartTime) {
        this.cStartTime = cStartTime;
    }

    public Date getcEndTime() {
        return cEndTime;
    }

    public void setcEndTime(Date cEndTime) {
        this.cEndTime = cEndTime;
    }

    public String getcSearchKey() {
        return cSearchKey;
    }

    public void setcSearchKey(String cSearchKey) {
        this.cSearchKey = cSearchKey;
    }
}
