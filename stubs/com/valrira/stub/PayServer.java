/*
 * STAND-IN for the pay server (a billing service that is not rebuilt here): a small HTTP server on
 * this machine for the example and the tests. No real payment happens: every order is unpaid
 * unless the caller's own markPaid call says otherwise.
 */
package com.valrira.stub;

import android.text.TextUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public final class PayServer {

    private final HttpServer server;
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final List<String[]> received = new ArrayList<>();

    private PayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Listens on 127.0.0.1 at the port, or at a free one for 0. */
    public static PayServer start(int port) throws IOException {
        return new PayServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Marks an order paid: only a caller's own call does this. */
    public void markPaid(String orderId) {
        paid.add(orderId);
    }

    /** The bodies received at a path, in order (the distribute log decoded). */
    public synchronized List<String> received(String path) {
        List<String> bodies = new ArrayList<>();
        for (String[] entry : received) {
            if (entry[0].equals(path)) {
                bodies.add(entry[1]);
            }
        }
        return bodies;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        String type = "application/json; charset=utf-8";
        try {
            InputStream in = exchange.getRequestBody();
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            if (encoding != null && encoding.contains("gzip")) {
                in = new GZIPInputStream(in);
            }
            String body = new String(readAll(in), StandardCharsets.UTF_8);
            if (path.equals("/distribute/log")) {
                body = new String(Base64.getDecoder().decode(body.trim()), StandardCharsets.UTF_8);
            }
            synchronized (this) {
                received.add(new String[]{path, body});
            }
            switch (path) {
                case "/pay/init":
                    answer = init(new JSONObject(body));
                    break;
                case "/pay/wap":
                    answer = wapPay(new JSONObject(body));
                    break;
                case "/pay/query":
                case "/pay/result":
                    JSONObject order = new JSONObject(body);
                    boolean isPaid = paid.contains(order.optString("orderId"));
                    answer = new JSONObject().put("resultCode", isPaid ? 200 : 201)
                            .put("message", isPaid ? "paid" : "unpaid").toString();
                    break;
                case "/log/upload":
                    answer = codeAnswer(new JSONObject(body).has("type"));
                    break;
                case "/distribute/log":
                    Map<String, String> log = parseQuery(body);
                    answer = codeAnswer(log.containsKey("level") && log.containsKey("tag") && log.containsKey("msg"));
                    break;
                case "/pay/page":
                    type = "text/html; charset=utf-8";
                    Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                    answer = "<html><body><p>Stand-in pay page: order " + TextUtils.htmlEncode(query.get("orderId"))
                            + ", pay code " + TextUtils.htmlEncode(query.get("payCode")) + ", unpaid</p></body></html>";
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        } catch (Exception e) {
            answer = codeAnswer(false);
        }
        if (path.equals("/distribute/log")) {
            answer = Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // Pay codes for each method the order allows: payType 1 Alipay, 2 WeChat, both when none is named
    private static String init(JSONObject order) throws Exception {
        String orderId = order.optString("orderId");
        if (orderId.isEmpty() || order.optInt("price") <= 0) {
            return new JSONObject().put("code", 1).put("message", "order needs an id and a price above 0").toString();
        }
        JSONArray result = new JSONArray();
        String payType = order.optString("payType");
        for (String method : new String[]{"1", "2"}) {
            if (payType.isEmpty() || payType.equals(method)) {
                result.put(new JSONObject().put("payType", method).put("payCode", "PC" + method + "-" + orderId));
            }
        }
        return new JSONObject().put("code", 0).put("result", result).toString();
    }

    private String wapPay(JSONObject order) throws Exception {
        String orderId = order.optString("orderId");
        String payCode = order.optString("payCode");
        if (orderId.isEmpty() || payCode.isEmpty()) {
            return new JSONObject().put("code", 1).put("message", "order needs an id and a pay code").toString();
        }
        String page = url() + "/pay/page?orderId=" + URLEncoder.encode(orderId, "UTF-8")
                + "&payCode=" + URLEncoder.encode(payCode, "UTF-8");
        return new JSONObject().put("code", 0).put("result", new JSONObject().put("extra", page)).toString();
    }

    private static String codeAnswer(boolean ok) {
        return ok ? "{\"code\":0,\"message\":\"ok\"}" : "{\"code\":1,\"message\":\"unreadable request\"}";
    }

    private static Map<String, String> parseQuery(String query) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
