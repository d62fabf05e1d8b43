/*
 * Two referer options whose JSON names differ from their printed text: none prints none, while off
 * prints an empty string.
 */
package com.base.nginx.consts;

import com.google.gson.annotations.SerializedName;

public enum EnumRefererNone
{
    @SerializedName("off")
    off("","不允许没有http_refer"),
    @SerializedName("none")
    none("none","允许没有http_refer"),
    ;
    public String status;
    public String name;
    EnumRefererNone(String status, String name)
    {
        this.status = status;
        this.name = name;
    }

    @Override
    public String toString() {
        return status;
    }
}
