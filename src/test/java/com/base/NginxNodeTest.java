/*
 * Checks that setting up the local node writes the full set of nginx files and that nginx accepts
 * and serves them. It also checks that updating the node, or setting it up again as slave or
 * master, rewrites a config that nginx still accepts. Finally it checks that when nginx refuses a
 * setting, nginx's own error text reaches the caller and the host can then be saved with a valid
 * value.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 10–12: set up the local node, write every nginx file, check, start and reload nginx. */
public class NginxNodeTest extends WebAppTestBase {

    @BeforeClass
    public static void setUp() throws Exception {
        start();
    }

    @Test
    public void setUpWritesEveryFileThatNginxAcceptsAndServes() throws Exception {
        // Each path is relative to NGINX_CONFIG and must exist as a regular file.
        for (String file : new String[]{"nginx.conf", "server_log.conf", "nginx/map.conf", "nginx/cache_path_list.conf",
                "http/servers.conf", "block/block_agent_list.conf", "block/block_url_list.conf", "block/block_referer_list.conf",
                "block/block_redirect_list.conf", "region/block_region_list.conf", "cache/cache_location.conf",
                "cache/cache_location_refuse.conf", "qps/limit_req.conf", "qps/limit_req_zone.conf"}) {
            assertTrue(file, Files.isRegularFile(NGINX_CONFIG.resolve(file)));
        }
        assertTrue(readConfig("nginx.conf").contains("pid " + NGINX_CONFIG + "/logs/nginx.pid;"));
        // These tests read a reply starting with '0 ' as nginx -t passing.
        assertTrue(nginx("-t").startsWith("0 "));
        addHost("node.test", upstreamOne, "");
        assertEquals("200 one:/hello", viaNginx("node.test", "/hello"));
    }

    @Test
    public void updateAndSlaveSetUpRewriteTheNode() throws Exception {
        // Passed to every set-up call so that the node keeps using the test's nginx binary and
        // config folder.
        String configPath = "&nginxPath=" + NGINX_BIN + "&nginxConfig=" + NGINX_CONFIG;
        // The supplied serverKey and masterKey must be stored as given, as the checks on
        // localServer() show.
        JsonObject updated = adminGet("/api/local/update.do?serverName=renamed&serverIp=127.0.0.1&serverType=0&serverKey=sk-kept&masterKey=mk-kept" + configPath);
        assertEquals("renamed", updated.getAsJsonObject("data").get("serverName").getAsString());
        JsonObject stored = localServer();
        assertEquals("renamed", stored.get("serverName").getAsString());
        assertEquals("sk-kept", stored.get("serverKey").getAsString());
        assertEquals("mk-kept", stored.get("masterKey").getAsString());
        // serverType=1 sets the node up as a slave, and the rewritten config must still pass nginx
        // -t.
        JsonObject slave = adminGet("/api/local/initSlave.do?serverName=slave&serverIp=127.0.0.1&serverType=1" + configPath);
        assertEquals(1, slave.getAsJsonObject("data").get("serverType").getAsInt());
        assertTrue(nginx("-t").startsWith("0 "));
        // initMaster without the admin token is refused with 401.
        assertEquals(401, json(get("/api/local/initMaster.do?serverName=x", null)).get("code").getAsInt());
        assertEquals(200, adminGet("/api/local/initMaster.do?serverName=test-master&serverIp=127.0.0.1&serverType=0" + configPath).get("code").getAsInt());
    }

    @Test
    public void settingNginxRejectsIsReportedWithItsMessage() throws Exception {
        // nginx does not know fair as a directive here, so the save fails with 500 and carries
        // nginx's own message.
        JsonObject fair = addHost("fair.test", upstreamOne, ",\"balance_type\":\"fair\"");
        assertEquals(500, fair.get("code").getAsInt());
        assertTrue(fair.get("msg").getAsString(), fair.get("msg").getAsString().contains("unknown directive \"fair\""));
        // The same host then saves with least_conn and serves, so the refused attempt does not
        // block a later save.
        assertEquals(200, addHost("fair.test", upstreamOne, ",\"balance_type\":\"least_conn\"").get("code").getAsInt());
        assertEquals("200 one:/x", viaNginx("fair.test", "/x"));
    }
}
