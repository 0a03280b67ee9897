// Stand-in for the app's own HTTP server (config, feed, topic, detail, suggest, songs, share, push token,
// IP check, event report, CDN probe), which can't be had here. Runs on the JDK's com.sun.net.httpserver.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Requests arrive as {@code http://127.0.0.1:PORT/<original host>/<original path>?<query>} (the
 * app rewrites its {@code *.example} URLs to this form when the system property
 * {@code videobox.server} is set to {@code 127.0.0.1:PORT}). Answers are computed from the request
 * and the data files beside this class; posted data is kept in memory and can be read back.
 */
public final class AppServer {

    /** The setting the app reads (a system property); its value is {@link #address()}. */
    public static final String SETTING = "videobox.server";

    private final HttpServer http;
    private final Map<String, String> data = new ConcurrentHashMap<>();
    private final Set<String> blockedAddresses = ConcurrentHashMap.newKeySet();
    private final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> tokens = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> shareLinks = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> hubShares = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> s3Objects = new ConcurrentHashMap<>();
    private final Set<String> identities = ConcurrentHashMap.newKeySet();
    private final java.util.concurrent.atomic.AtomicInteger ipChecks = new java.util.concurrent.atomic.AtomicInteger();

    private AppServer(HttpServer http) {
        this.http = http;
        for (String line : read("blocked_ips.txt").split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                blockedAddresses.add(line);
            }
        }
    }

    /** Starts on the loopback address; port 0 picks a free port. */
    public static AppServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            AppServer server = new AppServer(http);
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "app-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start app server", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** host:port, the value for the {@link #SETTING} setting. */
    public String address() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Replaces a data file (e.g. "global_config.json") for this server instance. */
    public void putData(String name, String text) {
        data.put(name, text);
    }

    /** Merges one section into the served global config, e.g. ("launch_event", "{...}"); null removes it. */
    public void putConfigSection(String key, String json) {
        Map<String, Object> config = Json.parseObject(read("global_config.json"));
        if (json == null) {
            config.remove(key);
        } else {
            config.put(key, Json.parse(json));
        }
        putData("global_config.json", Json.write(config));
    }

    public void blockAddress(String address) {
        blockedAddresses.add(address);
    }

    public void unblockAddress(String address) {
        blockedAddresses.remove(address);
    }

    /** Event reports received, in arrival order (report_time, event_class, event_name, attributes, ext_data). */
    public List<Map<String, Object>> events() {
        return Collections.unmodifiableList(events);
    }

    /** Number of IP checks answered. */
    public int ipCheckCount() {
        return ipChecks.get();
    }

    /** Push token registrations received (user, token, model, make, osv). */
    public List<Map<String, Object>> tokens() {
        return Collections.unmodifiableList(tokens);
    }

    /** Share-link infos received at lite_share/info/add. */
    public List<Map<String, Object>> shareLinks() {
        return Collections.unmodifiableList(shareLinks);
    }

    /** Shares received at the share hub. */
    public List<Map<String, Object>> hubShares() {
        return Collections.unmodifiableList(hubShares);
    }

    /** The object stored by an S3 PUT under bucket/key, or null. */
    public byte[] s3Object(String bucket, String key) {
        return s3Objects.get(bucket + "/" + key);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        AppServer server = start(port);
        System.out.println("AppServer listening on " + server.address()
                + "  (set -D" + SETTING + "=" + server.address() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            String[] parts = raw.substring(1).split("/", 2);
            String host = parts[0].toLowerCase(Locale.ROOT);
            String path = "/" + (parts.length > 1 ? parts[1] : "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            route(ex, method, host, path, q, body);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String host, String path, Map<String, String> q, byte[] body)
            throws IOException {
        switch (host) {
            case "api.configserver.example":
                if (path.equals("/global_config")) {
                    json(ex, ok("data", resolveDates(Json.parse(read("global_config.json")))));
                    return;
                }
                break;
            case "config.example":
                if (path.equals("/parse/app-config")) {
                    json(ex, Json.parse(read("app_config.json")));
                    return;
                }
                break;
            case "api.ipcheck.example":
                if (path.equals("/ip")) {
                    String client = ex.getRequestHeaders().getFirst("X-Forwarded-For");
                    if (client == null) {
                        client = ex.getRemoteAddress().getAddress().getHostAddress();
                    }
                    ipChecks.incrementAndGet();
                    text(ex, blockedAddresses.contains(client.trim()) ? "ip forbidden" : "ok");
                    return;
                }
                break;
            case "api.events.example":
                if (path.equals("/api/event_report/v1/app/event/report")) {
                    if ("POST".equals(method)) {
                        Map<String, Object> event = Json.parseObject(utf8(body));
                        events.add(event);
                        json(ex, ok("data", map("count", events.size())));
                    } else {
                        String name = q.get("event_name");
                        List<Object> list = new ArrayList<>();
                        for (Map<String, Object> e : events) {
                            if (name == null || name.equals(e.get("event_name"))) {
                                list.add(e);
                            }
                        }
                        json(ex, ok("data", list));
                    }
                    return;
                }
                break;
            case "cdn.example":
                if (path.startsWith("/probe-")) {
                    send(ex, 200, "image/png", bytes(100 * 1024, path));
                    return;
                }
                break;
            case "img.example":
                send(ex, 200, "image/png", png(path));
                return;
            case "media.example":
                media(ex, path, q);
                return;
            case "api.feedhost.example":
                if (path.equals("/api/home/v1/feature/lite_home/recommend_list")) {
                    feed(ex, q);
                    return;
                }
                break;
            case "api.media-host.example":
                if (path.startsWith("/api/home/v1/detail/theme/summary/")) {
                    topic(ex, path.substring("/api/home/v1/detail/theme/summary/".length()), q, true);
                    return;
                }
                if (path.equals("/api/home/v1/feature/theme_resource/list")) {
                    topic(ex, q.get("theme_id"), q, false);
                    return;
                }
                break;
            case "api.service.example":
                if (path.equals("/api/home/v1/detail/resource/recommend")) {
                    recommend(ex, q);
                    return;
                }
                if (path.equals("/suggest")) {
                    suggest(ex, q);
                    return;
                }
                break;
            case "api.music.example":
            case "api.music-service.example":
                if (path.equals("/yoyo/songs")) {
                    songs(ex, q, "song");
                    return;
                }
                if (path.equals("/yoyo/song/play")) {
                    songs(ex, q, "play");
                    return;
                }
                break;
            case "api.share-service.example":
                if (path.equals("/api/share/v1/lite_share/info/add") && "POST".equals(method)) {
                    Map<String, Object> info = Json.parseObject(utf8(body));
                    shareLinks.add(info);
                    String link = "http://m.app.example/s/" + shareLinks.size();
                    json(ex, ok("data", map("share_link", link, "share_text", "Watch on VideoBox")));
                    return;
                }
                break;
            case "api.sharehub.example":
                if (path.equals("/share") && "POST".equals(method)) {
                    Map<String, Object> share = Json.parseObject(utf8(body));
                    hubShares.add(share);
                    json(ex, map("ret", 0, "share_url", "http://api.sharehub.example/share/" + hubShares.size()));
                    return;
                }
                if (path.startsWith("/share/")) {
                    Map<String, Object> share = byIndex(hubShares, path.substring("/share/".length()));
                    if (share != null) {
                        json(ex, share);
                        return;
                    }
                }
                break;
            case "cognito-identity.aws.example":
                if ("POST".equals(method)) {
                    cognito(ex, ex.getRequestHeaders().getFirst("X-Amz-Target"), Json.parseObject(utf8(body)));
                    return;
                }
                break;
            case "s3.aws.example":
                if (s3(ex, method, path, body)) {
                    return;
                }
                break;
            case "api.pushservice.example":
                if (path.equals("/sisyphus/register") && "POST".equals(method)) {
                    Map<String, Object> token = Json.parseObject(utf8(body));
                    Object value = token.get("token");
                    if (value == null || String.valueOf(value).isEmpty()) {
                        json(ex, map("ret", 1, "msg", "token missing"));
                        return;
                    }
                    tokens.add(token);
                    json(ex, map("ret", 0, "msg", "ok"));
                    return;
                }
                break;
            case "m.app.example":
                if (path.startsWith("/s/")) {
                    Map<String, Object> share = byIndex(shareLinks, path.substring(3));
                    if (share != null) {
                        html(ex, "Shared on VideoBox", Json.write(share));
                        return;
                    }
                    break;
                }
                html(ex, "VideoBox", "Get the VideoBox app.");
                return;
            case "m.app-vendor.example":
                html(ex, path.contains("terms") ? "Terms of Use" : "Privacy Policy",
                        "This page stands in for " + host + path + ".");
                return;
            default:
                break;
        }
        send(ex, 404, "text/plain", ("not found: " + host + path).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ endpoints

    @SuppressWarnings("unchecked")
    private void feed(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, Object> feed = Json.parseObject(read("feed.json"));
        List<Object> entries = (List<Object>) feed.get("items");
        int offset = intParam(q, "offset", 0);
        int limit = Math.max(1, intParam(q, "limit", 8));
        List<Object> items = new ArrayList<>();
        for (int k = offset; k < Math.min(entries.size(), offset + limit); k++) {
            Map<String, Object> entry = (Map<String, Object>) entries.get(k);
            Map<String, Object> item = expand((String) entry.get("ref"));
            if (item != null) {
                item.put("style", entry.get("style"));
                items.add(item);
            }
        }
        int next = Math.min(entries.size(), offset + limit);
        Map<String, Object> d = map("home_id", feed.get("home_id"), "current_offset", String.valueOf(offset),
                "next_offset", String.valueOf(next), "update_time", feed.get("update_time"),
                "response_time", System.currentTimeMillis() / 1000, "is_end", next >= entries.size(), "items", items);
        json(ex, map("ret", 0, "msg", "success", "data", d));
    }

    @SuppressWarnings("unchecked")
    private void topic(HttpExchange ex, String id, Map<String, String> q, boolean withTheme) throws IOException {
        Map<String, Object> topic = find("topics.json", "theme_id", id);
        if (topic == null) {
            json(ex, map("ret", 404, "msg", "theme not found"));
            return;
        }
        List<Object> ids = (List<Object>) topic.get("resource_ids");
        int offset = intParam(q, "offset", 0);
        int limit = Math.max(1, intParam(q, "limit", 15));
        List<Object> items = new ArrayList<>();
        for (int k = offset; k < Math.min(ids.size(), offset + limit); k++) {
            Map<String, Object> v = find("videos.json", "id", (String) ids.get(k));
            if (v != null) {
                items.add(v);
            }
        }
        int next = Math.min(ids.size(), offset + limit);
        Map<String, Object> d = map("theme_id", id, "current_offset", offset, "next_offset", next,
                "is_end", next >= ids.size(), "items", items);
        if (withTheme) {
            Map<String, Object> theme = new LinkedHashMap<>(topic);
            theme.remove("resource_ids");
            d.put("theme", theme);
        }
        json(ex, map("ret", 0, "msg", "success", "data", d));
    }

    @SuppressWarnings("unchecked")
    private void recommend(HttpExchange ex, Map<String, String> q) throws IOException {
        String id = q.get("resource_id");
        Map<String, Object> resource = find("videos.json", "id", id);
        if (resource == null) {
            json(ex, map("ret", 404, "msg", "resource not found"));
            return;
        }
        int limit = Math.max(1, intParam(q, "limit", 8));
        List<Object> videos = (List<Object>) Json.parse(read("videos.json"));
        List<Object> items = new ArrayList<>();
        // Others first by shared genre, then the rest, in file order.
        for (int pass = 0; pass < 2 && items.size() < limit; pass++) {
            for (Object o : videos) {
                Map<String, Object> v = (Map<String, Object>) o;
                boolean same = String.valueOf(v.get("genre")).equals(String.valueOf(resource.get("genre")));
                if (!id.equals(v.get("id")) && (pass == 0) == same && items.size() < limit) {
                    items.add(v);
                }
            }
        }
        json(ex, map("ret", 0, "msg", "success", "data", map("resource", resource, "items", items)));
    }

    @SuppressWarnings("unchecked")
    private void suggest(HttpExchange ex, Map<String, String> q) throws IOException {
        String text = q.getOrDefault("text", "").trim().toLowerCase(Locale.ROOT);
        int size = Math.max(1, intParam(q, "size", 10));
        List<Object> out = new ArrayList<>();
        if (!text.isEmpty()) {
            for (Object w : (List<Object>) Json.parse(read("suggest.json"))) {
                if (((String) w).toLowerCase(Locale.ROOT).startsWith(text) && out.size() < size) {
                    out.add(w);
                }
            }
        }
        json(ex, map("result", "ok", "data", out));
    }

    @SuppressWarnings("unchecked")
    private void songs(HttpExchange ex, Map<String, String> q, String part) throws IOException {
        Map<String, Object> songs = Json.parseObject(read("songs.json"));
        Map<String, Object> d = new LinkedHashMap<>();
        for (String id : q.getOrDefault("id", "").split(",")) {
            Map<String, Object> song = (Map<String, Object>) songs.get(id.trim());
            if (song != null) {
                d.put(id.trim(), song.get(part));
            }
        }
        json(ex, d.isEmpty() ? map("code", 404, "msg", "song not found", "data", d) : map("code", 0, "data", d));
    }

    /** Deterministic bytes of ?size= (default 256 KiB), honouring a "Range: bytes=N-" header. */
    private void media(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        int size = intParam(q, "size", 256 * 1024);
        byte[] all = bytes(size, path);
        String type = path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            int start = Integer.parseInt(se[0].trim());
            int end = se.length > 1 && !se[1].trim().isEmpty() ? Integer.parseInt(se[1].trim()) : size - 1;
            if (start >= size) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                send(ex, 416, type, new byte[0]);
                return;
            }
            end = Math.min(end, size - 1);
            byte[] part = new byte[end - start + 1];
            System.arraycopy(all, start, part, 0, part.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
            send(ex, 206, type, part);
            return;
        }
        send(ex, 200, type, all);
    }

    /**
     * Cognito unauthenticated sign-in (AWS JSON 1.1): GetId issues an identity id computed from the
     * pool id, GetCredentialsForIdentity gives temporary keys computed from an issued id (one hour).
     */
    private void cognito(HttpExchange ex, String target, Map<String, Object> req) throws IOException {
        String action = target == null ? "" : target.substring(target.lastIndexOf('.') + 1);
        if (action.equals("GetId")) {
            // Any pool id is accepted, and the same pool id and Logins always give back the same
            // identity id; Amazon Cognito rejects an unknown pool with ResourceNotFoundException
            // and creates a new identity for each unauthenticated GetId call.
            String pool = String.valueOf(req.get("IdentityPoolId"));
            String region = pool.contains(":") ? pool.substring(0, pool.indexOf(':')) : "local";
            String id = region + ":" + java.util.UUID.nameUUIDFromBytes(
                    (pool + "|" + req.get("Logins")).getBytes(StandardCharsets.UTF_8));
            identities.add(id);
            awsJson(ex, 200, map("IdentityId", id));
            return;
        }
        if (action.equals("GetCredentialsForIdentity")) {
            String id = String.valueOf(req.get("IdentityId"));
            // Only ids issued by GetId on this server instance are known, so identities do not
            // survive a restart. Logins sent with this call are ignored, whereas Cognito checks
            // them for authenticated identities.
            if (!identities.contains(id)) {
                awsJson(ex, 400, map("__type", "ResourceNotFoundException", "message", "Identity '" + id + "' not found."));
                return;
            }
            String hash = md5Hex(id.getBytes(StandardCharsets.UTF_8)).toUpperCase(Locale.ROOT);
            // The keys are MD5 hex strings computed from the identity id rather than credentials
            // issued by AWS STS, and the S3 handler below never checks a request signature made
            // with them.
            Map<String, Object> credentials = map("AccessKeyId", "ASIA" + hash.substring(0, 16),
                    "SecretKey", md5Hex(("secret|" + id).getBytes(StandardCharsets.UTF_8)),
                    "SessionToken", md5Hex(("token|" + id + "|" + System.nanoTime()).getBytes(StandardCharsets.UTF_8)),
                    "Expiration", System.currentTimeMillis() / 1000 + 3600);
            awsJson(ex, 200, map("IdentityId", id, "Credentials", credentials));
            return;
        }
        awsJson(ex, 400, map("__type", "UnknownOperationException", "message", "unknown operation " + target));
    }

    /**
     * S3 in path style: PUT /bucket/key stores the body and answers with its MD5 as ETag (a
     * Content-MD5 that doesn't match is refused as S3 does), GET and HEAD read it back.
     */
    private boolean s3(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        String[] bk = path.substring(1).split("/", 2);
        // Any bucket name is accepted and no bucket has to exist first; Amazon S3 answers
        // NoSuchBucket (404) for a bucket that does not exist.
        if (bk.length < 2 || bk[0].isEmpty() || bk[1].isEmpty()) {
            return false;
        }
        String name = bk[0] + "/" + URLDecoder.decode(bk[1], "UTF-8");
        // The Authorization header is never read, so unsigned requests and requests with a wrong
        // signature are stored like any other; Amazon S3 refuses them with 403.
        if ("PUT".equals(method)) {
            String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
            // Chunk signatures are stripped without being checked. A plain hex
            // x-amz-content-sha256 value is not compared with the body either, whereas S3 rejects
            // a mismatch with XAmzContentSHA256Mismatch.
            if (sha != null && sha.startsWith("STREAMING-")) {
                body = unchunk(body);
            }
            String md5 = ex.getRequestHeaders().getFirst("Content-MD5");
            if (md5 != null && !md5.equals(java.util.Base64.getEncoder().encodeToString(md5(body)))) {
                send(ex, 400, "application/xml", s3Error("BadDigest", name));
                return true;
            }
            // Only the bytes are kept: the PUT's Content-Type and x-amz-meta headers are dropped.
            // GET and HEAD therefore always answer application/octet-stream with no metadata,
            // whereas S3 returns the stored type and metadata.
            s3Objects.put(name, body);
            ex.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
            send(ex, 200, "application/xml", new byte[0]);
            return true;
        }
        // Range and conditional headers such as If-None-Match are ignored here, so GET always
        // sends the whole object with 200. S3 answers a byte range with 206 and a matching ETag
        // with 304.
        if ("GET".equals(method) || "HEAD".equals(method)) {
            byte[] stored = s3Objects.get(name);
            if (stored == null) {
                send(ex, 404, "application/xml", s3Error("NoSuchKey", name));
                return true;
            }
            ex.getResponseHeaders().set("ETag", "\"" + md5Hex(stored) + "\"");
            send(ex, 200, "application/octet-stream", stored);
            return true;
        }
        // DELETE and every other method fall through to the plain-text 404 in route; S3 deletes
        // the object and answers 204.
        return false;
    }

    /** The payload of an aws-chunked body: "hex-size;chunk-signature=...\r\n" data "\r\n", up to size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int p = 0;
        while (p < body.length) {
            int eol = p;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) {
                eol++;
            }
            String header = new String(body, p, eol - p, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";", 2)[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, eol + 2, size);
            p = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static byte[] s3Error(String code, String name) {
        // RequestId is always 0, while S3 gives each request its own id.
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                + "</Message><Key>" + name + "</Key><RequestId>0</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
    }

    private static void awsJson(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/x-amz-json-1.1", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] md5(byte[] b) {
        try {
            return java.security.MessageDigest.getInstance("MD5").digest(b);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : md5(b)) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ data helpers

    @SuppressWarnings("unchecked")
    private Map<String, Object> expand(String ref) {
        String[] kv = ref.split(":", 2);
        if ("video".equals(kv[0])) {
            return find("videos.json", "id", kv[1]);
        }
        Map<String, Object> topic = find("topics.json", "theme_id", kv[1]);
        if (topic == null) {
            return null;
        }
        Map<String, Object> out = new LinkedHashMap<>(topic);
        List<Object> resources = new ArrayList<>();
        for (Object id : (List<Object>) out.remove("resource_ids")) {
            Map<String, Object> v = find("videos.json", "id", (String) id);
            if (v != null) {
                resources.add(v);
            }
        }
        out.put("resources", resources);
        return out;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> find(String file, String key, String value) {
        if (value == null) {
            return null;
        }
        for (Object o : (List<Object>) Json.parse(read(file))) {
            Map<String, Object> m = (Map<String, Object>) o;
            if (value.equals(String.valueOf(m.get(key)))) {
                return m;
            }
        }
        return null;
    }

    private static Map<String, Object> byIndex(List<Map<String, Object>> list, String index) {
        try {
            int n = Integer.parseInt(index);
            return n >= 1 && n <= list.size() ? list.get(n - 1) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Values "now", "now+N" and "now-N" (seconds) under *_date keys become epoch seconds. */
    @SuppressWarnings("unchecked")
    private static Object resolveDates(Object v) {
        if (v instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                Object x = e.getValue();
                if (e.getKey().endsWith("_date") && x instanceof String && ((String) x).startsWith("now")) {
                    String rest = ((String) x).substring(3).trim();
                    long delta = rest.isEmpty() ? 0 : Long.parseLong(rest.startsWith("+") ? rest.substring(1) : rest);
                    e.setValue(System.currentTimeMillis() / 1000 + delta);
                } else {
                    resolveDates(x);
                }
            }
        } else if (v instanceof List) {
            for (Object x : (List<Object>) v) {
                resolveDates(x);
            }
        }
        return v;
    }

    private String read(String name) {
        String text = data.get(name);
        if (text != null) {
            return text;
        }
        try (InputStream in = AppServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("missing data file " + name);
            }
            return utf8(readAll(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> ok(String key, Object value) {
        return map("ret", 0, "msg", "success", key, value);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                q.put(k, v);
            } catch (IOException | IllegalArgumentException ignored) {
                // a malformed pair is skipped
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    private static byte[] bytes(int size, String seed) {
        byte[] b = new byte[size];
        int h = seed.hashCode();
        for (int k = 0; k < size; k++) {
            b[k] = (byte) (h + k * 31);
        }
        return b;
    }

    // ------------------------------------------------------------------ responses

    private static void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String title, String text) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text.replace("<", "&lt;") + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A 64x64 PNG in a colour taken from the path, so different images look different. */
    private static byte[] png(String path) {
        int w = 64;
        int h = 64;
        int rgb = path.hashCode() & 0xFFFFFF;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, p = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] d) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int len = d.length;
        out.write(new byte[]{(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len}, 0, 4);
        out.write(t, 0, 4);
        out.write(d, 0, d.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(d);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c}, 0, 4);
    }
}
