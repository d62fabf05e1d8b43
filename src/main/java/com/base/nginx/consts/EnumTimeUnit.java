/*
 * Time units, each pairing a short suffix with a Chinese display name; the suffix is returned by
 * toString and matches the Gson name. Case matters: m is minutes while M is months.
 */
package com.base.nginx.consts;

import com.google.gson.annotations.SerializedName;

public enum EnumTimeUnit {
    @SerializedName("ms")
    ms("ms","毫秒"),
    @SerializedName("s")
    s("s","秒"),
    @SerializedName("m")
    m("m","分钟"),
    @SerializedName("h")
    h("h","小时"),
    @SerializedName("d")
    d("d", "天"),
    @SerializedName("w")
    w("w", "星期"),
    @SerializedName("M")
    M("M", "月"),
    @SerializedName("y")
    y("y", "年"),
    ;
    public String unit;
    public String name;
    EnumTimeUnit(String unit, String name)
    {
        this.unit = unit;
        this.name = name;
    }

    @Override
    public String toString() {
        return unit;
    }
}
