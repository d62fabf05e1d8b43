/*
 * Sets the nginx binary path, nginx config directory and project base path in NgxConst for either
 * a debug or a release mode, and keeps the chosen mode in a shared static field.
 */
package com.base.utils;

import com.base.consts.Const;
import com.base.entity.Server;
import com.base.nginx.consts.NgxConst;

public class DebugHelper {


    public enum DebugMode {
        DEBUG_MODE, // debug模式
        RELEASE_MODE; // 正式模式
    }

    /**
     * Starts in release mode, and update() reapplies whatever mode is stored here.
     */
    public static DebugMode sDebugMode = DebugMode.RELEASE_MODE;// 默认调试模式为release

    public static void update() {
        switchMode(sDebugMode);
    }

    public static void switchMode(DebugMode mode) {
        sDebugMode = mode;
        switch (mode) {
            case DEBUG_MODE:
                NgxConst.setProjectBasePath("./src/main/webapp/");
                NgxConst.setNginxBinPath("openresty");
                NgxConst.setNginxConfigPath("/usr/local/etc/openresty/conf/");
                break;
            case RELEASE_MODE:
                // Release paths come from the stored server config. When none is stored, the
                // method returns early: the mode field is already updated, but NgxConst keeps its
                // previous paths.
                Server server = GlobalConfigLocal.getInstance().get(Const.SYSTEM_CONFIG_SERVER_CONFIG, Server.class);
                if (server == null) {
                    return;
                }
                NgxConst.setProjectBasePath(System.getProperty("player.root"));
                NgxConst.setNginxBinPath(server.getNginxPath());
                NgxConst.setNginxConfigPath(server.getNginxConfig());
                break;
        }
    }

}
