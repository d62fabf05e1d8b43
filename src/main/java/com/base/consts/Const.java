/*
 * Holds shared constants: role codes, user status codes, server type codes, a config file path and
 * limits for statistics.
 */
package com.base.consts;

public class Const {

    public static final String CONST_KEY = "YOUR_CONST_KEY";

    public static final int ROLE_ADMIN = 1;
    public static final int ROLE_NORMAL = 2;

    /**
     * Zero marks an active user, while role codes start at one.
     */
    public static final int USER_STATUS_ACTIVE = 0;
    public static final int USER_STATUS_DELETE = 1;

    public static final int SERVER_TYPE_MASTER = 0;
    public static final int SERVER_TYPE_SLAVE = 1;

    /**
     * A relative path, so it resolves against the process working directory.
     */
    public static final String SYSTEM_CONFIG_SERVER_CONFIG = "./database/server.config";

    public static final int STATUS_STATISTICS_MAX_DAY = 10;

    public static final int FILE_STATISTICS_MAX_FILE_COUNT = 10000;



}
