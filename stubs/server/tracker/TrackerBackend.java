// Stand-in for the attribution tracker's backend (a hosted service that can't be had here). It
// answers init with the remote config in init.json (its urls pointing back at this server) for an
// app GUID or partner name listed in links.tsv, and turns the SDK off for any other; records
// install, update, session and click requests; matches a browser click made before an install
// (GET /click?app=GUID&path=P) to that install; answers get_attribution from that match; and
// answers smartlink for the link paths in links.tsv. GET /requests lists what was recorded. State
// is kept in memory.
// Run: java stubs/server/tracker/TrackerBackend.java [port] [folder]   (default 8093, this folder)
package tracker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * start reads init.json and links.tsv from the folder, keeping app and partner names in one set
 * and link rows by path, and sends every request through the synchronized handle. handle pulls the
 * device and the app (kochava_app_id, else partner_name) out of the raw body with a regex, serves
 * /requests and GET /click before recording, and records every non-empty body before dispatching.
 * An install takes the first pending click for the same app whose path is a known link and drops
 * it, so each click attributes one install; get_attribution answers 404 until that device has
 * installed, then organic when no click matched. smartlink looks up the last path segment with
 * query and fragment removed.
 */
public final class TrackerBackend {
    private final Set<String> apps = new HashSet<>();
    private final Map<String, String[]> links = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    /** Browser clicks not yet matched to an install: app, path. */
    private final List<String[]> pendingClicks = new ArrayList<>();
    /** The link each device's install was matched to. */
    private final Map<String, String[]> attributions = new HashMap<>();
    private final Set<String> installed = new HashSet<>();
    private String initConfig;

    public static HttpServer start(int port, Path folder) throws IOException {
        TrackerBackend state = new TrackerBackend();
        state.initConfig = new String(Files.readAllBytes(folder.resolve("init.json")), StandardCharsets.UTF_8);
        for (String line : Files.readAllLines(folder.resolve("links.tsv"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f[0].equals("app") || f[0].equals("partner")) {
                state.apps.add(f[1]);
            } else if (f[0].equals("link")) {
                state.links.put(f[1], f);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                state.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Path folder = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/server/tracker");
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8093, folder).getAddress().getPort();
        System.out.println("tracker backend stand-in on http://localhost:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String device = field(body, "kochava_device_id");
        String app = field(body, "kochava_app_id").isEmpty() ? field(body, "partner_name") : field(body, "kochava_app_id");
        if (path.equals("requests")) {
            send(exchange, 200, "[" + String.join(",", requests) + "]");
            return;
        }
        if (path.equals("click") && exchange.getRequestMethod().equals("GET")) {
            pendingClicks.add(new String[] {q.getOrDefault("app", ""), q.getOrDefault("path", "")});
            String[] link = links.get(q.getOrDefault("path", ""));
            send(exchange, 200, "{\"destination\":" + json(link != null ? link[2] : "") + "}");
            return;
        }
        if (!body.isEmpty()) {
            requests.add(body);
        }
        switch (path) {
            case "init":
                send(exchange, 200, apps.contains(app) ? initConfig.replace("{base}", base) : "{\"general\":{\"sdk_disabled\":true}}");
                break;
            case "install":
                installed.add(device);
                for (String[] click : pendingClicks) {
                    if (click[0].equals(app) && links.containsKey(click[1])) {
                        attributions.put(device, links.get(click[1]));
                        pendingClicks.remove(click);
                        break;
                    }
                }
                send(exchange, 200, "{\"success\":true}");
                break;
            case "get_attribution":
                if (!installed.contains(device)) {
                    send(exchange, 404, "{\"error\":\"no install for this device\"}");
                    return;
                }
                String[] link = attributions.get(device);
                send(exchange, 200, link == null ? "{\"attribution\":{\"network\":\"organic\"}}"
                        : "{\"attribution\":{\"network\":" + json(link[4]) + ",\"campaign\":" + json(link[3]) + "},\"deferred_deeplink\":{\"destination\":"
                        + json(link[2]) + "}}");
                break;
            case "smartlink":
                String linkPath = q.getOrDefault("path", "").replaceAll("[?#].*", "");
                String[] known = links.get(linkPath.substring(linkPath.lastIndexOf('/') + 1));
                send(exchange, 200, known == null ? "{}" : "{\"deeplink\":{\"destination\":" + json(known[2]) + ",\"campaign\":" + json(known[3])
                        + "},\"app_link\":{\"click_url\":" + json(base + "/click?path=" + known[1] + "&device={device_id}&type={type}") + "}}");
                break;
            case "update":
            case "session_begin":
            case "session_end":
            case "click":
                send(exchange, 200, "{\"success\":true}");
                break;
            default:
                send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    /** The first string value under key anywhere in the body, or "". */
    private static String field(String body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        return m.find() ? m.group(1) : "";
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
