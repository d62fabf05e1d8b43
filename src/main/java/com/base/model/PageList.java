/*
 * One page of query results: the items, the zero-based start offset, the page size, the total
 * match count and the condition that produced the page. Lombok @Data generates the accessors,
 * equals, hashCode and toString.
 */
package com.base.model;

import com.base.entity.condition.BaseCondition;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

@Data
@ApiModel("返回分页实体")
public class PageList<T, U extends BaseCondition> {

    @ApiModelProperty(value = "数据列表", name = "数据列表")
    private List<T> list;

    @ApiModelProperty(value = "开始(0开始)", name = "开始")
    private int start;

    @ApiModelProperty(value = "每页大小", name = "每页大小")
    private int size;

    @ApiModelProperty(value = "总数", name = "总书")
    private int totalCount;
    
    @ApiModelProperty(value = "查询条件", name = "查询条件")
    private U queryParam;

}
