// Stand-in for the reward centre server (an ad service that can't be had here). It serves the
// reward centre page for a user, the survey pages it links to, the abandoned-campaign page, the
// finish page under pulley/finish and the pending rewards count, from state it keeps in memory:
// a finished survey adds a pending reward, opening the reward centre delivers them, and a survey
// started and not finished is the user's abandoned campaign.
// Run: java stubs/server/rewardcenter/RewardCenterServer.java [port]   (default 8090)
package rewardcenter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * start sends every request through the synchronized handle, so the three maps, keyed by the id
 * query field, change one request at a time; a request with no id gets 400 before any path is
 * looked at, and n defaults to 1. Finishing only counts when n matches the survey last opened, so
 * finishing twice or out of order adds nothing, and opening the reward centre moves the whole
 * pending count into delivered.
 */
public final class RewardCenterServer {
    private final Map<String, Integer> pending = new HashMap<>();
    private final Map<String, Integer> delivered = new HashMap<>();
    private final Map<String, String> abandoned = new HashMap<>();

    public static HttpServer start(int port) throws IOException {
        RewardCenterServer state = new RewardCenterServer();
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
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090).getAddress().getPort();
        System.out.println("reward centre stand-in on http://localhost:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String user = query.get("id");
        if (user == null || user.isEmpty()) {
            send(exchange, 400, "text/plain", "missing id");
            return;
        }
        String survey = query.getOrDefault("n", "1");
        switch (path) {
            case "/rewardcenter":
                int count = pending.getOrDefault(user, 0);
                delivered.merge(user, count, Integer::sum);
                pending.remove(user);
                page(exchange, "Reward centre", "Rewards delivered now: " + count + ", in all: " + delivered.get(user)
                        + "<br><a href=\"/survey?id=" + user + "&n=1\">Survey 1</a> <a href=\"/survey?id=" + user + "&n=2\">Survey 2</a>");
                break;
            case "/survey":
                abandoned.put(user, survey);
                page(exchange, "Survey " + survey, "<a href=\"/pulley/finish?id=" + user + "&n=" + survey + "\">Finish</a>");
                break;
            case "/pulley/finish":
                if (survey.equals(abandoned.get(user))) {
                    abandoned.remove(user);
                    pending.merge(user, 1, Integer::sum);
                    page(exchange, "Finished", "Survey " + survey + " finished: a reward is pending.");
                } else {
                    page(exchange, "Finished", "Survey " + survey + " was not started.");
                }
                break;
            case "/api/sdk/v1/appuser_abandoned_campaign":
                String last = abandoned.get(user);
                page(exchange, "Your campaign", last == null ? "No campaign to resume."
                        : "<a href=\"/survey?id=" + user + "&n=" + last + "\">Resume survey " + last + "</a>");
                break;
            case "/api/sdk/v1/appuser_pending_rewards":
                send(exchange, 200, "application/json", "{\"count\":" + pending.getOrDefault(user, 0) + "}");
                break;
            default:
                send(exchange, 404, "text/plain", "not found");
        }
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

    private static void page(HttpExchange exchange, String title, String body) throws IOException {
        send(exchange, 200, "text/html", "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
