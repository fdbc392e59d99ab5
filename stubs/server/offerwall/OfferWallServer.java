// Stand-in for the offer-wall server (an ad service that can't be had here). It registers devices
// (issuing each user a token and a sign key, sent in Base64), checks the sign of every later call
// against the key it issued, and answers the local steps, task pages of 20 (without the apps
// already installed), task details, step submissions and task records from tasks.tsv beside it
// and from state it keeps: a submitted step is ongoing (a page step is rewarded at once) until an
// install, conversion or run-time report for it arrives. GET /state shows what reached it.
// Codes: -5001 bad sign, -5002 unknown token, -5006 flagged device (registered as rooted),
// -1300 no (more) tasks, -1404 unknown task or step, -1001 unknown app key.
// Any call the SDK does not make is refused (HTTP 404).
// Run: java stubs/server/offerwall/OfferWallServer.java [port] [data file]   (default 8092)
package offerwall;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * start loads the data file's lines into the app, setting, task and step maps and sends every
 * request through the synchronized handle, so calls run one at a time and a RuntimeException
 * returns as a 500. handle merges query and POST form fields, serves pages, icons (a 64-pixel
 * square coloured by the path's hash) and /state without a token, and logs other calls minus sign,
 * nonce, timestamp, disk and last_reboot_at. Register and local steps need no token either; the
 * rest need a known token and a sign made with that user's key. Each user's records, by step id,
 * feed list, detail and records: status 1 ongoing, 2 done.
 */
public final class OfferWallServer {
    static final class User {
        long userId;
        String token;
        String key;
        boolean flagged;
        final Map<String, String[]> records = new LinkedHashMap<>(); // step id -> {oid, status, time, last submit ms}
    }

    private final Map<String, String> apps = new HashMap<>();
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, String[]> tasks = new LinkedHashMap<>();
    private final Map<String, List<String[]>> steps = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersByDevice = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private long nextUserId = 5001;

    public static HttpServer start(int port, Path data) throws IOException {
        OfferWallServer state = new OfferWallServer();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            switch (f[0]) {
                case "app": state.apps.put(f[1], f[2]); break;
                case "setting": state.settings.put(f[1], f[2]); break;
                case "task": state.tasks.put(f[1], f); break;
                case "step": state.steps.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f); break;
                default: break;
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                state.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString());
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Path data = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/server/offerwall/tasks.tsv");
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8092, data).getAddress().getPort();
        System.out.println("offer-wall server stand-in on http://localhost:" + port + "/v1/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestMethod().equals("POST")) {
            p.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        if (path.startsWith("/pages/")) {
            send(exchange, 200, "text/html", "<html><body><h1>" + path.substring(7) + "</h1></body></html>");
            return;
        }
        if (path.startsWith("/icons/")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(Color.getHSBColor(Math.abs(path.hashCode()) % 360 / 360f, 0.5f, 0.85f));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        if (path.equals("/state")) {
            send(exchange, 200, "text/plain", String.join("\n", received) + "\n");
            return;
        }
        String call = path.replaceFirst("^/v1/", "");
        received.add(call + " " + new TreeMap<>(p).toString().replaceAll("(sign|nonce|timestamp|disk|last_reboot_at)=[^,}]*, ?", ""));
        if (call.equals("sdk/register")) {
            register(exchange, p);
            return;
        }
        if (call.equals("sdk/local_steps")) {
            if (!apps.containsKey(p.get("aid"))) {
                answer(exchange, -1001, null);
                return;
            }
            StringBuilder data = new StringBuilder();
            for (Map.Entry<String, String> s : settings.entrySet()) {
                data.append(data.length() == 0 ? "{" : ",").append(json(s.getKey())).append(":")
                        .append(s.getKey().equals("openWithBrowser") ? s.getValue() : json(s.getValue().replace("{base}", base)));
            }
            answer(exchange, 0, data + "}");
            return;
        }
        User user = usersByToken.get(p.get("token"));
        if (user == null) {
            answer(exchange, -5002, null);
            return;
        }
        if (!sign(p, user.key).equals(p.get("sign"))) {
            answer(exchange, -5001, null);
            return;
        }
        switch (call) {
            case "zz":
                send(exchange, 200, "text/html", "<html><body>checked</body></html>");
                return;
            case "task/list":
                taskList(exchange, user, p, base);
                return;
            case "task/records":
                records(exchange, user, p);
                return;
            case "task/detail":
                detail(exchange, user, p.get("oid"), base);
                return;
            case "task/step":
                submit(exchange, user, p.get("oid"), p.get("step_id"));
                return;
            case "report":
                String[] record = user.records.get(p.get("step_id"));
                if (record != null && Arrays.asList("install", "conversion", "run_time").contains(p.get("type"))) {
                    record[1] = "2";
                }
                answer(exchange, 0, null);
                return;
            case "sdk/dau":
            case "sdk/version":
            case "sdk/packages":
                answer(exchange, 0, null);
                return;
            default:
                send(exchange, 404, "text/plain", "no such call: " + call);
        }
    }

    private void register(HttpExchange exchange, Map<String, String> p) throws IOException {
        String appId = apps.get(p.get("aid"));
        if (appId == null) {
            answer(exchange, -1001, null);
            return;
        }
        String device = p.get("android_id") + "/" + p.get("third_uid");
        User user = usersByDevice.get(device);
        if (user == null) {
            user = new User();
            user.userId = nextUserId++;
            user.token = UUID.randomUUID().toString();
            user.key = UUID.randomUUID().toString().replace("-", "");
            user.flagged = "1".equals(p.get("is_root"));
            usersByDevice.put(device, user);
            usersByToken.put(user.token, user);
        }
        answer(exchange, 0, "{\"appId\":" + json(appId) + ",\"token\":" + json(user.token) + ",\"userId\":" + user.userId
                + ",\"signKey\":" + json(Base64.getEncoder().encodeToString(user.key.getBytes(StandardCharsets.UTF_8))) + "}");
    }

    private void taskList(HttpExchange exchange, User user, Map<String, String> p, String base) throws IOException {
        if (user.flagged) {
            answer(exchange, -5006, null);
            return;
        }
        List<String> installed = Arrays.asList(p.getOrDefault("xpkgs", "").split(","));
        List<String> items = new ArrayList<>();
        for (String[] t : tasks.values()) {
            if (installed.contains(t[4])) {
                continue;
            }
            int status = 0;
            for (String[] s : steps.get(t[1])) {
                String[] r = user.records.get(s[2]);
                status = r != null && r[1].equals("1") ? 1 : status;
            }
            items.add("{\"id\":" + t[1] + ",\"name\":" + json(t[2]) + ",\"icon\":" + json(base + "/icons/" + t[1] + ".png")
                    + ",\"conversionFlow\":" + json(t[3]) + ",\"payout\":" + json(payout(t[1])) + ",\"recordStatus\":" + status + "}");
        }
        page(exchange, items, p, -1300);
    }

    private void records(HttpExchange exchange, User user, Map<String, String> p) throws IOException {
        if (user.flagged) {
            answer(exchange, -5006, null);
            return;
        }
        List<String> items = new ArrayList<>();
        for (Map.Entry<String, String[]> e : user.records.entrySet()) {
            String[] r = e.getValue();
            if (r[1].equals(p.get("status"))) {
                String[] s = step(r[0], e.getKey());
                items.add("{\"oid\":" + r[0] + ",\"name\":" + json(tasks.get(r[0])[2]) + ",\"time\":" + json(r[2]) + ",\"points\":"
                        + json(s[5]) + ",\"step\":" + s[3] + ",\"stepTitle\":" + json(s[6]) + "}");
            }
        }
        page(exchange, items, p, 0);
    }

    /** A page of items; past the end, emptyCode (0 answers an empty page). */
    private void page(HttpExchange exchange, List<String> items, Map<String, String> p, int emptyCode) throws IOException {
        int size = Integer.parseInt(p.getOrDefault("page_size", "20"));
        int from = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * size;
        if (from >= items.size() && emptyCode != 0) {
            answer(exchange, emptyCode, null);
            return;
        }
        List<String> page = items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()));
        answer(exchange, 0, "{\"taskEntityList\":[" + String.join(",", page) + "]}");
    }

    private void detail(HttpExchange exchange, User user, String oid, String base) throws IOException {
        String[] t = tasks.get(oid);
        if (t == null) {
            answer(exchange, -1404, null);
            return;
        }
        List<String> items = new ArrayList<>();
        int current = 0;
        for (String[] s : steps.get(oid)) {
            String[] r = user.records.get(s[2]);
            int status = r == null ? 0 : Integer.parseInt(r[1]);
            if (current == 0 && status != 2) {
                current = Integer.parseInt(s[3]);
            }
            long remain = r == null || status == 2 ? 0
                    : Long.parseLong(s[9]) - (System.currentTimeMillis() - Long.parseLong(r[3])) / 1000;
            items.add("{\"id\":" + s[2] + ",\"step\":" + s[3] + ",\"payoutType\":" + s[4] + ",\"payout\":" + json(s[5])
                    + ",\"title\":" + json(s[6]) + ",\"description\":" + json(s[7]) + ",\"actionLink\":"
                    + json(s[8].replace("{base}", base)) + ",\"recordStatus\":" + status + ",\"remainClickInterval\":"
                    + Math.max(0, remain) + ",\"experienceDuration\":" + s[10] + "}");
        }
        answer(exchange, 0, "{\"oid\":" + oid + ",\"name\":" + json(t[2]) + ",\"icon\":" + json(base + "/icons/" + oid + ".png")
                + ",\"packageName\":" + json(t[4].equals("-") ? "" : t[4]) + ",\"totPayout\":" + json(payout(oid))
                + ",\"currentStep\":" + (current == 0 ? items.size() : current) + ",\"taskStepList\":[" + String.join(",", items) + "]}");
    }

    private void submit(HttpExchange exchange, User user, String oid, String stepId) throws IOException {
        String[] s = step(oid, stepId);
        if (s == null) {
            answer(exchange, -1404, null);
            return;
        }
        String[] old = user.records.get(stepId);
        String status = old != null ? old[1] : s[4].equals("1") ? "2" : "1";
        user.records.put(stepId, new String[] {oid, status, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                Long.toString(System.currentTimeMillis())});
        answer(exchange, 0, null);
    }

    private String[] step(String oid, String stepId) {
        for (String[] s : steps.getOrDefault(oid, new ArrayList<>())) {
            if (s[2].equals(stepId)) {
                return s;
            }
        }
        return null;
    }

    private String payout(String oid) {
        int total = 0;
        for (String[] s : steps.get(oid)) {
            total += Integer.parseInt(s[5]);
        }
        return Integer.toString(total);
    }

    /** The SDK's sign: the sorted non-empty fields, URL-encoded, then key=..., MD5 in upper-case hex. */
    static String sign(Map<String, String> p, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            String value = URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8);
            if (!e.getKey().equals("sign") && !value.isEmpty()) {
                text.append(e.getKey()).append('=').append(value).append('&');
            }
        }
        text.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().replace("+", "%20").getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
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

    private static void answer(HttpExchange exchange, int code, String data) throws IOException {
        send(exchange, 200, "application/json", "{\"code\":" + code + ",\"msg\":\"" + (code == 0 ? "ok" : "error") + "\",\"data\":"
                + (data == null ? "null" : data) + "}");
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
