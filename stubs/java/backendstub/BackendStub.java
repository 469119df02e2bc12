/*
 * Stand-in for the shop's backend (the server behind ApiList.BaseUrl), which can't be had here.
 * A small HTTP server on 127.0.0.1 that answers the endpoints the app calls, with the parameter
 * names and payload keys that the app sends and reads. Its data comes from a seed file (JSON) and
 * lives in memory for the server's run: orders, passwords, sign-up requests and sub-distributors
 * change for real. Every reply is {"AUTH": "<header>.<payload>.<signature>"}: base64url JSON, signed
 * with HMAC-SHA256 under this server's own random key. Like a real server it keeps an access log of
 * each request's method, path and query parameters.
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.args="8080" (prints its base URL).
 */
package backendstub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendStub extends NanoHTTPD {
    static final String PREFIX = "/app_admin/";
    private static final Gson GSON = new Gson();
    private final byte[] key = new byte[32];

    private List<Map<String, String>> products, newsfeeds, distributors, subDistributors;
    private final List<Map<String, String>> signUpRequests = new ArrayList<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final Map<String, String> invoices = new HashMap<>();
    /** Each request's method, path and query parameters, as a server's access log keeps them. */
    public final List<String> accessLog = new ArrayList<>();
    private int nextId = 1000;

    public BackendStub(int port) throws IOException {
        super("127.0.0.1", port);
        new SecureRandom().nextBytes(key);
        load(readResource("seed.json"));
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + PREFIX;
    }

    /** Replaces all data with that of a seed file's text, and forgets orders, requests and the log. */
    public synchronized void load(String seedJson) {
        Map<String, List<Map<String, String>>> seed = GSON.fromJson(seedJson,
                new TypeToken<Map<String, List<Map<String, String>>>>() {}.getType());
        products = seed.get("products");
        newsfeeds = seed.get("newsfeeds");
        distributors = seed.get("distributors");
        subDistributors = seed.get("subDistributors");
        signUpRequests.clear();
        orders.clear();
        invoices.clear();
        accessLog.clear();
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + stub.baseUrl());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            stub.stop();
        }
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        Map<String, List<String>> query = session.getParameters();
        accessLog.add(session.getMethod() + " " + session.getUri() + (query.isEmpty() ? "" : " " + query));
        Map<String, String> p = new HashMap<>();
        try {
            if (session.getMethod() == Method.POST) {
                session.parseBody(new HashMap<String, String>());
            }
            p.putAll(session.getParms());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
        String uri = session.getUri();
        if (!uri.startsWith(PREFIX)) {
            return notFound();
        }
        String path = uri.substring(PREFIX.length());
        boolean post = session.getMethod() == Method.POST;
        if (path.startsWith("assets/images/")) {
            return asset(path);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        switch (path) {
            case "api-v1-products":
                return page(reply, "products", products, p);
            case "api-v1-newsfeeds":
                return page(reply, "newsfeeds", newsfeeds, p);
            case "api-v1-search":
                String term = p.getOrDefault("search", "").toLowerCase(Locale.ROOT);
                List<Map<String, String>> found = new ArrayList<>();
                for (Map<String, String> product : products) {
                    for (String field : new String[]{"brand_name", "compostion", "company"}) {
                        if (product.get(field).toLowerCase(Locale.ROOT).contains(term)) {
                            found.add(product);
                            break;
                        }
                    }
                }
                return list(reply, "products", found);
            case "api-v1-login":
                return login(reply, p);
            case "api-v1-change-distributor-password":
                Map<String, String> distributor = find(distributors, "id", p.get("id"));
                boolean changed = distributor != null && distributor.get("password").equals(p.get("old_password"))
                        && !p.getOrDefault("new_password", "").isEmpty();
                if (changed) {
                    distributor.put("password", p.get("new_password"));
                }
                return auth(status(reply, changed));
            case "api-v1-sign-up":
                return signUp(reply, p);
            case "api-v1-sub-list":
                List<Map<String, String>> mine = new ArrayList<>();
                for (Map<String, String> sub : subDistributors) {
                    if (sub.get("distributorId").equals(p.get("distributorId"))) {
                        Map<String, String> row = new LinkedHashMap<>(sub);
                        row.remove("distributorId");
                        mine.add(row);
                    }
                }
                return list(reply, "data", mine);
            case "api-v1-sub-delete":
                return auth(status(reply, subDistributors.remove(find(subDistributors, "id", p.get("id")))));
            case "api-v1-place-order":
                return auth(status(reply, placeOrder(p)));
            case "api-v1-orders":
                // POST: the distributor's own orders; GET: those of the distributor's sub-distributors.
                return orders(reply, p, "distributorId", p.get("distributorId"), !post);
            case "api-v1-suborders":
                return orders(reply, p, "subDistributorId", p.get("subDistributorId"), true);
            default:
                return notFound();
        }
    }

    private Response login(Map<String, Object> reply, Map<String, String> p) {
        Map<String, String> user;
        Map<String, String> data = new LinkedHashMap<>();
        if (p.containsKey("mobile")) {
            user = find(distributors, "mobile", p.get("mobile"));
        } else {
            user = find(subDistributors, "user_name", p.get("user_name"));
            if (user != null) {
                data.put("distributorId", user.get("distributorId"));
            }
        }
        if (user == null || !user.get("password").equals(p.get("password"))) {
            return auth(status(reply, false));
        }
        data.put("id", user.get("id"));
        data.put("name", user.get("name"));
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(data);
        return list(reply, "data", rows);
    }

    /** A distributor's request to join, or, with a user_name, a distributor creating a sub-distributor. */
    private Response signUp(Map<String, Object> reply, Map<String, String> p) {
        String[] fields = p.containsKey("user_name")
                ? new String[]{"name", "location", "user_name", "password", "distributorId"}
                : new String[]{"name", "email", "contactno", "working"};
        Map<String, String> entry = new LinkedHashMap<>();
        for (String field : fields) {
            if (p.getOrDefault(field, "").isEmpty()) {
                return auth(status(reply, false));
            }
            entry.put(field, p.get(field));
        }
        if (!p.containsKey("user_name")) {
            entry.put("message", p.getOrDefault("message", ""));
            signUpRequests.add(entry);
            return auth(status(reply, true));
        }
        if (find(subDistributors, "user_name", p.get("user_name")) != null
                || find(distributors, "id", p.get("distributorId")) == null) {
            return auth(status(reply, false));
        }
        entry.put("id", String.valueOf(nextId++));
        subDistributors.add(entry);
        return auth(status(reply, true));
    }

    /** Stores the order and writes its invoice; false for an empty or unreadable order or an unknown product. */
    private boolean placeOrder(Map<String, String> p) {
        List<Map<String, Object>> lines;
        try {
            lines = GSON.fromJson(p.get("order"), new TypeToken<List<Map<String, Object>>>() {}.getType());
        } catch (RuntimeException e) {
            return false;
        }
        String subDistributorId = p.getOrDefault("subDistributorId", "");
        if (lines == null || lines.isEmpty() || find(distributors, "id", p.get("distributorId")) == null
                || (!subDistributorId.isEmpty() && find(subDistributors, "id", subDistributorId) == null)) {
            return false;
        }
        StringBuilder rows = new StringBuilder();
        double total = 0;
        for (Map<String, Object> line : lines) {
            Map<String, String> product = find(products, "id", String.valueOf(line.get("product_id")));
            Object qty = line.get("qty");
            if (product == null || !(qty instanceof Number) || ((Number) qty).intValue() <= 0) {
                return false;
            }
            int quantity = ((Number) qty).intValue();
            double amount = quantity * Double.parseDouble(product.get("mrp"));
            total += amount;
            rows.append(String.format(Locale.ROOT, "<tr><td>%s</td><td>%d</td><td>%s</td><td>%s</td><td>%.2f</td></tr>",
                    product.get("brand_name"), quantity, line.get("unit"), product.get("mrp"), amount));
        }
        String id = String.valueOf(nextId++);
        Map<String, String> order = new LinkedHashMap<>();
        order.put("id", id);
        order.put("distributorId", p.get("distributorId"));
        order.put("subDistributorId", subDistributorId);
        order.put("invoice_name", "invoice-" + id + ".html");
        order.put("created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        orders.add(0, order);
        invoices.put(order.get("invoice_name"), "<html><body><h1>Invoice " + id + "</h1><table>"
                + "<tr><th>Product</th><th>Quantity</th><th>Unit</th><th>MRP</th><th>Amount</th></tr>" + rows
                + String.format(Locale.ROOT, "</table><p>Total: %.2f</p></body></html>", total));
        return true;
    }

    /** Orders whose key field equals id, newest first; bySubDistributors keeps only sub-distributors' orders, with their name. */
    private Response orders(Map<String, Object> reply, Map<String, String> p, String key, String id, boolean bySubDistributors) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> order : orders) {
            String sub = order.get("subDistributorId");
            if (order.get(key).equals(id) && bySubDistributors != sub.isEmpty()) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("invoice_name", order.get("invoice_name"));
                row.put("created_date", order.get("created_date"));
                Map<String, String> subDistributor = find(subDistributors, "id", sub);
                if (bySubDistributors) {
                    row.put("name", subDistributor == null ? "" : subDistributor.get("name"));
                }
                rows.add(row);
            }
        }
        return page(reply, "orders", rows, p);
    }

    private Response page(Map<String, Object> reply, String name, List<Map<String, String>> rows, Map<String, String> p) {
        int start = Integer.parseInt(p.getOrDefault("start", "0"));
        int limit = Integer.parseInt(p.getOrDefault("limit", "50"));
        int from = Math.min(Math.max(start, 0), rows.size());
        return list(reply, name, rows.subList(from, Math.min(from + Math.max(limit, 0), rows.size())));
    }

    private Response list(Map<String, Object> reply, String name, List<Map<String, String>> rows) {
        status(reply, !rows.isEmpty());
        reply.put(name, rows);
        return auth(reply);
    }

    private static Map<String, Object> status(Map<String, Object> reply, boolean status) {
        reply.put("status", status);
        return reply;
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> row : rows) {
            if (row.get(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private Response auth(Map<String, Object> payload) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            signed += "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Map<String, String> body = new HashMap<>();
        body.put("AUTH", signed);
        return newFixedLengthResponse(Response.Status.OK, "application/json", GSON.toJson(body));
    }

    private Response asset(String path) {
        if (path.startsWith("assets/images/orderInvoice/")) {
            String html = invoices.get(path.substring("assets/images/orderInvoice/".length()));
            return html == null ? notFound() : newFixedLengthResponse(Response.Status.OK, "text/html", html);
        }
        InputStream in = BackendStub.class.getClassLoader().getResourceAsStream(path);
        return in == null ? notFound() : newChunkedResponse(Response.Status.OK, "image/png", in);
    }

    private Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    public static String readResource(String name) {
        InputStream in = BackendStub.class.getClassLoader().getResourceAsStream(name);
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
