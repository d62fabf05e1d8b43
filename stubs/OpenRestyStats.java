/*
 * Stand-in for OpenResty's statistics endpoint (its Lua counters on 127.0.0.1:2222),
 * which Debian's nginx cannot serve. It reads the access log that the program's own
 * nginx config writes (log_format hive_stat in templates/server_log.ftl:
 * "$host $status $bytes_sent $connection $upstream_cache_status $uri") and answers,
 * from the lines that arrived since its last answer of that kind:
 *   GET /get_rank       [{"host","path","count"}]                  per host and path
 *   GET /domain_status  [{"<host>":{"reqt","flow","hit","miss","active","status":{"200","300","400","500"}}}]
 * "active" is the number of distinct connections seen in those lines.
 *
 * Run: java stubs/OpenRestyStats.java <nginxConfig>/logs/access.log
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OpenRestyStats {

    private static String sLogPath;

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/OpenRestyStats.java <access log>");
            System.exit(2);
        }
        sLogPath = args[0];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 2222), 0);
        long[] rankOffset = {0};
        long[] statusOffset = {0};
        server.createContext("/get_rank", exchange -> reply(exchange, rank(readNewLines(rankOffset))));
        server.createContext("/domain_status", exchange -> reply(exchange, domainStatus(readNewLines(statusOffset))));
        server.start();
        System.out.println("OpenResty statistics stand-in on 127.0.0.1:2222, reading " + sLogPath);
    }

    /** The complete lines written since offset[0]; a truncated log is read again from its start. */
    private static synchronized List<String[]> readNewLines(long[] offset) {
        List<String[]> lines = new ArrayList<>();
        try (RandomAccessFile file = new RandomAccessFile(sLogPath, "r")) {
            if (file.length() < offset[0]) {
                offset[0] = 0;
            }
            byte[] bytes = new byte[(int) (file.length() - offset[0])];
            file.seek(offset[0]);
            file.readFully(bytes);
            String text = new String(bytes, StandardCharsets.UTF_8);
            String complete = text.substring(0, text.lastIndexOf('\n') + 1);
            offset[0] += complete.getBytes(StandardCharsets.UTF_8).length;
            for (String line : complete.split("\n")) {
                String[] fields = line.split(" ", 6);
                if (fields.length == 6) {
                    lines.add(fields);
                }
            }
        } catch (IOException e) {
            // no log yet: nothing new
        }
        return lines;
    }

    private static String rank(List<String[]> lines) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String[] f : lines) {
            counts.merge(f[0] + " " + f[5], 1, Integer::sum);
        }
        StringBuilder sb = new StringBuilder("[");
        counts.forEach((key, count) -> {
            int space = key.indexOf(' ');
            sb.append(sb.length() > 1 ? "," : "")
                    .append("{\"host\":").append(quote(key.substring(0, space)))
                    .append(",\"path\":").append(quote(key.substring(space + 1)))
                    .append(",\"count\":").append(count).append('}');
        });
        return sb.append(']').toString();
    }

    private static String domainStatus(List<String[]> lines) {
        Map<String, long[]> hosts = new LinkedHashMap<>(); // reqt, flow, hit, miss, 2xx, 3xx, 4xx, 5xx
        Map<String, Set<String>> connections = new LinkedHashMap<>();
        for (String[] f : lines) {
            long[] c = hosts.computeIfAbsent(f[0], k -> new long[8]);
            connections.computeIfAbsent(f[0], k -> new HashSet<>()).add(f[3]);
            c[0]++;
            c[1] += parse(f[2]);
            String cache = f[4];
            if (cache.equals("HIT") || cache.equals("STALE") || cache.equals("UPDATING") || cache.equals("REVALIDATED")) {
                c[2]++;
            } else if (cache.equals("MISS") || cache.equals("EXPIRED") || cache.equals("BYPASS")) {
                c[3]++;
            }
            long status = parse(f[1]);
            if (status >= 200 && status < 600) {
                c[(int) (4 + status / 100 - 2)]++;
            }
        }
        StringBuilder sb = new StringBuilder("[");
        hosts.forEach((host, c) -> sb.append(sb.length() > 1 ? "," : "")
                .append("{").append(quote(host)).append(":{")
                .append("\"reqt\":").append(c[0]).append(",\"flow\":").append(c[1])
                .append(",\"hit\":").append(c[2]).append(",\"miss\":").append(c[3])
                .append(",\"active\":").append(connections.get(host).size())
                .append(",\"status\":{\"200\":").append(c[4]).append(",\"300\":").append(c[5])
                .append(",\"400\":").append(c[6]).append(",\"500\":").append(c[7]).append("}}}"));
        return sb.append(']').toString();
    }

    private static long parse(String number) {
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String quote(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
