/*
 * Upstream scheme choices, each with a config value (type, returned by toString) and a display
 * name. httphttps maps to nginx's $scheme variable, so the request's own scheme is passed through.
 */
package com.base.nginx.consts;

import com.google.gson.annotations.SerializedName;

public enum EnumHttpUps
{
    @SerializedName("http")
    http("http","Http"),  // 后台可以支持Http
    @SerializedName("https")
    https("https","Https"),  // 后台可以支持Https
    @SerializedName("httphttps")
    httphttps("$scheme","Http和Https"), // http和https都可以支持
    ;
    public String type;
    public String name;
    EnumHttpUps(String type, String name)
    {
        this.type = type;
        this.name = name;
    }

    @Override
    public String toString() {
        return type;
    }
}
