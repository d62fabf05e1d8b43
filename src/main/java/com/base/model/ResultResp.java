/*
 * Carries a status code, message and typed payload as one response with Swagger model metadata,
 * and each constructor fills a different subset of the three.
 */
package com.base.model;

import com.base.consts.EnumErrorCode;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;

@ApiModel("通用返回model")
@Getter
@Setter
public class ResultResp<T> {
    /**
     * Success path that sets code 200 and leaves msg null.
     */
    public ResultResp(T data) {
        this.data = data;
        this.code = 200;
    }

    /**
     * Error path that leaves data null.
     */
    public ResultResp(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Copies both values from the enum constant, so a null argument throws.
     */
    public ResultResp(EnumErrorCode code) {
        this.code = code.getCode();
        this.msg = code.getMsg();
    }

    @ApiModelProperty(name = "code",value = "code")
    private int code;
    @ApiModelProperty(name = "返回错误信息",value = "返回错误信息")
    private String msg;
    @ApiModelProperty(name = "返回实体",value = "返回实体")
    private T data;


}
