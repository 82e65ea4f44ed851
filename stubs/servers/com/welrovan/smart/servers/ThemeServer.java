/*
 * Reads store.txt once into in-memory records. Each line is the kind, then pipe-separated
 * key=value pairs, and type defaults to the upper-cased kind. The server then answers on a cached
 * thread pool. API calls other than muser/create need a registered uuid in the mobileuseruuid
 * header that is not blocked. Routing runs synchronized on the server, so the view, like and
 * download counters and the report list change one request at a time, and any RuntimeException
 * becomes a 400 carrying its message. Lists are paged from page 1, PAGE_SIZE items at a time, so
 * five matches give totalPages 3. Registering the same install_id again keeps its uuid. The file
 * context zips a theme folder when its .zip does not exist and answers HEAD with the length only.
 */
package com.welrovan.smart.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the theme store's servers: the store API the app's ApiService calls (users, lists,
 * search, master data, likes, downloads, trending, reports, under /javaapi/v1/) and the file server
 * (/files/themes/..., /files/wallpapers/...). It serves the data set in stubs/servers/data
 * (store.txt, the theme folders and wallpaper images), issues user uuids, pages the lists and keeps
 * the view, like and download counters. A theme's file is its folder, zipped when asked for.
 * Start by hand with {@code java -cp target/test-classes com.welrovan.smart.servers.ThemeServer
 * [port] [data dir]} (default 8090, stubs/servers/data) and point the app's settings at it (README).
 */
public class ThemeServer {
    public static final String API = "/javaapi/v1/";
    static final int PAGE_SIZE = 2;

    static final class Item {
        final Map<String, String> f;
        int downloads, views, likes;

        Item(Map<String, String> f) {
            this.f = f;
            downloads = num("downloads");
            views = num("views");
            likes = num("likes");
        }

        String s(String key) {
            return f.getOrDefault(key, "");
        }

        int num(String key) {
            return f.containsKey(key) ? Integer.parseInt(f.get(key)) : 0;
        }

        List<String> list(String key) {
            return s(key).isEmpty() ? List.of() : Arrays.asList(s(key).split(","));
        }

        boolean active() {
            return !"0".equals(f.get("status"));
        }
    }

    private final File data;
    private final HttpServer server;
    private final List<Item> records = new ArrayList<>();
    /** uuid -> the user's registration fields */
    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    private final Set<String> blocked = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> reports = new ArrayList<>();

