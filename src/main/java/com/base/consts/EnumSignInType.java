/*
 * Lists the two ways of signing in: logging in and registering.
 */
package com.base.consts;

public enum  EnumSignInType {
    //登录方式
    Login,
    Register,

}
