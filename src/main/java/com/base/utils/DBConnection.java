/*
 * Runs SQL script files against a DataSource bean, looked up by name in the current web
 * application context, through a lazily created shared instance.
 */
package com.base.utils;

import javax.sql.DataSource;

import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.web.context.ContextLoader;

public class DBConnection {
    private static DBConnection sInstance;

    public static synchronized DBConnection getInstance() {
        if (sInstance == null) {
            sInstance = new DBConnection();
        }
        return sInstance;
    }

    /**
     * 在名为 dataSourceName 的 DataSource 上执行 SQL 脚本
     */
    public void runSqlScript(String dataSourceName, String scriptPath) {
        // getCurrentWebApplicationContext returns null when no web application context is running,
        // and this line then throws NullPointerException.
        DataSource dataSource = ContextLoader.getCurrentWebApplicationContext().getBean(dataSourceName, DataSource.class);
        // The script is read from a file-system path and decoded as UTF-8. By default,
        // ResourceDatabasePopulator splits it on semicolons and stops with a ScriptException at
        // the first failing statement.
        ResourceDatabasePopulator populator = new ResourceDatabasePopulator(new FileSystemResource(scriptPath));
        populator.setSqlScriptEncoding("UTF-8");
        populator.execute(dataSource);
    }
}
