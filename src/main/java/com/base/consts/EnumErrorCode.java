/*
 * Pairs each error case with a numeric code and a Chinese message for users, which getCode and
 * getMsg return.
 */
package com.base.consts;

public enum EnumErrorCode {

    SignInFailed(400, "注册失败"),
    AuthorisedFailed(401, "用户认证失败"),
    AccessDenied(403, "无权限访问"),
    ServerError(500, "服务器出错，请重试或联系管理员"),

    /**
     * Codes from 999 upward are specific to this application, and those above it match HTTP status
     * numbers.
     */
    ParamError(999, "参数不正确"),
    InvalidInviteCode(1000, "邀请码错误或失效"),
    WrongInvitePhone(1001, "不能邀请自己"),
    FailedInvite(1002, "已邀请成功或服务器内部错误"),
    ConsumeFailed(1003, "消费失败"),
    ShareFailed(1004, "确认分享失败"),

    /**
     * This lone semicolon ends the constant list so that fields and the constructor can follow.
     */
    ;

    private int code;
    private String msg;

    private EnumErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }
}
