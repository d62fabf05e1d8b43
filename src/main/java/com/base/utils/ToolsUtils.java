/*
 * Static helpers for a hyphen-free random identifier and cross-origin response headers.
 */
package com.base.utils;

import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

public class ToolsUtils {

    public static String getUUID() {
        // Removing the four hyphens from a random UUID string leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 允许跨域访问
     */
    public static void setAllowAccessOrigin(HttpServletResponse response) {
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
        response.setHeader("Access-Control-Allow-Headers", "Content-Type, token");
    }
}
