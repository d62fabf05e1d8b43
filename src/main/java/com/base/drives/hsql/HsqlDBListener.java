/*
 * Servlet context listener that stops the shared HSQL database manager when the web application is
 * torn down; startup does nothing here.
 */
package com.base.drives.hsql;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class HsqlDBListener implements ServletContextListener {
    @Override
    public void contextInitialized(ServletContextEvent sce) {
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        HsqlDataBaseManager.getInstance().stop();
    }
}
