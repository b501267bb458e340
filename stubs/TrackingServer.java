/*
 * Stand-in for the tracking server, which these machines don't have: a JDK-only HTTP server on
 * 127.0.0.1 that keeps fences in memory and answers the requests Common builds (GetFence,
 * FenceUpdate, FenceDelete, GeoCoding). Start: java stubs/TrackingServer.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class TrackingServer {
    // The port in Common.ServerUrl.
    public static final int DEFAULT_PORT = 8085;
    static final String NOT_FOUND = "Không tìm thấy hàng rào";
    // Named places that GeoCoding picks the nearest of: name, latitude, longitude.
    static final Object[][] PLACES = {
            {"Hồ Hoàn Kiếm, Hoàn Kiếm, Hà Nội", 21.0288, 105.8525},
            {"Lăng Chủ tịch Hồ Chí Minh, Ba Đình, Hà Nội", 21.0368, 105.8347},
            {"Cầu Rồng, Sơn Trà, Đà Nẵng", 16.0612, 108.2275},
            {"Chợ Bến Thành, Quận 1, TP. Hồ Chí Minh", 10.7725, 106.6980}};

    public final Map<Integer, Map<String, Object>> fences = new TreeMap<>();
    private int lastFenceID = 0;
    private HttpServer http;

    public TrackingServer() {
        update(Map.of("FenceID", "0", "Name", "Nhà", "Lat", "21.0285", "Lng", "105.8542", "R", "100", "Active", "1"));
        update(Map.of("FenceID", "0", "Name", "Công ty", "Lat", "21.0368", "Lng", "105.8347", "R", "250", "Alert_In", "1", "Alert_Out", "1", "Active", "1"));
    }

    public static void main(String[] args) throws IOException {
        TrackingServer server = new TrackingServer().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Tracking server stand-in on http://127.0.0.1:" + server.port() + "/");
    }

    public TrackingServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String body;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/GetFence": body = getFence(Integer.parseInt(q.get("FenceID"))); break;
                case "/FenceUpdate": body = update(q); break;
                case "/FenceDelete": body = reply(fences.remove(Integer.parseInt(q.get("FenceID"))) != null); break;
                case "/GeoCoding": body = geoCoding(Double.parseDouble(q.get("Lat")), Double.parseDouble(q.get("Lng"))); break;
                default: send(exchange, 404, "{}"); return;
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{}");
            return;
        }
        send(exchange, 200, body);
    }

    // FenceID 0 lists every fence; another lists that one, or a row whose Msg says it is missing.
    private String getFence(int fenceID) {
        if (fenceID != 0 && !fences.containsKey(fenceID)) {
            return "[{\"Msg\":" + quote(NOT_FOUND) + "}]";
        }
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, Object> fence : fenceID == 0 ? fences.values() : List.of(fences.get(fenceID))) {
            sb.append(sb.length() > 1 ? ",{" : "{").append("\"Msg\":\"\"");
            for (Map.Entry<String, Object> e : fence.entrySet()) {
                Object v = e.getValue();
                sb.append(",\"").append(e.getKey()).append("\":").append(v instanceof String ? quote((String) v) : v);
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    // FenceID 0 adds a fence with a new FenceID; another FenceID updates that fence.
    private String update(Map<String, String> q) {
        int fenceID = Integer.parseInt(q.get("FenceID"));
        Map<String, Object> old = fences.get(fenceID);
        if (fenceID != 0 && old == null) {
            return reply(false);
        }
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("FenceID", fenceID == 0 ? lastFenceID + 1 : fenceID);
        values.put("UserID", 1);
        values.put("Name", q.getOrDefault("Name", ""));
        values.put("Type", Integer.parseInt(q.getOrDefault("Type", "0")));
        values.put("Lat", Double.parseDouble(q.get("Lat")));
        values.put("Lng", Double.parseDouble(q.get("Lng")));
        values.put("R", Double.parseDouble(q.get("R")));
        values.put("List_LatLng", q.getOrDefault("List_LatLng", ""));
        values.put("Alert_In", Integer.parseInt(q.getOrDefault("Alert_In", "0")));
        values.put("Alert_Out", Integer.parseInt(q.getOrDefault("Alert_Out", "0")));
        values.put("CreateDate", old != null ? old.get("CreateDate")
                : LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        values.put("Active", Integer.parseInt(q.getOrDefault("Active", "0")));
        if (fenceID == 0) {
            fenceID = ++lastFenceID;
        }
        fences.put(fenceID, values);
        return reply(true);
    }

    private String geoCoding(double lat, double lng) {
        Object[] nearest = null;
        double best = Double.MAX_VALUE;
        for (Object[] place : PLACES) {
            double d = distance(lat, lng, (Double) place[1], (Double) place[2]);
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        String far = best < 1000 ? Math.round(best) + " m" : String.format(Locale.ROOT, "%.1f km", best / 1000);
        return "{\"Result\":" + quote(nearest[0] + " (cách " + far + ")") + "}";
    }

    // Great-circle distance in metres.
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static String reply(boolean done) {
        return done ? "{\"Code\":1,\"Msg\":\"\"}" : "{\"Code\":0,\"Msg\":" + quote(NOT_FOUND) + "}";
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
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
