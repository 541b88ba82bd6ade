// Stand-in for the school's server, which can't be had: a small HTTP server that serves a data
// set given as JSON (see README, "Stand-ins") and does the server's work on it — the account,
// grades and classes, paged feeds, teachers, menus, grade options, terms, lesson status and
// quality reports. Start: java ... StubSchoolServer <port> <data.json>, or start(port, json) from code.
package com.elretra.manager.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubSchoolServer {
    /** Feed items a page. */
    static final int PAGE_SIZE = 3;

    private final JsonObject data;
    private final HttpServer server;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, String>> params = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public static void main(String[] args) throws IOException {
        StubSchoolServer server = start(Integer.parseInt(args[0]), new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        System.out.println("school server on " + server.url());
    }

    /** Serves json on 127.0.0.1:port (0: a free port). */
    public static StubSchoolServer start(int port, String json) throws IOException {
        return new StubSchoolServer(port, JsonParser.parseString(json).getAsJsonObject());
    }

    private StubSchoolServer(int port, JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests have been received. */
    public int received() {
        return paths.size();
    }

    /** The params of each request to path, in order. */
    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (paths) {
            for (int i = 0; i < paths.size(); i++) {
                if (paths.get(i).equals(path)) {
                    found.add(params.get(i));
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        query.putAll(parse(read(exchange.getRequestBody())));
        synchronized (paths) {
            paths.add(path);
            params.add(query);
        }
        if (path.equals("app/archives/app_archives/quality_report")) {
            send(exchange, "text/html", report(query));
        } else {
            send(exchange, "application/json", answer(path, query).toString());
        }
    }

    private JsonObject answer(String path, Map<String, String> p) {
        JsonObject fail = data.getAsJsonObject("fail");
        if (fail != null && fail.has(path)) {
            return envelope(1, fail.get(path).getAsString(), JsonNull.INSTANCE);
        }
        switch (path) {
            case "user/sign_in":
                return ok(data.get("account"));
            case "school_public/grade_class_power_merge":
                return ok(wrap("list", data.get("grades")));
            case "pm_new/list_app_v5_1":
                return ok(page(p.get("function_id"), p.get("last_id")));
            case "3in1/phone_book/teacher_by_child":
                return ok(wrap("teacher", data.get("teachers")));
            case "school_public/2c_app_growth_menu":
                return ok(wrap("list", data.get("growth_menu")));
            case "school_public/2c_app_studies_menu":
                return ok(wrap("studies", data.get("studies")));
            case "record/grade_option":
                return ok(wrap("list", child(data.get("grade_options"), p.get("student_id"))));
            case "record/archives_diathesis/term_list":
                return ok(wrap("list", child(child(data.get("terms"), p.get("student_id")), p.get("grade_id"))));
            case "guiding_new/student/curricula_status":
                return ok(find(data.get("curricula_status"), p, "curricula_id", "is_toa", "class_id"));
            default:
                return envelope(404, "没有这个接口: " + path, JsonNull.INSTANCE);
        }
    }

    /** The feed's items after the one whose id is lastId (0: from the start), a page at most. */
    private JsonElement page(String functionId, String lastId) {
        JsonElement feed = child(data.get("feeds"), functionId);
        JsonArray items = feed == null ? new JsonArray() : feed.getAsJsonArray();
        int from = -1;
        if ("0".equals(lastId)) {
            from = 0;
        }
        for (int i = 0; i < items.size() && from < 0; i++) {
            if (items.get(i).getAsJsonObject().get("id").getAsString().equals(lastId)) {
                from = i + 1;
            }
        }
        if (from < 0 || from >= items.size()) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, items.size()); i++) {
            list.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        int end = from + list.size();
        page.addProperty("last_id", end < items.size() ? items.get(end - 1).getAsJsonObject().get("id").getAsInt() : -1);
        return page;
    }

    private String report(Map<String, String> p) {
        JsonElement report = find(data.get("reports"), p, "student_id", "term_id", "semester");
        String body = report == null ? "<p>暂无素质报告单</p>"
                : report.getAsJsonObject().get("content").getAsString()
                + "<button onclick=\"addmsg.hello('')\">写评语</button>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>素质报告单</title></head><body>" + body + "</body></html>";
    }

    /** The first object of array whose named fields all equal the request's params. */
    private static JsonElement find(JsonElement array, Map<String, String> p, String... keys) {
        if (array == null) {
            return null;
        }
        for (JsonElement item : array.getAsJsonArray()) {
            boolean match = true;
            for (String key : keys) {
                JsonElement value = item.getAsJsonObject().get(key);
                match &= value != null && value.getAsString().equals(p.get(key));
            }
            if (match) {
                return item;
            }
        }
        return null;
    }

    private static JsonElement child(JsonElement object, String key) {
        return object == null || key == null ? null : object.getAsJsonObject().get(key);
    }

    private static JsonElement wrap(String key, JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonObject ok(JsonElement data) {
        return envelope(0, "ok", data == null ? JsonNull.INSTANCE : data);
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        return answer;
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        byte[] bytes = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n;
        while ((n = in.read(bytes)) > 0) {
            out.write(bytes, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
