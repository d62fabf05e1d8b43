package com.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.Base64;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Starts the webapp once per test JVM, through its own web.xml, on a copy of src/main/webapp
 * under target/test-run (database/, upload/ and the nginx config folder sit beside it),
 * logs in as the default admin and sets the node up as a master driving Debian's nginx.
 */
public abstract class WebAppTestBase {
    /**
     * Absolute, because it is handed to nginx and stored by the webapp through initMaster.
     */
    protected static final Path RUN = Paths.get("target/test-run").toAbsolutePath();
    protected static final Path NGINX_CONFIG = RUN.resolve("nginx");
    /**
     * Falls back to a PATH lookup when /usr/sbin/nginx is absent.
     */
    protected static final String NGINX_BIN = new File("/usr/sbin/nginx").exists() ? "/usr/sbin/nginx" : "nginx";

    protected static String base;
    protected static String token;
    /** port nginx listens on for the test hosts, and two upstreams answering "one:/path" and "two:/path" */
    protected static int nginxPort;
    protected static int upstreamOne;
    protected static int upstreamTwo;
    protected static WebApplicationContext mvc;

    private static boolean started;

    protected static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // Set before the work, so a start that throws is not tried again by later classes.
        started = true;
        // Before deleteTree, because the pid of an nginx left from an earlier run is read from
        // under RUN.
        stopNginx();
        deleteTree(RUN);
        Files.createDirectories(RUN);
        Path webapp = RUN.resolve("webapp");
        // Files.copy does not replace, so the old tree must be gone first.
        copyTree(Paths.get("src/main/webapp"), webapp);

        Server server = new Server(new InetSocketAddress("127.0.0.1", freePort()));
        WebAppContext context = new WebAppContext(webapp.toString(), "/");
        // Classes come from the test class path first, so mvc beans and singletons such as
        // CacheManager are the very classes the tests use.
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + server.getURI().getPort();
        // This attribute holds the context of the servlet named dispatcher in web.xml; under
        // another servlet name mvc would be null.
        mvc = WebApplicationContextUtils.getWebApplicationContext(context.getServletContext(),
                "org.springframework.web.servlet.FrameworkServlet.CONTEXT.dispatcher");

