/*
 * Null-tolerant string checks plus typed request-parameter readers. Each reader falls back to a
 * default when the parameter is missing, and the numeric and date readers also fall back when it
 * does not parse.
 */
package com.base.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        // Whitespace counts as content, so " " is not empty.
        return str == null || str.length() == 0;
    }

    public static boolean hasParameter(HttpServletRequest request, String name) {
        return request.getParameter(name) != null;
    }

    /**
     * A parameter that is present but empty is returned as an empty string, not as the default.
     */
    public static String getParameter(HttpServletRequest request, String name, String defaultValue) {
        String value = request.getParameter(name);
        return value == null ? defaultValue : value;
    }

    /**
     * @param decode 是否再做一次 URL 解码（前端对中文关键字编码后提交）
     */
    public static String getParameter(HttpServletRequest request, String name, String defaultValue, boolean decode) {
        String value = getParameter(request, name, defaultValue);
        if (!decode || value == null) {
            return value;
        }
        try {
            // This decodes a second time on top of the container's own parameter decoding, so a
            // "+" left in the value becomes a space. A malformed sequence makes URLDecoder throw,
            // and the undecoded value is returned.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    public static Integer getParameter(HttpServletRequest request, String name, Integer defaultValue) {
        try {
            // A missing parameter throws NullPointerException on trim, and bad text throws
            // NumberFormatException; both give the default. For example, " 42 " gives 42 and "4.2"
            // gives the default.
            return Integer.valueOf(request.getParameter(name).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static Long getParameter(HttpServletRequest request, String name, Long defaultValue) {
        try {
            return Long.valueOf(request.getParameter(name).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static Boolean getParameter(HttpServletRequest request, String name, Boolean defaultValue) {
        String value = request.getParameter(name);
        // Only "true" in any case, or "1", reads as true. Any other non-empty value, such as "yes"
        // or "0", reads as false instead of the default.
        return isEmpty(value) ? defaultValue : Boolean.valueOf("true".equalsIgnoreCase(value) || "1".equals(value));
    }

    /**
     * 日期参数为毫秒数
     */
    public static Date getParameter(HttpServletRequest request, String name, Date defaultValue) {
        // The cast selects the Long overload. A missing or non-numeric value gives defaultValue;
        // otherwise the number is taken as epoch milliseconds.
        Long time = getParameter(request, name, (Long) null);
        return time == null ? defaultValue : new Date(time);
    }
}
