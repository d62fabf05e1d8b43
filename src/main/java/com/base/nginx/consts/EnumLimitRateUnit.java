/*
 * Rate units for request limiting; JSON uses names such as r_s while toString gives the slash
 * form, e.g. r_s prints as r/s.
 */
package com.base.nginx.consts;

import com.google.gson.annotations.SerializedName;

public enum EnumLimitRateUnit {
    @SerializedName("r_s")
    r_s("r/s","每妙"),
    @SerializedName("r_m")
    r_m("r/m","每分钟"),
    @SerializedName("r_h")
    r_h("r/h","每小时"),
    ;
    public String type;
    public String name;
    EnumLimitRateUnit(String type, String name)
    {
        this.type = type;
        this.name = name;
    }

    @Override
    public String toString() {
        return type;
    }
}
