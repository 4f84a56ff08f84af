// Stand-in for the outside servers the app and its scanning SDK talk to, which can't be had:
// the SDK vendor's licence, scan, model and upload servers, and the app's own seal server.
// Seal, code and model data come from stub-data.json beside this class.
package com.sl.speed.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {

    private final HttpServer server;
    private final JSONObject data;
    private final List<String> reports = new CopyOnWriteArrayList<>();

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("stub-data.json")) {
            if (in == null) {
                throw new IOException("stub-data.json not found on the class path");
            }
            data = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the servers on 127.0.0.1, on the given port (0: an ephemeral one). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /** "127.0.0.1:PORT". */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The request bodies received on /decodeinfos/insert, in order. */
    public List<String> reports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String host = exchange.getRequestHeaders().getFirst("Host");
            JSONObject answer = !"POST".equals(exchange.getRequestMethod()) ? null
                    : answer(path, body, host != null ? host : address());
            if (answer == null) {
                send(exchange, 404, result("code", 404, "msg", "not found"));
            } else {
                send(exchange, 200, answer);
            }
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(String path, String body, String host) {
        switch (path) {
            case "/plugins/checksdk":
                // Every licence check is refused here with code 1 and a fixed message, whatever
                // the request carries, while the vendor's licence server answers according to the
                // request.
                return result("code", 1, "msg", "授权码无效");
            case "/plugins/scan":
                return scan(parseObject(body), host);
            case "/plugins/ncompatibleModel/check":
            case "/plugins//ncompatibleModel/check":
                return checkModel(parseObject(body));
            // Uploads are only kept in memory, in arrival order, for reports(), and every one is
            // answered with code 0 without its content being checked.
            case "/decodeinfos/insert":
                reports.add(body);
                return result("code", 0);
            case "/api/scan/add":
                return addScan(parseForm(body), host);
            default:
                return null;
        }
    }

    private JSONObject scan(JSONObject request, String host) {
        String code = request.getString("code");
        JSONObject seal = code == null ? null : data.getJSONObject("codes").getJSONObject(code);
        if (seal == null) {
            return result("code", 1, "msg", "未查询到该码");
        }
        String link = "http://" + host + "/seal?vid=" + seal.getString("vid") + "&cid=" + seal.getString("cid")
                + "&tid=" + seal.getString("tid") + "&pid=" + seal.getString("pid");
        return result("code", 0, "msg", "", "erpip", link);
    }

    private JSONObject checkModel(JSONObject request) {
        String brand = request.getString("brand");
        String model = request.getString("model");
        JSONObject entry = data.getJSONObject("models").getJSONObject(brand + " " + model);
        if (entry == null) {
            return result("code", 1, "msg", "不支持的机型");
        }
        JSONObject answer = result("code", 0, "brand", brand, "model", model);
        answer.putAll(entry);
        return answer;
    }

    private JSONObject addScan(Map<String, String> form, String host) {
        for (Object item : data.getJSONArray("seals")) {
            JSONObject seal = (JSONObject) item;
            if (!ids(seal).equals(ids(form))) {
                continue;
            }
            JSONObject scanItem = result("FormatSerialNumber", seal.getString("FormatSerialNumber"),
                    "AddressDetail", form.get("addressDetail"),
                    "ProductPictureUrl", "http://" + host + "/pic/" + seal.getString("SerialNumber") + ".png");
            JSONObject product = new JSONObject(true);
            for (String key : new String[] {"SerialNumber", "BatchNumber", "Company", "PublishedOn",
                    "ExpiredOn", "Description"}) {
                product.put(key, seal.getString(key));
            }
            return result("Code", 0, "Msg", "", "JsonData", result("scanItem", scanItem, "product", product));
        }
        return result("Code", 1, "Msg", "未找到该气瓶封条");
    }

    /** The seal's vid, cid, tid and pid in one string. */
    private static String ids(Map<String, ?> fields) {
        return fields.get("vid") + "/" + fields.get("cid") + "/" + fields.get("tid") + "/" + fields.get("pid");
    }

    /** A JSON object from key, value pairs, in order. */
    private static JSONObject result(Object... pairs) {
        JSONObject object = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            object.put((String) pairs[i], pairs[i + 1]);
        }
        return object;
    }

    /** The body as a JSON object; an empty object when it is not one. */
    private static JSONObject parseObject(String body) {
        try {
            JSONObject object = JSON.parseObject(body);
            return object == null ? new JSONObject() : object;
        } catch (JSONException | ClassCastException e) {
            return new JSONObject();
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        try {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed form finds no seal.
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
