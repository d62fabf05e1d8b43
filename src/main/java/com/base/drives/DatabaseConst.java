/*
 * Resolves filesystem base paths: a fixed directory in debug mode, otherwise the path FileUtils
 * reports.
 */
package com.base.drives;

import com.base.utils.DebugHelper;
import com.base.utils.FileUtils;

public class DatabaseConst {

    public static String getDbBasePath() {
        // Steps up one directory from the base path into a sibling database folder.
        return getBasePath() + "/" + "../" + "database/";
    }

    public static String getBasePath() {
        if (DebugHelper.sDebugMode == DebugHelper.DebugMode.DEBUG_MODE) {
            return "/Users/devuser/Desktop/projects/coding/HiveNginx/target/";
        } else {
            return FileUtils.getBasePath();
        }
    }
}
