/*
 * Match operators with display labels; Gson maps JSON names like reg_case to constants, and
 * toString returns the operator symbol, e.g. reg_ignore_case prints ~*.
 */
package com.base.nginx.consts;

import com.google.gson.annotations.SerializedName;

public enum EnumMatchRule
{
    @SerializedName("equal")
    equal("=","精确匹配"),

    @SerializedName("reg_case")
    reg_case("~","正则匹配（区分大小写）"),

    @SerializedName("reg_ignore_case")
    reg_ignore_case("~*","正则匹配（不区分大小写）"),

    @SerializedName("reg_not_case")
    reg_not_case("!~","正则不匹配（区分大小写）"),

    @SerializedName("reg_not_ignore_case")
    reg_not_ignore_case("!~*","正则不匹配（不区分大小写）"),

    @SerializedName("path")
    path("^~","路径匹配"),

    @SerializedName("all")
    all("/","全部匹配"),

    /**
     * Empty rule makes toString return an empty string, so no operator symbol precedes whatever
     * follows it.
     */
    @SerializedName("normal")
    normal("","最长字符匹配"),
    ;
    public String rule;
    public String name;
    EnumMatchRule(String rule, String name)
    {
        this.rule = rule;
        this.name = name;
    }

    @Override
    public String toString() {
        return rule;
    }
}
