/*
 * Drives each nginx settings endpoint through the app, then checks both the generated config text
 * under NGINX_CONFIG and how nginx answers real requests. Several areas are covered: hosts are
 * added, replaced and deleted; per-host and global block lists, redirects, cache rules, cache
 * folders and TLS certificates are written, reordered and removed; bad input is refused with a
 * message. Hosts are added with upstreamOne or upstreamTwo, whose replies read 'one:' or 'two:'
 * followed by the path. Two tests work below the web layer: one fires parallel inserts at the JSON
 * store, and one parses nginx text and renders a template that cannot be filled.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.base.drives.xfdb.XFDataBaseTool;
import com.base.utils.NginxUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.SSLContext;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 13–23: every /ngx/* editing job, through the files nginx reads and what nginx then does. */
public class NgxSettingsTest extends WebAppTestBase {

    @BeforeClass
    public static void setUp() throws Exception {
        start();
    }

    /**
     * Status code of a JSON reply. The tests below expect 200 on success, 500 when a setting is
     * refused and 401 without the admin token.
     */
    private static int code(JsonObject reply) {
        return reply.get("code").getAsInt();
    }

    @Test
    public void hostsAreAddedReplacedAndDeleted() throws Exception {
        addHost("a.hosts.test", upstreamOne, ",\"balance_type\":\"ip_hash\"");
        addHost("b.hosts.test", upstreamTwo, ",\"balance_type\":\"url_hash\"");
        assertEquals("200 one:/p", viaNginx("a.hosts.test", "/p"));
        assertEquals("200 two:/p", viaNginx("b.hosts.test", "/p"));
        // url_hash on b.hosts.test is written as a hash on the request URI, and map.conf gains a
        // line pairing that host with http.
        assertTrue(readConfig("http/servers.conf").contains("hash $request_uri;"));
        assertTrue(readConfig("nginx/map.conf").contains("b.hosts.test http;"));

        // Adding an existing host again replaces it, so a.hosts.test now reaches upstreamTwo.
        addHost("a.hosts.test", upstreamTwo, "");
        assertEquals("200 two:/p", viaNginx("a.hosts.test", "/p"));
        assertEquals(200, code(adminGet("/ngx/server/delete.do?host=b.hosts.test")));
        reloaded();
        assertFalse(readConfig("http/servers.conf").contains("b.hosts.test"));
        // With the host deleted, its name no longer routes to upstreamTwo.
        assertFalse(viaNginx("b.hosts.test", "/p").contains("two:/p"));
    }

    @Test
    public void perHostListsApplyToTheirHostOnly() throws Exception {
        addHost("blk.test", upstreamOne, "");
        addHost("free.test", upstreamOne, "");
        // type=0 is the list used here to refuse matches; the white list further down uses type=1.
        String q = "/ngx/server/block/update.do?host=blk.test&type=0&blockType=";
        assertEquals(200, code(postData(q + "agent", "{\"uuid\":\"ua1\",\"url\":\"BadBot\",\"enable\":true}")));
        assertEquals(200, code(postData(q + "redirect", "{\"uuid\":\"rd1\",\"url\":\"^/old/(.*)$\",\"rewrite\":\"http://new.test/$1\",\"enable\":true}")));
        assertEquals(200, code(postData(q + "url", "{\"uuid\":\"ip1\",\"url\":\"127.0.0.1\",\"enable\":true}")));
        reloaded();
        assertTrue(readConfig("block_server/blk.test_block_agent_list.conf").contains("\"BadBot\""));
        assertEquals("403", viaNginx("blk.test", "/", "User-Agent", "Mozilla").substring(0, 3));
        // The same agent on free.test passes, so the host's lists do not leak to other hosts.
        assertEquals("200 one:/", viaNginx("free.test", "/", "User-Agent", "BadBot"));

        assertEquals(200, code(adminGet("/ngx/server/block/delete.do?host=blk.test&type=0&blockType=url&uuid=ip1")));
        reloaded();
        assertFalse(readConfig("block_server/blk.test_block_url_list.conf").contains("127.0.0.1"));
        assertEquals("200 one:/", viaNginx("blk.test", "/", "User-Agent", "Mozilla"));
        assertTrue(viaNginx("blk.test", "/", "User-Agent", "BadBot").startsWith("403"));
        assertTrue(viaNginx("blk.test", "/old/page").startsWith("302 http://new.test/page"));

        // white list mode: only the listed agents pass
        assertEquals(200, code(postData("/ngx/server/block/update.do?host=blk.test&type=1&blockType=agent", "{\"uuid\":\"w1\",\"url\":\"GoodBot\",\"enable\":true}")));
        // changeModeType is the call that switches the host's agent filter to the type=1 list.
        assertEquals(200, code(postData("/ngx/server/block/changeModeType.do?host=blk.test&type=1&blockType=agent", "{}")));
        reloaded();
        // GoodBot/1.0 passes though the entry reads GoodBot, so the match is not exact equality.
        assertEquals("200 one:/", viaNginx("blk.test", "/", "User-Agent", "GoodBot/1.0"));
        assertTrue(viaNginx("blk.test", "/", "User-Agent", "Mozilla").startsWith("403"));

        // a host that has no referer list yet gets one in the mode asked for
        assertEquals(200, code(postData("/ngx/server/block/changeModeType.do?host=free.test&type=1&blockType=referer", "{}")));
        // free.test had no referer list, and the switch creates one marked 白名单.
        assertTrue(readConfig("block_server/free.test_block_referer_list.conf").contains("白名单"));
        // An unknown host is refused with its name in the message.
        JsonObject unknown = postData("/ngx/server/block/update.do?host=none.test&type=0&blockType=agent", "{\"uuid\":\"ua9\",\"url\":\"X\",\"enable\":true}");
        assertEquals(500, code(unknown));
        assertEquals("找不到域名: none.test", unknown.get("msg").getAsString());
    }