        upstreamOne = upstream("one");
        upstreamTwo = upstream("two");
        nginxPort = freePort();
        // The java launcher runs the single source file. Like src/main/webapp, this relative path
        // needs the project root as working directory. Its output, a failure to bind port 2222
        // included, goes to stats.log.
        Process stats = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/OpenRestyStats.java", NGINX_CONFIG.resolve("logs/access.log").toString())
                .redirectErrorStream(true).redirectOutput(RUN.resolve("stats.log").toFile()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            stats.destroy();
            try {
                server.stop(); // first, so that no scheduled status check starts nginx again
            } catch (Exception ignore) {
                // the JVM is exiting anyway
            }
            stopNginx();
        }));

        // The token is sent as the token header by get, postData and adminGet.
        token = login("admin", "123456").getAsJsonObject("data").get("token").getAsString();
        JsonObject init = json(get("/api/local/initMaster.do?serverName=test-master&serverIp=127.0.0.1&serverPort=3985&serverType=0"
                + "&nginxPath=" + NGINX_BIN + "&nginxConfig=" + NGINX_CONFIG, token));
        if (init.get("code").getAsInt() != 200) {
            throw new IllegalStateException(init.toString());
        }
    }

    protected static JsonObject login(String username, String password) throws IOException {
        return json(get("/web/user/login.do?username=" + username + "&password=" + password, null));
    }

    /** the local node as the program stored it */
    protected static JsonObject localServer() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(RUN.resolve("database/server.config")))).getAsJsonObject();
    }

    // ---------- HTTP ----------

    /** no cookies: calls carry the token header, or nothing */
    protected static final CloseableHttpClient HTTP = HttpClients.custom().disableRedirectHandling().disableCookieManagement().build();

    /** a browser-like client that keeps the session cookie */
    protected static CloseableHttpClient browser() {
        return HttpClients.custom().disableRedirectHandling().setDefaultCookieStore(new BasicCookieStore()).build();
    }

    protected static String get(String path, String token) throws IOException {
        HttpGet get = new HttpGet(base + path);
        // null sends no token header, as the refusal tests need.
        if (token != null) {
            get.setHeader("token", token);
        }
        return body(get);
    }

    /** POSTs {"data": Base64(json)} as the update calls expect. */
    protected static JsonObject postData(String path, String json) throws IOException {
        HttpPost post = new HttpPost(base + path);
        post.setHeader("token", token);
        // Base64 has no quotes or backslashes, so the hand-built outer JSON stays valid whatever
        // json holds.
        post.setEntity(new StringEntity("{\"data\":\"" + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)) + "\"}",
                ContentType.APPLICATION_JSON));
        return json(body(post));
    }

    protected static JsonObject adminGet(String path) throws IOException {
        return json(get(path, token));
    }

    protected static String body(HttpUriRequest request) throws IOException {
        return HTTP.execute(request, response -> response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
    }

    protected static JsonObject json(String text) {
        // An empty body parses to JsonNull, and getAsJsonObject then throws IllegalStateException.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    protected static JsonElement data(JsonObject reply) {
        // null when there is no data member, JsonNull when it is null.
        return reply.get("data");
    }

    /** "<status> <body>" of a request through nginx for the given Host header. */
    protected static String viaNginx(String host, String path, String... headers) throws IOException {
        // The parts run status, Location, X-Cache, body; a plain proxied 200 gives "200
        // one:/two.js".
        HttpGet get = new HttpGet("http://127.0.0.1:" + nginxPort + path);
        get.setHeader("Host", host);
        // headers come in name, value pairs; a last name without a value is dropped.
        for (int i = 0; i + 1 < headers.length; i += 2) {
            get.setHeader(headers[i], headers[i + 1]);
        }
        return HTTP.execute(get, r -> r.getStatusLine().getStatusCode() + " "
                + (r.getFirstHeader("Location") != null ? r.getFirstHeader("Location").getValue() + " " : "")
                + (r.getFirstHeader("X-Cache") != null ? r.getFirstHeader("X-Cache").getValue() + " " : "")
                + (r.getEntity() == null ? "" : EntityUtils.toString(r.getEntity())).trim());
    }

    /** Adds a host on nginxPort proxying to the given upstream port, and waits for nginx to reload. */
    protected static JsonObject addHost(String name, int upstreamPort, String extra) throws Exception {
        // extra is pasted inside the JSON object, so a non-empty one starts with a comma.
        JsonObject reply = postData("/ngx/server/update.do", "{\"server_name\":\"" + name + "\",\"server_port\":\"" + nginxPort
                + "\",\"http_ups\":[\"127.0.0.1:" + upstreamPort + "\"],\"http_type_ups\":\"http\",\"http_type_down\":\"http\"" + extra + "}");
        reloaded();
        return reply;
    }

    /** nginx reloads on a signal; give the new workers a moment. */
    protected static void reloaded() throws InterruptedException {
        // A fixed wait; nothing checks that the reload has finished.
        Thread.sleep(700);
    }

    protected static String readConfig(String relative) throws IOException {
        return new String(Files.readAllBytes(NGINX_CONFIG.resolve(relative)), StandardCharsets.UTF_8);
    }

    protected static String nginx(String... args) throws Exception {
        String[] command = new String[args.length + 5];
        command[0] = NGINX_BIN;
        command[1] = "-p";
        // -p is nginx's prefix, given with a trailing slash; args follow the config file.
        command[2] = NGINX_CONFIG + "/";
        command[3] = "-c";
        command[4] = NGINX_CONFIG.resolve("nginx.conf").toString();
        System.arraycopy(args, 0, command, 5, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Output is read to its end before waiting, so a full pipe cannot stall nginx. If nginx
        // still runs after 30 s, exitValue throws IllegalThreadStateException.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor(30, TimeUnit.SECONDS);
        return process.exitValue() + " " + output;
    }

    /**
     * The webapp's own scheduler runs NgxTimerTask's minute tasks at second 0 (the 5-minute ones at every fifth).
     * A test that calls one of them itself first waits until it is 5 s past a mark and 15 s before the next.
     */
    protected static void clearOfScheduledRuns() throws InterruptedException {
        // Milliseconds into the current minute. At second 47.3 this is 47_300, and the wait is
        // (65_000 - 47_300) % 60_000 = 17_700 ms, ending at second 5. At second 3 the wait is
        // 2_000 ms.
        long inMinute = LocalTime.now().toNanoOfDay() / 1_000_000 % 60_000;
        if (inMinute < 5_000 || inMinute > 45_000) {
            System.out.println("waiting " + (65_000 - inMinute) % 60_000 + " ms for the scheduled run at the minute mark");
            Thread.sleep((65_000 - inMinute) % 60_000);
        }
    }

    // ---------- helpers ----------

    /** by its pid: "nginx -s stop" would first parse a config that a test may have left broken */
    private static void stopNginx() {
        try {
            // A missing pid file or content that is not a number means nothing is running.
            long pid = Long.parseLong(new String(Files.readAllBytes(NGINX_CONFIG.resolve("logs/nginx.pid"))).trim());
            ProcessHandle.of(pid).ifPresent(nginx -> {
                // On Unix destroy sends SIGTERM; join waits for the exit, so nginx is gone before
                // RUN is deleted.
                nginx.destroy();
                nginx.onExit().join();
            });
        } catch (IOException | NumberFormatException ignore) {
            // nothing was running
        }
    }

    private static int upstream(String name) throws IOException {
        // Port 0 picks a free port. The upstream answers "<name>:<path>", with 404 when the path
        // contains missing, which the statistics tests count as 4xx.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (name + ":" + path).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.contains("missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    protected static int freePort() throws IOException {
        // The socket is closed on return, so the caller can bind the port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk lists a directory before its content, so each directory is created
            // (copied empty) before its files.
            for (Path p : (Iterable<Path>) paths::iterator) {
                Files.copy(p, to.resolve(from.relativize(p).toString()));
            }
        }
    }

    protected static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse order puts children before their directory, which must be empty to be
            // deleted.
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
