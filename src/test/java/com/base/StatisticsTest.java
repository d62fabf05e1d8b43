package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.base.controller.NgxTimerTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 27–28, with stubs/OpenRestyStats.java reading the access log of the test nginx. */
public class StatisticsTest extends WebAppTestBase {

    @BeforeClass
    public static void setUp() throws Exception {
        start();
    }

    /**
     * Keys each entry of getFileList.do by its "path" field, so the map size is the number of
     * distinct paths returned; a later entry with the same path replaces an earlier one.
     */
    private static Map<String, JsonObject> filesOf(String query) throws Exception {
        Map<String, JsonObject> files = new HashMap<>();
        for (JsonElement f : data(json(get("/api/statistics/getFileList.do?" + query, null))).getAsJsonArray()) {
            files.put(f.getAsJsonObject().get("path").getAsString(), f.getAsJsonObject());
        }
        return files;
    }

    @Test
    public void fileRankingCountsRequestsPerPath() throws Exception {
        // Must come before the requests: a scheduled recordFileStatistics between the requests and
        // the explicit call would take the new log lines and split the counts.
        clearOfScheduledRuns();
        addHost("rank.test", upstreamOne, "");
        for (int i = 0; i < 3; i++) {
            viaNginx("rank.test", "/video/one.mp4");
        }
        viaNginx("rank.test", "/two.js");
        viaNginx("rank.test", "/missing.png");
        viaNginx("rank.test", "/dir/");
        mvc.getBean(NgxTimerTask.class).recordFileStatistics();

        Map<String, JsonObject> files = filesOf("host=rank.test");
        assertEquals(3, files.get("/video/one.mp4").get("count").getAsInt());
        assertEquals(1, files.get("/two.js").get("count").getAsInt());
        assertEquals(1, files.get("/missing.png").get("count").getAsInt());
        // Four paths were requested but only three rows are expected: the directory request
        // "/dir/" is left out, while the 404 for /missing.png (the upstream answers 404 for any
        // path containing "missing") still counts.
        assertEquals(3, files.size());
        // The url filter takes host and path together as one value.
        assertEquals(1, filesOf("url=rank.test/two.js").size());

        viaNginx("rank.test", "/two.js");
        mvc.getBean(NgxTimerTask.class).recordFileStatistics();
        assertEquals(2, filesOf("path=/two.js").get("/two.js").get("count").getAsInt());

        // The id comes from the first listing; after clearFileCount.do a lookup by that id finds
        // no row, so the call removes the row rather than zeroing its count.
        int id = files.get("/two.js").get("id").getAsInt();
        get("/api/statistics/clearFileCount.do?id=" + id, null);
        assertEquals(0, filesOf("id=" + id).size());
        get("/api/statistics/clearFileList.do", null);
        assertEquals(0, filesOf("").size());
    }

    @Test
    public void statusListGroupsTheStoredRecordsByHost() throws Exception {
        clearOfScheduledRuns();
        addHost("status.test", upstreamTwo, "");
        for (int i = 0; i < 3; i++) {
            viaNginx("status.test", "/ok");
        }
        viaNginx("status.test", "/missing");
        NgxTimerTask task = mvc.getBean(NgxTimerTask.class);
        task.domainStatusStatistic();
        task.recordStatusStatistics();

        // The reply's data is an object keyed by host, each holding an array of stored records;
        // filtering by host leaves exactly one key.
        JsonObject byHost = data(json(get("/api/statistics/getStatusList.do?host=status.test", null))).getAsJsonObject();
        assertEquals(1, byHost.size());
        JsonArray records = byHost.getAsJsonArray("status.test");
        // The last array element is taken as the record this test just stored; earlier elements
        // may come from scheduled runs.
        JsonObject latest = records.get(records.size() - 1).getAsJsonObject();
        // Three "/ok" requests give 200, and "/missing" gives 404 from upstreamTwo, which is
        // counted in the 4xx bucket as status400.
        assertEquals(3, latest.get("status200").getAsInt());
        assertEquals(1, latest.get("status400").getAsInt());
        assertTrue(latest.get("reqt").getAsFloat() > 0);
        assertTrue(latest.get("flow").getAsFloat() > 0);
        assertTrue(data(json(get("/api/statistics/getStatusList.do", null))).getAsJsonObject().has("status.test"));
    }
}
