/*
 * Runs the master and slave features against one app that registers to itself, so each call goes
 * out over HTTP and comes back to the same node. The first test covers registration, the node
 * list, the alive refresh and deletion. The second has a sync pull settings from that master,
 * write them for nginx and leave one record per setting. The third checks that the config list
 * needs the master key, and that a sync with no master or an unreachable one fails and is
 * recorded.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.base.service.MasterServerService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 24–26: the node is its own master (127.0.0.1, its own port and masterKey). */
public class ClusterTest extends WebAppTestBase {

    @BeforeClass
    public static void setUp() throws Exception {
        start();
    }

    private static JsonObject setMaster(String port, String key) throws Exception {
        return adminGet("/api/master/update.do?masterIp=127.0.0.1&masterPort=" + port + "&masterKey=" + key);
    }

    /**
     * Port of the running app, taken after the last colon of base: a base ending in ':8123' gives
     * '8123'.
     */
    private static String port() {
        return base.substring(base.lastIndexOf(':') + 1);
    }

    @Test
    public void slaveRegistersAndMasterListsIt() throws Exception {
        String masterKey = localServer().get("masterKey").getAsString();
        String uuid = localServer().get("uuid").getAsString();
        // A wrong key fails registration.
        assertEquals("注册失败", setMaster(port(), "wrong-key").get("msg").getAsString());
        // Port 1 has nothing listening, so registration fails, yet the next line shows the master
        // settings are still stored with that port.
        assertEquals("注册失败", setMaster("1", masterKey).get("msg").getAsString());
        assertEquals("1", data(adminGet("/api/master/get.do")).getAsJsonObject().get("masterPort").getAsString());
        assertEquals("注册成功", setMaster(port(), masterKey).get("msg").getAsString());
        JsonObject master = data(adminGet("/api/master/get.do")).getAsJsonObject();
        assertEquals(port(), master.get("masterPort").getAsString());
        assertEquals(1, master.get("registerType").getAsInt());

        // The loop keeps the last entry of the list. An empty list would leave slave null and make
        // the next line throw.
        JsonObject slave = null;
        for (JsonElement s : data(adminGet("/api/server/getList.do?uuid=" + uuid)).getAsJsonArray()) {
            slave = s.getAsJsonObject();
        }
        assertTrue(slave.get("running").getAsBoolean());
        assertEquals(uuid, data(adminGet("/api/server/get.do?id=" + slave.get("id").getAsInt())).getAsJsonObject().get("uuid").getAsString());
        // The alive refresh is called with no token and finds the node by uuid alone; an unknown
        // uuid reports failure.
        assertEquals("刷新成功", json(get("/api/server/updateAliveStatus.do?uuid=" + uuid, null)).get("msg").getAsString());
        assertEquals("刷新失败", json(get("/api/server/updateAliveStatus.do?uuid=nobody", null)).get("msg").getAsString());
        assertEquals("删除成功", adminGet("/api/server/delete.do?uuid=" + uuid).get("msg").getAsString());
        assertEquals(0, data(adminGet("/api/server/getList.do?uuid=" + uuid)).getAsJsonArray().size());
    }

    @Test
    public void syncPullsTheMastersSettingsAndRecordsIt() throws Exception {
        // Registers the node to itself so that the sync below pulls from this same app.
        setMaster(port(), localServer().get("masterKey").getAsString());
        addHost("synced.test", upstreamTwo, "");
        get("/ngx/record/clearSyncList.do", null);
        JsonObject reply = json(get("/ngx/sync/submit.do?configs=ngx_server,ngx_block_agent", null));
        assertEquals(reply.toString(), "同步成功", reply.get("msg").getAsString());
        reloaded();
        assertEquals("200 two:/s", viaNginx("synced.test", "/s"));
        JsonArray records = data(json(get("/ngx/record/getSyncList.do?ngxKey=ngx_server&status=1", null))).getAsJsonArray();
        assertEquals(1, records.size());
        assertEquals("主机域名配置", records.get(0).getAsJsonObject().get("ngxName").getAsString());
        // There is one record per requested key, so ngx_server and ngx_block_agent give two.
        assertEquals(2, data(json(get("/ngx/record/getSyncList.do", null))).getAsJsonArray().size());

        // With no configs parameter every setting is pulled, so more than ten records appear.
        assertEquals(200, json(get("/ngx/sync/submit.do", null)).get("code").getAsInt());
        assertTrue(data(json(get("/ngx/record/getSyncList.do", null))).getAsJsonArray().size() > 10);
        assertEquals("清空成功", json(get("/ngx/record/clearSyncList.do", null)).get("msg").getAsString());
        assertEquals(0, data(json(get("/ngx/record/getSyncList.do", null))).getAsJsonArray().size());
    }

    @Test
    public void configListNeedsTheMasterKeyAndSyncWithoutMasterFails() throws Exception {
        String masterKey = localServer().get("masterKey").getAsString();
        // A secretKey that is not the master key is refused with 401.
        assertEquals(401, json(get("/api/ngx/getConfigList.do?secretKey=bad&keys=ngx_main", null)).get("code").getAsInt());
        JsonArray configs = data(json(get("/api/ngx/getConfigList.do?secretKey=" + masterKey + "&keys=ngx_main,ngx_map", null))).getAsJsonArray();
        assertEquals(2, configs.size());
        // Configs come back in the order the keys were asked for.
        assertEquals("ngx_main", configs.get(0).getAsJsonObject().get("ngxKey").getAsString());

        get("/ngx/record/clearSyncList.do", null);
        // Removes the stored master so that the submit cannot find one.
        mvc.getBean(MasterServerService.class).clear();
        JsonObject noMaster = json(get("/ngx/sync/submit.do", null));
        assertEquals(500, noMaster.get("code").getAsInt());
        assertEquals("节点没有查到主节点信息", noMaster.get("msg").getAsString());

        setMaster("1", masterKey);
        assertEquals(500, json(get("/ngx/sync/submit.do", null)).get("code").getAsInt());
        JsonArray errors = data(json(get("/ngx/record/getSyncList.do?status=0", null))).getAsJsonArray();
        // Both failed submits since the clear are recorded with status 0. The entry at index 1
        // carries the request failure against port 1.
        assertEquals(2, errors.size());
        assertEquals("请求主节点失败", errors.get(1).getAsJsonObject().get("reason").getAsString());
        // Restores self-registration so that tests run after this one find a reachable master.
        setMaster(port(), masterKey);
    }
}
