// Stand-in for the services' servers (play check, ads and ad reports, app upgrade, user logs, the log white list,
// OSS upload, plain file downloads): a small HTTP server on 127.0.0.1 that computes each answer from the request and
// its data folder (catalog.json, ads.json, upgrade.json, whitelist.json, files/) and writes what it receives under
// <data folder>/received/. String values in its JSON files that begin with "/" are answered as absolute URLs on its
// own address. Run: standin.Backend <port> <data-folder>
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    private static final Gson GSON = new Gson();
    private final Path data;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private Backend(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts the backend on 127.0.0.1 (port 0 = a free port), answering from dataDir. */
    public static Backend start(int port, Path dataDir) {
        try {
            return new Backend(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        Backend b = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("stand-in backend on " + b.url() + ", data folder " + args[1]);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), raw = ex.getRequestURI().getRawQuery();
            Map<String, String> q = query(raw);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("POST") && path.equals("/goldenpheasant/api/orders/check")) {
                playCheck(ex, GSON.fromJson(new String(body, UTF_8), JsonObject.class));
            } else if (method.equals("GET") && path.equals("/ad")) {
                List<String> wanted = Arrays.asList(q.getOrDefault("adType", "").split(","));
                JsonArray out = new JsonArray();
                for (JsonElement c : json("ads.json").getAsJsonArray()) {
                    if (wanted.contains(c.getAsJsonObject().get("title").getAsString())) out.add(c);
                }
                sendJson(ex, out);
            } else if (method.equals("POST") && path.equals("/ad/report")) {
                append("ad-reports.txt", ((raw == null ? "" : raw) + " " + new String(body, UTF_8)).trim());
                send(ex, 200, new byte[0]);
            } else if (method.equals("GET") && path.equals("/upgrade")) {
                JsonElement e = json("upgrade.json").getAsJsonObject().get(q.get("appKey"));
                if (e != null && e.getAsJsonObject().get("versionCode").getAsInt() > Integer.parseInt(q.get("versionCode"))) {
                    sendJson(ex, e);
                } else {
                    send(ex, 200, new byte[0]);
                }
            } else if (method.equals("POST") && path.equals("/log")) {
                append("logs.txt", q.get("type") + " " + new String(body, UTF_8));
                send(ex, 200, "0".getBytes(UTF_8));
            } else if (method.equals("GET") && path.equals("/log/whitelist")) {
                whiteList(ex, q);
            } else if (method.equals("PUT") && path.startsWith("/oss/")) {
                Path p = data.resolve("received").resolve(path.substring(1));
                Files.createDirectories(p.getParent());
                Files.write(p, body);
                send(ex, 200, new byte[0]);
            } else if (method.equals("GET") && path.startsWith("/files/")) {
                file(ex, data.resolve(path.substring(1)));
            } else {
                send(ex, 404, ("no such endpoint: " + method + " " + path).getBytes(UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The media the catalog lists for the body's id, or a non-zero errorCode. */
    private void playCheck(HttpExchange ex, JsonObject req) throws IOException {
        String id = req.has("id") ? req.get("id").getAsString() : "";
        JsonElement media = json("catalog.json").getAsJsonObject().get(id);
        JsonObject answer = new JsonObject();
        if (media == null) {
            answer.addProperty("errorCode", "404");
            answer.addProperty("errorMessage", "program " + id + " is not in the catalog");
        } else {
            JsonObject cdn = new JsonObject();
            cdn.add("media", media);
            JsonArray cdnUrl = new JsonArray();
            cdnUrl.add(cdn);
            JsonObject d = new JsonObject();
            d.add("cdnurl", cdnUrl);
            answer.addProperty("errorCode", "0");
            answer.add("data", d);
        }
        sendJson(ex, answer);
    }

    /** sign = MD5 hex of the other parameters sorted by name as "k=v" pairs, then "_" and the app secret. */
    private void whiteList(HttpExchange ex, Map<String, String> q) throws Exception {
        JsonObject list = json("whitelist.json").getAsJsonObject();
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!e.getKey().equals("sign")) content.append(e.getKey()).append('=').append(e.getValue());
        }
        content.append('_').append(list.get("appSecret").getAsString());
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content.toString().getBytes(UTF_8))) {
            sign.append(String.format("%02x", b));
        }
        JsonObject answer = new JsonObject();
        if (sign.toString().equals(q.get("sign"))) {
            JsonObject d = new JsonObject();
            d.add("type", list.get("type"));
            d.add("name", list.get("name"));
            answer.addProperty("code", 0);
            answer.add("data", d);
        } else {
            answer.addProperty("code", 1);
            answer.addProperty("msg", "sign does not match");
        }
        sendJson(ex, answer);
    }

    /** The whole file (200), or with "Range: bytes=a-" / "bytes=a-b" that part (206). */
    private void file(HttpExchange ex, Path f) throws IOException {
        if (!Files.isRegularFile(f)) {
            send(ex, 404, ("no file " + f.getFileName()).getBytes(UTF_8));
            return;
        }
        byte[] all = Files.readAllBytes(f);
        String type = URLConnection.guessContentTypeFromName(f.getFileName().toString());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(ex, 200, all);
            return;
        }
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        int a = m.matches() ? Integer.parseInt(m.group(1)) : all.length;
        int b = m.matches() && !m.group(2).isEmpty() ? Math.min(Integer.parseInt(m.group(2)), all.length - 1) : all.length - 1;
        if (a > b) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
            send(ex, 416, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + all.length);
        send(ex, 206, Arrays.copyOfRange(all, a, b + 1));
    }

    private JsonElement json(String name) throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(data.resolve(name)), UTF_8), JsonElement.class);
    }

    /** Makes string values that begin with "/" absolute URLs on this backend. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(url() + e.getAsString());
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i)));
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new ArrayList<>(o.keySet())) o.add(k, absolute(o.get(k)));
        }
        return e;
    }

    private void sendJson(HttpExchange ex, JsonElement e) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(ex, 200, GSON.toJson(absolute(e.deepCopy())).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] b) throws IOException {
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    private synchronized void append(String name, String line) throws IOException {
        Path p = data.resolve("received").resolve(name);
        Files.createDirectories(p.getParent());
        Files.write(p, (line + "\n").getBytes(UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Decoded query parameters, sorted by name. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new TreeMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return q;
    }
}
