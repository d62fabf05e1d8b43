/*
 * Runs one embedded HSQLDB server through a lazily created shared instance: start builds and
 * launches a server for the single database ng_db, and stop shuts that server down.
 */
package com.base.drives.hsql;

import com.base.drives.DatabaseConst;

import java.io.PrintWriter;

import org.hsqldb.Database;
import org.hsqldb.server.Server;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HsqlDataBaseManager {
    private static HsqlDataBaseManager sInstance;

    private static final Logger log = LoggerFactory.getLogger(HsqlDataBaseManager.class);
    private Server server = null;
    private String dbName = "ng_db";

    public static HsqlDataBaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new HsqlDataBaseManager();
        }
        return sInstance;
    }

    /**
     * Serves the database in slot 0 from the hsql folder under the shared base path on port 9001,
     * and sends server log and error output to standard out.
     */
    public void start() {
        log.info("**************Hsqldb 正在启动中**************8");
        server = new Server();
        server.setDatabaseName(0, dbName);
        server.setDatabasePath(0, DatabaseConst.getDbBasePath() + "hsql/" + dbName);
        server.setPort(9001);
        server.setLogWriter(new PrintWriter(System.out));
        server.setErrWriter(new PrintWriter(System.out));
        server.start();
        log.info("Server Hsqldb Start ...");
    }

    /**
     * Must follow start, because server is only assigned there; it halts the listener first, then
     * closes client connections and the catalogs immediately.
     */
    public void stop() {
        log.info("**************8Hsqldb 正在停止中**************");
        server.stop();
        server.signalCloseAllServerConnections();
        server.shutdownCatalogs(Database.CLOSEMODE_IMMEDIATELY);
    }
}
