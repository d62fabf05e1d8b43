/*
 * Picks the client address for a request, preferring X-Forwarded-For, then X-Real-IP, then the
 * socket peer.
 */
package com.base.utils;

import javax.servlet.http.HttpServletRequest;

public class IpUtil {

    /**
     * 请求方的 IP，经过代理时取 X-Forwarded-For 的第一个
     */
    public static String getUserIP(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (!TextUtils.isEmpty(ip) && !"unknown".equalsIgnoreCase(ip)) {
            // Only the first entry of a chain like "a, b, c" is kept, trimmed of spaces. The value
            // "unknown" falls through to the next source.
            return ip.split(",")[0].trim();
        }
        ip = request.getHeader("X-Real-IP");
        if (!TextUtils.isEmpty(ip) && !"unknown".equalsIgnoreCase(ip)) {
            return ip;
        }
        return request.getRemoteAddr();
    }
}
