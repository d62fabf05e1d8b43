/*
 * Pairs each nodelay choice with the text written into nginx configuration and a display label.
 * toString returns that text, so nodelay_off renders as an empty string.
 */
package com.base.nginx.consts;

import com.google.gson.annotations.SerializedName;

public enum EnumLimitNodelay
{
    /**
     * SerializedName keeps Gson's JSON value equal to the constant name.
     */
    @SerializedName("nodelay_on")
    nodelay_on("nodelay","不延迟处理"),
    @SerializedName("nodelay_off")
    nodelay_off("","延迟处理"),
    ;
    public String type;
    public String name;
    EnumLimitNodelay(String type, String name)
    {
        this.type = type;
        this.name = name;
    }

    @Override
    public String toString() {
        return type;
    }
}