    @Test
    public void globalListsApplyToEveryHostAndKeepTheirOrder() throws Exception {
        addHost("global.test", upstreamOne, "");
        assertEquals(200, code(postData("/ngx/block_agent/update.do?type=0", "{\"uuid\":\"g1\",\"url\":\"EvilOne\",\"enable\":true}")));
        assertEquals(200, code(postData("/ngx/block_agent/update.do?type=0", "{\"uuid\":\"g2\",\"url\":\"EvilTwo\",\"enable\":true}")));
        // The Java literal becomes spam\\.example in the JSON text and spam\.example once parsed,
        // which is a regex with an escaped dot.
        assertEquals(200, code(postData("/ngx/block_referer/update.do?type=0", "{\"uuid\":\"rf1\",\"url\":\"spam\\\\.example\",\"enable\":true}")));
        assertEquals(200, code(postData("/ngx/block_redirect/update.do", "{\"uuid\":\"go1\",\"url\":\"^/go$\",\"rewrite\":\"http://go.test/\",\"enable\":true}")));
        assertEquals(200, code(postData("/ngx/block_url/update.do?type=0", "{\"uuid\":\"bi1\",\"url\":\"127.0.0.1\",\"enable\":true}")));
        reloaded();
        assertTrue(viaNginx("global.test", "/").startsWith("403"));
        assertEquals(200, code(adminGet("/ngx/block_url/delete.do?type=0&uuid=bi1")));
        reloaded();
        assertFalse(readConfig("block/block_url_list.conf").contains("127.0.0.1"));

        String agents = readConfig("block/block_agent_list.conf");
        assertTrue(agents.indexOf("EvilOne") < agents.indexOf("EvilTwo"));
        // opt=0 on g2, the second entry, moves it ahead of g1, and the written order follows.
        assertEquals(200, code(adminGet("/ngx/block_agent/order.do?type=0&uuid=g2&opt=0")));
        agents = readConfig("block/block_agent_list.conf");
        assertTrue(agents.indexOf("EvilTwo") < agents.indexOf("EvilOne"));
        reloaded();

        // After reordering, both entries still apply, and EvilTwo is refused.
        assertTrue(viaNginx("global.test", "/", "User-Agent", "EvilTwo").startsWith("403"));
        assertTrue(viaNginx("global.test", "/", "Referer", "http://spam.example/x").startsWith("403"));
        assertEquals("200 one:/", viaNginx("global.test", "/", "Referer", "http://fine.example/"));
        assertTrue(viaNginx("global.test", "/go").startsWith("302 http://go.test/"));

        // Every global rule added here is removed again, because global lists would otherwise
        // affect the hosts of other tests.
        for (String path : new String[]{"/ngx/block_agent/delete.do?type=0&uuid=g1", "/ngx/block_agent/delete.do?type=0&uuid=g2",
                "/ngx/block_referer/delete.do?type=0&uuid=rf1", "/ngx/block_redirect/delete.do?uuid=go1"}) {
            assertEquals(path, 200, code(adminGet(path)));
        }
        reloaded();
        // With the lists cleared, /go reaches upstreamOne even with the EvilTwo agent.
        assertEquals("200 one:/go", viaNginx("global.test", "/go", "User-Agent", "EvilTwo"));
    }