    public ThemeServer(int port, File data) throws IOException {
        this.data = data;
        for (String line : Files.readAllLines(new File(data, "store.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            Map<String, String> f = new HashMap<>();
            f.put("kind", parts[0]);
            for (int i = 1; i < parts.length; i++) {
                String[] kv = parts[i].split("=", 2);
                f.put(kv[0], kv[1]);
            }
            if (!f.containsKey("type")) f.put("type", parts[0].toUpperCase(Locale.ROOT));
            records.add(new Item(f));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API, this::api);
        server.createContext("/files/", this::files);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets every registered user, as a restarted server with a new user table would. */
    public void forgetUsers() {
        users.clear();
    }

    /** Refuses (403) every further request of this user, as for a banned account. */
    public void block(String uuid) {
        blocked.add(uuid);
    }

    public boolean hasUser(String uuid) {
        return users.containsKey(uuid);
    }

    /** The push token the user last sent, or null for an unknown user. */
    public String token(String uuid) {
        Map<String, String> user = users.get(uuid);
        return user == null ? null : user.get("token");
    }

    public synchronized int likes(String type, int id) {
        return find(type, String.valueOf(id)).likes;
    }

    public synchronized int downloads(String type, int id) {
        return find(type, String.valueOf(id)).downloads;
    }

    public synchronized int reportCount() {
        return reports.size();
    }

    public static void main(String[] args) throws IOException {
        ThemeServer server = new ThemeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                new File(args.length > 1 ? args[1] : "stubs/servers/data"));
        System.out.println("Theme server on http://127.0.0.1:" + server.port() + API);
    }

    // ---- the store API

    private void api(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getRawPath().substring(API.length()).split("/");
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (p[0].equals("muser") && p[1].equals("create")) {
                createUser(ex, params(body));
                return;
            }
            String uuid = ex.getRequestHeaders().getFirst("mobileuseruuid");
            if (uuid == null || !users.containsKey(uuid)) {
                send(ex, 401, "{\"message\":\"Unknown user\"}");
                return;
            }
            if (blocked.contains(uuid)) {
                send(ex, 403, "{\"message\":\"Access denied\"}");
                return;
            }
            synchronized (this) {
                route(ex, uuid, p, q, body);
            }
        } catch (RuntimeException e) {
            send(ex, 400, "{\"message\":" + quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    private void createUser(HttpExchange ex, Map<String, String> form) throws IOException {
        String header = ex.getRequestHeaders().getFirst("mobileuseruuid");
        String installId = decode(form.get("install_id"));
        if (header == null || header.isEmpty() || installId.isEmpty()) {
            send(ex, 400, "{\"message\":\"Missing app key or install id\"}");
            return;
        }
        Map<String, String> user = new HashMap<>();
        for (String key : List.of("token", "install_id", "region", "app_type", "l1", "l2", "l3", "l4")) {
            user.put(key, decode(form.get(key)));
        }
        user.put("app_version", form.getOrDefault("app_version", "0"));
        String uuid = users.entrySet().stream().filter(e -> installId.equals(e.getValue().get("install_id")))
                .map(Map.Entry::getKey).findFirst().orElse(UUID.randomUUID().toString());
        users.put(uuid, user);
        send(ex, 200, "{\"uuid\":\"" + uuid + "\"}");
    }

    private void route(HttpExchange ex, String uuid, String[] p, Map<String, String> q, String body) throws IOException {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
        switch (p[0]) {
            case "muser": {
                Map<String, String> form = params(body);
                if (p[1].equals("update")) {
                    form.forEach((k, v) -> users.get(uuid).put(k, k.equals("app_version") ? v : decode(v)));
                    send(ex, 200, "{\"message\":\"Updated\"}");
                } else {
                    String type = decode(form.get("itemType")).toUpperCase(Locale.ROOT);
                    find(type, decode(form.get("itemId")));
                    Map<String, String> report = new HashMap<>();
                    form.forEach((k, v) -> report.put(k, decode(v)));
                    report.put("user", uuid);
                    reports.add(report);
                    send(ex, 200, "{\"message\":\"Reported\"}");
                }
                return;
            }
            case "topitems": {
                Map<String, String> form = params(body);
                String country = decode(form.get("l5"));
                send(ex, 200, "{\"themes\":" + featured("THEME", country) + ",\"wallpapers\":" + featured("WALLPAPER", country) + "}");
                return;
            }
            case "analytics": {
                String type = q.getOrDefault("type", "THEME");
                List<Item> top = items(type, Item::active).stream()
                        .sorted(Comparator.comparingInt((Item i) -> i.views).reversed()).limit(5).collect(Collectors.toList());
                send(ex, 200, top.stream().map(i -> trending(type, i)).collect(Collectors.joining(",", "[", "]")));
                return;
            }
            default:
        }
        String type = p[0].equals("themes") ? "THEME" : "WALLPAPER";
        String plural = p[0];
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        switch (p[1]) {
            case "since": {
                Instant since = Instant.parse(q.getOrDefault(type.equals("THEME") ? "lastThemeUpdate" : "lastWallpaperUpdate", "1970-01-01T00:00:00Z"));
                List<Item> list = items(type, i -> Instant.parse(i.s("updatedAt")).isAfter(since));
                list.sort(Comparator.comparing((Item i) -> i.s("updatedAt")).reversed());
                send(ex, 200, page(plural, list, page));
                return;
            }
            case "filter": {
                List<Item> list = items(type, Item::active);
                list.sort(Comparator.comparing((Item i) -> i.s("createdAt")).reversed());
                send(ex, 200, page(plural, list, page));
                return;
            }
            case "search": {
                String query = q.getOrDefault("query", "").toLowerCase(Locale.ROOT);
                send(ex, 200, page(plural, items(type, i -> i.active() && searchText(type, i).contains(query)), page));
                return;
            }
            case "tag":
            case "category":
            case "color": {
                String key = p[1].equals("category") ? "categories" : p[1] + "s";
                send(ex, 200, page(plural, items(type, i -> i.active() && i.list(key).contains(p[2])), page));
                return;
            }
            case "creator":
            case "locality": {
                String value = URLDecoder.decode(p[2], StandardCharsets.UTF_8);
                Predicate<Item> match = p[1].equals("creator") ? i -> i.s("creator").equals(value) : i -> i.list("locality").contains(value);
                send(ex, 200, page(plural, items(type, match.and(Item::active)), page));
                return;
            }
            case "view": {
                Item item = find(type, URLDecoder.decode(p[2], StandardCharsets.UTF_8));
                item.views++;
                send(ex, 200, json(type, item));
                return;
            }
            case "download": {
                Item item = find(type, p[2]);
                item.downloads++;
                send(ex, 200, type.equals("THEME") ? "{\"filePath\":\"" + item.s("packageName") + ".zip\"}"
                        : "{\"filepath\":\"" + item.s("uuid") + ".png\"}");
                return;
            }
            case "update": {
                Item item = find(type, p[2]);
                item.likes++;
                send(ex, 200, "{\"likes\":" + item.likes + "}");
                return;
            }
            case "master": {
                StringBuilder out = new StringBuilder("{");
                for (String kind : List.of("tag", "category", "color")) {
                    Instant since = Instant.parse(field(body, kind + "LastUpdate"));
                    String name = kind.equals("category") ? "categories" : kind + "s";
                    out.append('"').append(name).append("\":").append(records.stream()
                            .filter(r -> r.s("kind").equals(kind) && r.s("type").equals(type) && Instant.parse(r.s("updatedAt")).isAfter(since))
                            .map(r -> master(type, r)).collect(Collectors.joining(",", "[", "]"))).append(',');
                }
                out.append("\"storage_server_url\":\"").append(base).append(plural).append("/\",\"inactive")
                        .append(type.equals("THEME") ? "Theme" : "Wallpaper").append("Ids\":")
                        .append(items(type, i -> !i.active()).stream().map(i -> i.s("id")).collect(Collectors.joining(",", "[", "]")))
                        .append('}');
                send(ex, 200, out.toString());
                return;
            }
            default:
                send(ex, 404, "{\"message\":\"No such call\"}");
        }
    }

    private List<Item> items(String type, Predicate<Item> match) {
        return records.stream().filter(r -> r.s("kind").equals(type.equals("THEME") ? "theme" : "wallpaper"))
                .filter(match).collect(Collectors.toList());
    }

    /** The item of this type with this id, uuid or package name. */
    private Item find(String type, String id) {
        return items(type, i -> id.equals(i.s("id")) || id.equals(i.s("uuid")) || id.equals(i.s("packageName")))
                .stream().findFirst().orElseThrow(() -> new IllegalArgumentException("No such item: " + id));
    }

    private String searchText(String type, Item i) {
        List<String> tags = i.list("tags");
        return (i.s("name") + " " + i.s("creator") + " " + records.stream()
                .filter(r -> r.s("kind").equals("tag") && r.s("type").equals(type) && tags.contains(r.s("id")))
                .map(r -> r.s("name")).collect(Collectors.joining(" "))).toLowerCase(Locale.ROOT);
    }

    private String page(String plural, List<Item> list, int page) {
        int totalPages = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        String type = plural.equals("themes") ? "THEME" : "WALLPAPER";
        String items = list.stream().skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).map(i -> json(type, i))
                .collect(Collectors.joining(",", "[", "]"));
        return "{\"total\":" + list.size() + ",\"page\":" + page + ",\"totalPages\":" + totalPages + ",\"" + plural + "\":" + items + "}";
    }

    private String featured(String type, String country) {
        List<Item> list = items(type, i -> i.active() && i.s("featured").equals("1")
                && (i.list("locality").isEmpty() || i.list("locality").contains(country)));
        String key = type.equals("THEME") ? "theme" : "wallpaper";
        return "{\"" + key + "\":" + list.stream().map(i -> json(type, i)).collect(Collectors.joining(",", "[", "]"))
                + ",\"lastUpdateData\":{\"lastTagUpdate\":\"" + latest("tag", type) + "\",\"lastUpdate\":\""
                + latest(type.equals("THEME") ? "theme" : "wallpaper", type) + "\",\"lastColorUpdate\":\"" + latest("color", type)
                + "\",\"lastCategoryUpdate\":\"" + latest("category", type) + "\"}}";
    }

    private String latest(String kind, String type) {
        return records.stream().filter(r -> r.s("kind").equals(kind) && r.s("type").equals(type)).map(r -> r.s("updatedAt"))
                .max(Comparator.naturalOrder()).orElse("1970-01-01T00:00:00.000Z");
    }

    private String json(String type, Item i) {
        StringBuilder out = new StringBuilder("{");
        for (String key : List.of("id", "version", "isPro", "rating")) {
            out.append('"').append(key).append("\":").append(i.f.getOrDefault(key, key.equals("version") ? "1" : "0")).append(',');
        }
        for (String key : List.of("uuid", "name", "creator", "createdAt", "updatedAt")) {
            out.append('"').append(key).append("\":").append(quote(i.s(key))).append(',');
        }
        for (String key : List.of("tags", "categories", "colors")) {
            out.append('"').append(key).append("\":[").append(String.join(",", i.list(key))).append("],");
        }
        out.append("\"locality\":").append(i.list("locality").stream().map(ThemeServer::quote).collect(Collectors.joining(",", "[", "]")))
                .append(",\"status\":").append(i.active() ? 1 : 0).append(",\"downloads\":").append(i.downloads)
                .append(",\"views\":").append(i.views).append(",\"likes\":").append(i.likes);
        if (type.equals("THEME")) {
            String pkg = i.s("packageName");
            String[] screens = new File(data, "themes/" + pkg + "/preview").list();
            Arrays.sort(screens);
            out.append(",\"packageName\":").append(quote(pkg)).append(",\"thumb\":").append(quote(pkg + "/thumb.png"))
                    .append(",\"icon\":").append(quote(pkg + "/icon.png")).append(",\"promo\":").append(quote(pkg + "/promo.png"))
                    .append(",\"filePath\":").append(quote(pkg + ".zip")).append(",\"screens\":")
                    .append(Arrays.stream(screens).map(s -> quote(pkg + "/preview/" + s)).collect(Collectors.joining(",", "[", "]")));
        } else {
            out.append(",\"thumb\":").append(quote(i.s("uuid") + ".png")).append(",\"filePath\":").append(quote(i.s("uuid") + ".png"));
        }
        return out.append('}').toString();
    }

    private String trending(String type, Item i) {
        List<String> colors = i.list("colors");
        String colorList = records.stream().filter(r -> r.s("kind").equals("color") && r.s("type").equals(type) && colors.contains(r.s("id")))
                .map(r -> master(type, r)).collect(Collectors.joining(",", "[", "]"));
        String thumb = type.equals("THEME") ? i.s("packageName") + "/thumb.png" : i.s("uuid") + ".png";
        return "{\"id\":" + i.s("id") + ",\"name\":" + quote(i.s("name")) + ",\"thumb\":" + quote(thumb) + ",\"colors\":" + colorList
                + (type.equals("THEME") ? ",\"theme\":" + json(type, i) : "") + "}";
    }

    /** A tag, category or colour with the number of active items of its type that carry it. */
    private String master(String type, Item r) {
        String key = r.s("kind").equals("category") ? "categories" : r.s("kind") + "s";
        long count = items(type, i -> i.active() && i.list(key).contains(r.s("id"))).size();
        StringBuilder out = new StringBuilder("{\"id\":" + r.s("id") + ",\"name\":" + quote(r.s("name")) + ",\"count\":" + count
                + ",\"status\":" + !"0".equals(r.f.get("status")) + ",\"updatedAt\":" + quote(r.s("updatedAt"))
                + ",\"createdAt\":" + quote(r.f.getOrDefault("createdAt", r.s("updatedAt"))));
        for (String extra : List.of("imagePath", "hexCode")) {
            if (r.f.containsKey(extra)) out.append(",\"").append(extra).append("\":").append(quote(r.s(extra)));
        }
        return out.append('}').toString();
    }

    // ---- the file server

    private void files(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/files/".length()), StandardCharsets.UTF_8);
        File file = new File(data, path);
        byte[] bytes;
        if (path.startsWith("themes/") && path.endsWith(".zip") && !file.exists()) {
            File dir = new File(data, path.substring(0, path.length() - 4));
            bytes = dir.isDirectory() ? zip(dir) : null;
        } else {
            bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        if (bytes == null) {
            send(ex, 404, "{\"message\":\"No such file\"}");
            return;
        }
        String contentType = path.endsWith(".png") ? "image/png" : "application/zip";
        ex.getResponseHeaders().set("Content-Type", contentType);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    // ---- helpers

    private static Map<String, String> params(String text) {
        Map<String, String> out = new HashMap<>();
        if (text == null || text.isEmpty()) return out;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    /** Form values arrive Base64-encoded. */
    private static String decode(String value) {
        return value == null ? "" : new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }

    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "1970-01-01T00:00:00Z";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
