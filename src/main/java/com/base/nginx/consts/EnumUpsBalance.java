/*
 * Upstream balancing methods; toString returns the key, the only way to read it since the field is
 * private.
 */
package com.base.nginx.consts;

import com.google.gson.annotations.SerializedName;

public enum EnumUpsBalance
{
    @SerializedName("weight")
    weight("weight"),
    /**
     * circle has an empty key, so it prints nothing.
     */
    @SerializedName("circle")
    circle(""),
    @SerializedName("ip_hash")
    ip_hash("ip_hash"),     // ip会话粘滞
    /**
     * Prints as hash $request_uri.
     */
    @SerializedName("url_hash")
    url_hash("hash $request_uri"),  // url会话粘滞
    @SerializedName("least_conn")
    least_conn("least_conn"), //最少连接
    @SerializedName("fair")
    fair("fair"), // 按后端服务器的响应时间来分配请求，响应时间短的优先分配。
    ;
    private String key;
    EnumUpsBalance(String key)
    {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