    @Test
    public void cacheRulesCacheAndNoCacheRulesDoNot() throws Exception {
        addHost("cache.test", upstreamTwo, "");
        // reg_case renders as a case-sensitive regex location (location ~), and the time and unit
        // join as 10m.
        assertEquals(200, code(postData("/ngx/cache/update.do", "{\"uuid\":\"c1\",\"url_regular\":\"\\\\.css$\",\"match_rule\":\"reg_case\","
                + "\"slice_range\":false,\"proxy_cache_valid_time\":10,\"proxy_cache_valid_unit\":\"m\"}")));
        // A path rule renders as a ^~ prefix location, which nginx picks ahead of regex locations.
        assertEquals(200, code(postData("/ngx/cache_refuse/update.do", "{\"uuid\":\"n1\",\"url_regular\":\"/live/\",\"match_rule\":\"path\"}")));
        reloaded();
        assertTrue(readConfig("cache/cache_location.conf").contains("location ~ \\.css$ {"));
        assertEquals(200, code(postData("/ngx/cache/update.do", "{\"uuid\":\"c2\",\"url_regular\":\"\\\\.js$\",\"match_rule\":\"reg_case\","
                + "\"slice_range\":false,\"proxy_cache_valid_time\":2,\"proxy_cache_valid_unit\":\"M\"}")));
        String rules = readConfig("cache/cache_location.conf");
        assertTrue(rules, rules.contains("proxy_cache_valid 200 302 10m;") && rules.contains("proxy_cache_valid 200 302 2M;"));
        assertEquals(200, code(adminGet("/ngx/cache/delete.do?uuid=c2")));
        assertTrue(readConfig("cache/cache_location_refuse.conf").contains("location ^~ /live/ {"));
        // The first .css request is a MISS and the second a HIT, so the reply was stored; the
        // /live/ replies show no cache status either time.
        assertEquals("200 MISS two:/site.css", viaNginx("cache.test", "/site.css"));
        assertEquals("200 HIT two:/site.css", viaNginx("cache.test", "/site.css"));
        assertEquals("200 two:/live/feed", viaNginx("cache.test", "/live/feed"));
        assertEquals("200 two:/live/feed", viaNginx("cache.test", "/live/feed"));

        // Cleanup leaves both cache lists without these rules for later tests.
        assertEquals(200, code(adminGet("/ngx/cache/delete.do?uuid=c1")));
        assertEquals(200, code(adminGet("/ngx/cache_refuse/delete.do?uuid=n1")));
        assertFalse(readConfig("cache/cache_location.conf").contains("css"));
    }

