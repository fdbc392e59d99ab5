// Stand-in for the second offer list's server (an ad service that can't be had here). It answers
// the offers list from data.tsv beside it, checking the app's credentials; userinfo with the
// user's click records (those in data.tsv and each registered impression); register_impression;
// mcr, a page of the user's missing-credit requests; log_error; and missing, the multipart
// missing-credit form. State is kept in memory.
// Run: java stubs/server/veldavex/OfferServer.java [port] [data file]   (default 8091, data.tsv beside it)
package veldavex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public final class OfferServer {
    private final Map<String, String> secretKeys = new HashMap<>();
    private final Map<String, String[]> offers = new LinkedHashMap<>();
    private final List<String[]> clicks = new ArrayList<>();
    private final List<Map<String, String>> missing = new ArrayList<>();
    private final List<Map<String, String>> errors = new ArrayList<>();

    public static HttpServer start(int port, Path data) throws IOException {
        OfferServer state = new OfferServer();
        long now = System.currentTimeMillis() / 1000;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f[0].equals("app")) {
                state.secretKeys.put(f[1], f[2]);
            } else if (f[0].equals("offer")) {
                state.offers.put(f[1], f);
            } else if (f[0].equals("click")) {
                state.clicks.add(new String[] {f[1], f[2], f[3], Long.toString(now - Long.parseLong(f[4]) * 60), f[5]});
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
        Path data = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/server/veldavex/data.tsv");
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091, data).getAddress().getPort();
        System.out.println("offer server stand-in on http://localhost:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
        if (path.equals("/api/missing") || path.equals("/surveys_api/v1/log_error")) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = multipart(exchange.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9));
            if (path.equals("/api/missing")) {
                if (!known(form.get("app_id")) || form.getOrDefault("wU", "").isEmpty() || form.getOrDefault("email", "").isEmpty()
                        || !offers.containsKey(form.get("offer_id"))) {
                    send(exchange, 400, "application/json", "{\"error_desc\":\"\"}");
                    return;
                }
                missing.add(form);
                send(exchange, 200, "application/json", "{\"error_desc\":" + json("Your request for " + offers.get(form.get("offer_id"))[2]
                        + " was received with " + form.getOrDefault("photos", "0") + " photos.") + "}");
            } else {
                form.putAll(q);
                errors.add(form);
                send(exchange, 200, "application/json", "{\"status\":\"success\",\"logged\":" + errors.size() + "}");
            }
            return;
        }
        if (path.startsWith("/img/")) {
            String[] offer = offers.get(path.substring(5).replace(".png", ""));
            if (offer == null) {
                send(exchange, 404, "text/plain", "no image");
                return;
            }
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(Color.getHSBColor(offer[1].hashCode() % 360 / 360f, 0.6f, 0.8f));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        String appId = q.get("appid");
        String userId = q.get("USER_ID");
        if (!known(appId) || !secretKeys.get(appId).equals(q.get("secretkey")) || userId == null || userId.isEmpty()) {
            send(exchange, 200, "application/json", "{\"error\":\"invalid credentials\"}");
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder body = new StringBuilder();
        switch (path) {
            case "/api":
                for (String[] o : offers.values()) {
                    body.append(body.length() == 0 ? "" : ",").append("{\"id\":").append(o[1]).append(",\"name\":").append(json(o[2]))
                            .append(",\"call_to_action\":").append(json(o[3])).append(",\"amount\":").append(o[4])
                            .append(",\"image_url\":").append(json(base + "/img/" + o[1] + ".png")).append("}");
                }
                send(exchange, 200, "application/json", "{\"message\":" + json(offers.size() + " offers for you") + ",\"count\":"
                        + offers.size() + ",\"offers\":[" + body + "]}");
                break;
            case "/api/userinfo":
                for (String[] c : clicks) {
                    if (c[0].equals(userId) && offers.containsKey(c[1])) {
                        body.append(body.length() == 0 ? "" : ",").append("{\"offer_id\":").append(c[1]).append(",\"offer_name\":")
                                .append(json(offers.get(c[1])[2])).append(",\"status\":").append(json(c[2])).append(",\"click_time\":")
                                .append(c[3]).append(",\"amount\":").append(c[4]).append(",\"tool\":\"SDK_WALL\"}");
                    }
                }
                send(exchange, 200, "application/json", "{\"title\":" + json("Clicks of " + userId) + ",\"clicks\":[" + body + "]}");
                break;
            case "/api/register_impression":
                String[] offer = offers.get(q.get("offer_id"));
                if (offer == null) {
                    send(exchange, 200, "application/json", "{\"status\":\"unknown offer\"}");
                    return;
                }
                clicks.add(new String[] {userId, offer[1], "clicked", Long.toString(System.currentTimeMillis() / 1000), offer[4]});
                send(exchange, 200, "application/json", "{\"status\":\"success\"}");
                break;
            case "/api/mcr":
                for (Map<String, String> m : missing) {
                    if (m.get("wU").equals(userId)) {
                        body.append("<li>").append(offers.get(m.get("offer_id"))[2]).append(": ").append(m.get("description")).append("</li>");
                    }
                }
                send(exchange, 200, "text/html", "<html><body><h1>Missing credit requests</h1><ul>" + body + "</ul></body></html>");
                break;
            default:
                send(exchange, 404, "text/plain", "not found");
        }
    }

    private boolean known(String appId) {
        return appId != null && secretKeys.containsKey(appId);
    }

    /** Text fields by name; file parts are counted under "photos". */
    private static Map<String, String> multipart(byte[] body, String boundary) {
        Map<String, String> form = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) {
                continue;
            }
            if (part.substring(0, headersEnd).contains("filename=\"")) {
                form.merge("photos", "1", (a, b) -> Integer.toString(Integer.parseInt(a) + 1));
            } else {
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String value = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
                form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return form;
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

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
