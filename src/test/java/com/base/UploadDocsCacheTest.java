/*
 * Exercises three unrelated parts of the webapp. File upload goes through two endpoints with
 * multipart bodies built by hand. The generated API documentation and its UI pages are served by
 * the webapp. The CacheManager singleton is driven directly with mock servlet requests. The cache
 * test works on the shared singleton and clears it partway through, so anything cached by other
 * requests in the same JVM is also affected.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.base.cache.CacheManager;
import com.base.cache.ICacheManager;
import com.base.cache.LruCache;
import com.base.utils.MD5Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Jobs 29–31: upload, API documentation, response cache. */
public class UploadDocsCacheTest extends WebAppTestBase {

    @BeforeClass
    public static void setUp() throws Exception {
        start();
    }

    /**
     * Builds the multipart body byte by byte. namesAndContents alternates file name and content,
     * and each part is named "file" plus the even index (file0, file2, …). An odd-length array
     * would throw at namesAndContents[i + 1]. The boundary includes System.nanoTime(), so it
     * differs between calls and does not occur in the short test contents.
     */
    private static JsonObject upload(String path, String... namesAndContents) throws Exception {
        String boundary = "----hive" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < namesAndContents.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + i + "\"; filename=\"" + namesAndContents[i]
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + namesAndContents[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The closing delimiter, the boundary followed by "--", marks the end of the last part;
        // the same boundary is repeated in the Content-Type header so the server can split the
        // body.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpPost post = new HttpPost(base + path);
        post.setEntity(new ByteArrayEntity(body.toByteArray(), ContentType.create("multipart/form-data; boundary=" + boundary)));
        return json(body(post));
    }

    @Test
    public void uploadSavesEveryFileWithItsMd5() throws Exception {
        // upload.do returns one entry per file in upload order. Each stored name is the MD5 of the
        // content plus the original suffix, e.g. "alpha" is stored as <md5 of alpha>.txt with size
        // 5, its byte length.
        JsonArray byMd5 = data(upload("/api/upload/upload.do", "a.txt", "alpha", "b.bin", "bravo-bravo")).getAsJsonArray();
        assertEquals(2, byMd5.size());
        JsonObject a = byMd5.get(0).getAsJsonObject();
        assertEquals(MD5Utils.String2md5("alpha"), a.get("md5").getAsString());
        assertEquals(5, a.get("size").getAsLong());
        assertEquals("txt", a.get("suffix").getAsString());
        assertTrue(a.get("path").getAsString().endsWith(MD5Utils.String2md5("alpha") + ".txt"));
        // Reading the returned path from disk proves the content was written unchanged, not just
        // reported.
        assertEquals("bravo-bravo", new String(Files.readAllBytes(Paths.get(byMd5.get(1).getAsJsonObject().get("path").getAsString()))));

        // doUpload.do keeps the original file name instead, writing into the upload folder under
        // the test run directory.
        JsonArray byName = data(upload("/api/upload/doUpload.do", "c.txt", "charlie", "d.txt", "delta")).getAsJsonArray();
        assertEquals(2, byName.size());
        assertTrue(byName.get(1).getAsJsonObject().get("path").getAsString().endsWith("/d.txt"));
        assertEquals("delta", new String(Files.readAllBytes(RUN.resolve("upload/d.txt"))));

        // A form-encoded body is not multipart, and the endpoint answers code 400 with a JSON null
        // as data rather than failing the request.
        HttpPost notMultipart = new HttpPost(base + "/api/upload/upload.do");
        notMultipart.setEntity(new StringEntity("x=1", ContentType.APPLICATION_FORM_URLENCODED));
        JsonObject refused = json(body(notMultipart));
        assertEquals(400, refused.get("code").getAsInt());
        assertTrue(refused.get("data").isJsonNull());
    }

    @Test
    public void apiDocsListTheControllers() throws Exception {
        // The docs JSON lists every mapped controller path under "paths"; three paths from
        // different controllers are checked.
        JsonObject paths = json(get("/v2/api-docs", null)).getAsJsonObject("paths");
        assertTrue(paths.has("/ngx/ssl/update.do"));
        assertTrue(paths.has("/api/server/getList.do"));
        assertTrue(paths.has("/api/ngx/getConfigList.do"));
        String page = body(new HttpGet(base + "/swagger-ui.html"));
        assertTrue(page.contains("swagger-ui"));
        assertTrue(body(new HttpGet(base + "/swagger-resources")).contains("/v2/api-docs"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void responseCacheServesUntilExpiryOrRefresh() throws Exception {
        ICacheManager cache = CacheManager.getInstance();
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/statistics/getFileList.do");
        request.setParameter("host", "cached.test");
        // The key is derived from the request's path and parameters, and the value is stored as
        // its JSON text, so the singleton map reads back as {"count":7}.
        cache.put(request, Collections.singletonMap("count", 7));
        assertEquals("{\"count\":7}", cache.get(request));

        MockHttpServletResponse response = new MockHttpServletResponse();
        // On a hit, handleCacheRequest writes the cached JSON to the response and returns true,
        // meaning the request is already answered.
        assertTrue(cache.handleCacheRequest(request, response));
        assertEquals("{\"count\":7}", response.getContentAsString());
        MockHttpServletRequest refresh = new MockHttpServletRequest("GET", "/api/statistics/getFileList.do");
        refresh.setParameter("host", "cached.test");
        refresh.setParameter("refreshCache", "1");
        // A refreshCache parameter makes it return false even though an entry for the same host
        // exists, so the request goes on to its handler.
        assertFalse(cache.handleCacheRequest(refresh, new MockHttpServletResponse()));
        MockHttpServletRequest other = new MockHttpServletRequest("GET", "/api/statistics/getFileList.do");
        other.setParameter("host", "other.test");
        // Only the host parameter differs, and that is enough for a miss.
        assertNull(cache.get(other));

        Thread.sleep(6100);
        assertNull(cache.get(request));

        // at most 4096 entries: the least recently used goes first
        cache.clear();
        // Two entries plus 4095 fillers make 4097 puts into a 4096-entry LRU, forcing exactly one
        // eviction. Reading "first" at i == 100 makes it more recent than "second", so "second" is
        // the least recently used and is evicted while "first" and filler0 survive.
        cache.put("first", "1");
        cache.put("second", "2");
        for (int i = 0; i < 4095; i++) {
            cache.put("filler" + i, "x");
            if (i == 100) {
                cache.get("first");
            }
        }
        assertEquals("1", cache.get("first"));
        assertNull(cache.get("second"));
        assertEquals("x", cache.get("filler0"));

        // after updateConfig an entry lives one hour
        cache.updateConfig();
        cache.put("hourly", "h");
        // Reflection reaches the private mMapCache so the entry's timestamp can be aged instead of
        // waiting an hour.
        java.lang.reflect.Field entries = CacheManager.class.getDeclaredField("mMapCache");
        entries.setAccessible(true);
        CacheManager.CacheEntry entry = ((LruCache<String, CacheManager.CacheEntry>) entries.get(cache)).get("hourly");
        // Aged 59 minutes the entry is still served; two more minutes (61 in total) pass the
        // one-hour lifetime set by updateConfig, and it expires.
        entry.timestamp -= 59 * 60 * 1000L;
        assertEquals("h", cache.get("hourly"));
        entry.timestamp -= 2 * 60 * 1000L;
        assertNull(cache.get("hourly"));
    }
}