    @Test
    public void cacheFoldersAreListedOrderedDeletedAndEmptied() throws Exception {
        String one = RUN.resolve("cache-one").toString();
        String two = RUN.resolve("cache-two").toString();
        // Two folders weighted 25 and 75 each become a proxy_cache_path, and split_clients is
        // emitted to divide traffic between them.
        assertEquals(200, code(postData("/ngx/cache_path/updateBatch.do", "[{\"uuid\":\"cp1\",\"path\":\"" + one + "\",\"weight\":25},"
                + "{\"uuid\":\"cp2\",\"path\":\"" + two + "\",\"weight\":75}]")));
        String conf = readConfig("nginx/cache_path_list.conf");
        assertTrue(conf, conf.contains("proxy_cache_path " + one + " levels=1:2") && conf.contains("split_clients"));
        // A batch naming a path that is already stored is refused as a duplicate.
        assertEquals("检测到重复路径！", postData("/ngx/cache_path/updateBatch.do", "[{\"uuid\":\"cp3\",\"path\":\"" + one + "\"}]").get("msg").getAsString());

        // opt=0 moves cp2 ahead of cp1 in the written file.
        assertEquals(200, code(adminGet("/ngx/cache_path/order.do?uuid=cp2&opt=0")));
        conf = readConfig("nginx/cache_path_list.conf");
        assertTrue(conf.indexOf(two) < conf.indexOf(one));
        // Updating cp2 with max_size 3 writes max_size=3g.
        assertEquals(200, code(postData("/ngx/cache_path/update.do", "{\"uuid\":\"cp2\",\"path\":\"" + two + "\",\"max_size\":3}")));
        assertTrue(readConfig("nginx/cache_path_list.conf").contains(two + " levels=1:2 keys_zone=hive_cache_1:10m inactive=1000m max_size=3g"));
        assertEquals(200, code(adminGet("/ngx/cache_path/delete.do?uuid=cp2")));
        assertFalse(readConfig("nginx/cache_path_list.conf").contains(two));
        // nginx still accepts the config after a folder is removed.
        assertTrue(nginx("-t").startsWith("0 "));

        Path junk = RUN.resolve("junk");
        Files.createDirectories(junk.resolve("sub"));
        Files.write(junk.resolve("sub/f"), new byte[]{1});
        // delete_path empties the folder, subfolders included, but keeps the folder itself.
        assertEquals(200, code(postData("/ngx/cache_path/delete_path.do", "[\"" + junk + "\"]")));
        assertEquals(0, junk.toFile().list().length);
        // /root/ is refused, and the message names the path.
        JsonObject forbidden = postData("/ngx/cache_path/delete_path.do", "[\"/root/\"]");
        assertEquals(500, code(forbidden));
        assertEquals("路径/root/不能被删除", forbidden.get("msg").getAsString());
    }

    @Test
    public void sslCertificatesServeTls() throws Exception {
        Path dir = Files.createDirectories(RUN.resolve("tls"));
        // openssl writes a self-signed certificate for tls.test that is valid for two days, with
        // an unencrypted key (-nodes).
        Process openssl = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-subj", "/CN=tls.test",
                "-keyout", dir.resolve("k.pem").toString(), "-out", dir.resolve("c.pem").toString()).redirectErrorStream(true).start();
        // Output is read to the end before waitFor so that a full pipe cannot stall openssl.
        openssl.getInputStream().readAllBytes();
        assertEquals(0, openssl.waitFor());
        JsonObject bean = new JsonObject();
        bean.addProperty("uuid", "tls1");
        bean.addProperty("ssl_name", "tls.test");
        bean.addProperty("ssl_certificate", new String(Files.readAllBytes(dir.resolve("c.pem")), StandardCharsets.UTF_8));
        bean.addProperty("ssl_certificate_key", new String(Files.readAllBytes(dir.resolve("k.pem")), StandardCharsets.UTF_8));
        // The certificate and key text are stored as files under ssl/ named after the uuid.
        assertEquals(200, code(postData("/ngx/ssl/update.do", bean.toString())));
        assertTrue(new File(NGINX_CONFIG.toFile(), "ssl/tls1.server.crt").isFile());
        assertTrue(new File(NGINX_CONFIG.toFile(), "ssl/tls1.server.key").isFile());

