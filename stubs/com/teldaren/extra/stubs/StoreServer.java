package com.teldaren.extra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the online stores' sites, which can't be reached here: a small HTTP server on the
 * JDK's com.sun.net.httpserver that serves the stores' JSON protocol itself (passwords, sessions,
 * date filter, paging, look-ups) over a data file such as stubs/store.json, shaped
 * {store: {id: {password, orders: [{orderNumber, orderDate, payment, products}], cart}}}.
 */
public class StoreServer {
    /**
     * Orders per page of GET &lt;store&gt;/orders.
     */
    public static final int PAGE_SIZE = 3;

    private final JSONObject stores;
    private final HttpServer server;
    /**
     * Session token to {store, account id}.
     */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<String, String[]>();
    private final SecureRandom random = new SecureRandom();

    private StoreServer(JSONObject stores) throws IOException {
        this.stores = stores;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "{}");
                }
            }
        });
        server.start();
    }

    /**
     * Starts the server on a free loopback port over the given data file.
     */
    public static StoreServer start(File data) throws Exception {
        return new StoreServer(new JSONObject(read(new FileInputStream(data))));
    }

    /**
     * The base address, to be set as ExtraConfig.PROP_ONLINE_STORE_URL.
     */
    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws Exception {
        String[] path = exchange.getRequestURI().getPath().split("/", 3);
        JSONObject accounts = path.length > 1 ? stores.optJSONObject(path[1]) : null;
        if (accounts == null) {
            send(exchange, 404, "{}");
            return;
        }
        String store = path[1];
        String action = path.length > 2 ? path[2] : "";
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if (action.equals("login") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = parse(read(exchange.getRequestBody()));
            JSONObject account = form.containsKey("id") ? accounts.optJSONObject(form.get("id")) : null;
            if (account == null || !account.getString("password").equals(form.get("password"))) {
                send(exchange, 401, "{}");
                return;
            }
            String token = new BigInteger(130, random).toString(32);
            sessions.put(token, new String[]{store, form.get("id")});
            exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + token + "; Path=/" + store);
            exchange.getResponseHeaders().add("Location", "/" + store + "/");
            send(exchange, 302, "");
            return;
        }
        String[] session = sessions.get(String.valueOf(cookie(exchange)));
        if (session == null || !session[0].equals(store)) {
            send(exchange, 401, "{}");
            return;
        }
        JSONObject account = accounts.getJSONObject(session[1]);
        if (action.isEmpty()) {
            send(exchange, 200, new JSONObject().put("id", session[1]).toString());
        } else if (action.equals("orders")) {
            send(exchange, 200, orders(account, query).toString());
        } else if (action.equals("cart")) {
            send(exchange, 200, account.getJSONArray("cart").toString());
        } else {
            JSONObject order = find(account, query.get("orderNumber"));
            if (order == null || !(action.equals("payment") || action.equals("products"))) {
                send(exchange, 404, "{}");
            } else {
                send(exchange, 200, order.get(action.equals("payment") ? "payment" : "products").toString());
            }
        }
    }

    /**
     * The account's orders dated from..to (from may be absent), newest first, one page of them.
     */
    private static JSONObject orders(JSONObject account, Map<String, String> query) throws Exception {
        String from = query.containsKey("from") ? query.get("from") : "";
        String to = query.get("to");
        JSONArray all = account.getJSONArray("orders");
        List<JSONObject> matched = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            String date = all.getJSONObject(i).getString("orderDate");
            if (date.compareTo(from) >= 0 && (to == null || date.compareTo(to) <= 0)) {
                matched.add(all.getJSONObject(i));
            }
        }
        Collections.sort(matched, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("orderDate").compareTo(a.optString("orderDate"));
            }
        });
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        int start = (page - 1) * PAGE_SIZE;
        JSONArray orders = new JSONArray();
        for (int i = start; i < Math.min(start + PAGE_SIZE, matched.size()); i++) {
            JSONObject order = matched.get(i);
            orders.put(new JSONObject()
                    .put("orderNumber", order.getString("orderNumber"))
                    .put("orderDate", order.getString("orderDate"))
                    .put("paymentQueryString", "orderNumber=" + order.getString("orderNumber")));
        }
        return new JSONObject().put("next", start + PAGE_SIZE < matched.size()).put("orders", orders);
    }

    private static JSONObject find(JSONObject account, String orderNumber) throws Exception {
        JSONArray orders = account.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("orderNumber").equals(orderNumber)) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    private static String cookie(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    if (part.trim().startsWith("SESSION=")) return part.trim().substring("SESSION=".length());
                }
            }
        }
        return null;
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    private static String read(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = is.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
