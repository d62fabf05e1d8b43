/*
 * On/off switch; JSON names and toString output match, so on serializes as on and prints as on,
 * with label fields for display.
 */
package com.base.nginx.consts;

import com.google.gson.annotations.SerializedName;

public enum EnumOnOff
{
    @SerializedName("on")
    on("on","开启"),
    @SerializedName("off")
    off("off","关闭"),
    ;
    public String status;
    public String name;
    EnumOnOff(String status, String name)
    {
        this.status = status;
        this.name = name;
    }

    @Override
    public String toString() {
        return status;
    }
}