        int tlsPort = freePort();
        // The host takes HTTPS on a free port, talks plain HTTP to upstreamOne and uses
        // certificate tls1.
        assertEquals(200, code(postData("/ngx/server/update.do", "{\"server_name\":\"tls.test\",\"server_port\":\"" + tlsPort
                + "\",\"http_ups\":[\"127.0.0.1:" + upstreamOne + "\"],\"http_type_ups\":\"http\",\"http_type_down\":\"https\",\"ssl_key\":\"tls1\"}")));
        reloaded();
        // The client trusts the self-signed certificate and skips the host name check; the Host
        // header tls.test lets nginx pick this server.
        SSLContext trustSelfSigned = SSLContexts.custom().loadTrustMaterial(null, new TrustSelfSignedStrategy()).build();
        try (CloseableHttpClient https = HttpClients.custom().setSSLContext(trustSelfSigned).setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE).build()) {
            HttpGet get = new HttpGet("https://127.0.0.1:" + tlsPort + "/secure");
            get.setHeader("Host", "tls.test");
            assertEquals("one:/secure", https.execute(get, r -> EntityUtils.toString(r.getEntity())));
        }
        // A uuid containing ../ is refused, and no x.server.crt appears in the folder above ssl/.
        assertEquals(500, code(postData("/ngx/ssl/update.do", "{\"uuid\":\"../x\",\"ssl_certificate\":\"a\",\"ssl_certificate_key\":\"b\"}")));
        assertFalse(new File(NGINX_CONFIG.toFile(), "x.server.crt").exists());
        assertEquals(200, code(adminGet("/ngx/ssl/delete.do?uuid=../x")));
    }

    @Test
    public void mistakesAreRefused() throws Exception {
        addHost("mistake.test", upstreamOne, "");
        // For each of the eight families, both order and delete with an empty uuid give the same
        // message.
        for (String family : new String[]{"block_agent", "block_url", "block_referer", "block_redirect", "cache", "cache_refuse", "cache_path", "ssl"}) {
            for (String call : new String[]{"order", "delete"}) {
                JsonObject reply = adminGet("/ngx/" + family + "/" + call + ".do?uuid=");
                assertEquals(family + call, "uuid不能为空！", reply.get("msg").getAsString());
            }
        }
        assertEquals("uuid不能为空！", adminGet("/ngx/server/block/delete.do?host=x&blockType=agent").get("msg").getAsString());
        // Without the admin token, deleting a host is refused with 401.
        assertEquals(401, json(get("/ngx/server/delete.do?host=x", null)).get("code").getAsInt());

        // nginx rejects the unclosed group, and its pcre error comes back in msg.
        JsonObject badRegex = postData("/ngx/cache/update.do", "{\"uuid\":\"bad\",\"url_regular\":\"(unclosed\",\"match_rule\":\"reg_case\"}");
        assertEquals(500, code(badRegex));
        assertTrue(badRegex.get("msg").getAsString(), badRegex.get("msg").getAsString().contains("pcre"));
        // After the rejected rule is deleted, nginx -t passes again.
        assertEquals(200, code(adminGet("/ngx/cache/delete.do?uuid=bad")));
        assertTrue(nginx("-t").startsWith("0 "));
    }

    /** The JSON store behind every nginx setting: writers in parallel all keep their record. */
    @Test
    public void jsonStoreKeepsEveryParallelInsert() throws Exception {
        XFDataBaseTool<Probe> store = new XFDataBaseTool<>(Probe.class);
        // Starts from an empty store so that only these 80 inserts are counted.
        store.clearAll();
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<Integer>> inserts = new ArrayList<>();
        for (int i = 0; i < 80; i++) {
            // 80 inserts over 8 threads make the writers overlap.
            inserts.add(pool.submit(() -> store.insert(new Probe())));
        }
        for (Future<Integer> insert : inserts) {
            // get rethrows any failed insert, which fails the test.
            insert.get();
        }
        pool.shutdown();
        Set<Integer> ids = new HashSet<>();
        for (Object probe : store.selectAll()) {
            ids.add(((Probe) probe).id);
        }
        // 80 distinct ids means no insert was lost and no two records share an id.
        assertEquals(80, ids.size());
    }

    /**
     * Record type for the store test; id is the only field the test reads back.
     */
    public static class Probe {
        Integer id;
    }

    @Test
    public void nginxConfigTextIsParsedAndTemplateErrorsAreRaised() throws Exception {
        // The input has a blank line, a trailing comment, a commented-out directive and a nested
        // server block.
        String text = "worker_processes 1;\n   \nevents {\n    worker_connections 64;\n}\n"
                + "http {\n    sendfile on;  # zero copy\n    # tcp_nopush on;\n    server {\n        listen 80;\n    }\n}\n";
        // server is named in the array, so it comes back as a JSON array even with a single block.
        JSONObject parsed = NginxUtils.getInstance().parseConfigToJson(text, new String[]{"server"});
        assertEquals("64", parsed.getJSONObject("events").getString("worker_connections"));
        JSONObject http = parsed.getJSONObject("http");
        // The trailing # comment is stripped from the value, and the commented-out directive is
        // absent.
        assertEquals("on", http.getString("sendfile"));
        assertFalse(http.containsKey("tcp_nopush"));
        assertEquals("80", http.getJSONArray("server").getJSONObject(0).getString("listen"));

        try {
            // The (Object) cast picks that overload; an empty map cannot fill the template, and
            // the exception names it.
            NginxUtils.getInstance().generateTemplateFromJson((Object) new HashMap<String, Object>(), "block_referer_list.ftl");
            fail("a template that cannot be rendered gave text");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("block_referer_list.ftl"));
        }
    }
}
