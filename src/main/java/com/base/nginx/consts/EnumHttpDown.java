/*
 * Protocol choice mapped to and from JSON by Gson; each constant holds a type token and a display
 * label.
 */
package com.base.nginx.consts;

import com.google.gson.annotations.SerializedName;

public enum EnumHttpDown
{
    @SerializedName("http")
    http("http","Http"),
    @SerializedName("https")
    https("https","Https"),
    @SerializedName("httphttps")
    httphttps("httphttps","Http和Https"),
    ;
    public String type;
    public String name;
    EnumHttpDown(String type, String name)
    {
        this.type = type;
        this.name = name;
    }

    /**
     * Concatenation prints the type token, never the label.
     */
    @Override
    public String toString() {
        return type;
    }
}
