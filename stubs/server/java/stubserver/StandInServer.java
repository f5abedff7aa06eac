// Stand-in of the app's backend: its HTTP API on the JDK's HTTP server, with all state in memory.
package stubserver;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the API under /meanwhile2/ver/2.1.3 and without that prefix, the media behind the image
 * URLs it hands out, and a placeholder for the static map. Data files (stickers.json,
 * targets.json) are read from the system property stubserver.data, else stubs/server/data, else data.
 */
public final class StandInServer {

    private static final String PREFIX = "/meanwhile2/ver/2.1.3";

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    private final Store mStore;

    private StandInServer(HttpServer server, Store store) {
        mServer = server;
        mStore = store;
    }

    /**
     * Starts the server on 127.0.0.1; port 0 picks a free port.
     */
    public static StandInServer start(int port) {
        String dir = System.getProperty("stubserver.data");
        File data = new File(dir != null ? dir : new File("stubs/server/data").isDirectory() ? "stubs/server/data" : "data");
        try {
            StandInServer s = new StandInServer(
                    HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), new Store(data));
            s.mServer.createContext("/", s::handle);
            s.mServer.setExecutor(s.mExecutor);
            s.mServer.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * The last SMS text sent to the number (any formatting; only its digits count), or null.
     */
    public String lastSms(String phone) {
        synchronized (mStore) {
            List<String> sms = mStore.mSms.get(Store.digits(phone));
            return sms == null ? null : sms.get(sms.size() - 1);
        }
    }

    /**
     * Pushes that would have been sent, oldest first. Keys: "to" (user id), "registration_ids" (the
     * user's GCM ids, comma-separated), then "type" (like/comment), "post_id", "comment_id",
     * "message"; a paid post push has "post_id" and "post" (JSON) instead.
     */
    public List<Map<String, String>> pushes() {
        synchronized (mStore) {
            return new ArrayList<>(mStore.mPushes);
        }
    }

    public Set<String> gcmIds(String userId) {
        synchronized (mStore) {
            Store.User u = mStore.mUsers.get(Long.valueOf(userId));
            return u == null ? Collections.<String>emptySet() : new LinkedHashSet<>(u.gcm);
        }
    }

    /**
     * Recorded paid pushes, oldest first: "user_id", "post_id", "google_json_payment".
     */
    public List<Map<String, String>> payments() {
        synchronized (mStore) {
            return new ArrayList<>(mStore.mPayments);
        }
    }

    /**
     * Adds a target as targets.json holds one, e.g. {"lat":55.7,"lng":37.6,"radius_m":100,"type":"link","link":"http://x"}.
     */
    public void addTarget(String json) {
        synchronized (mStore) {
            mStore.mTargets.add(new JsonParser().parse(json));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(PREFIX)) {
                path = path.substring(PREFIX.length());
            }
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            byte[] in = read(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                multipart(in, contentType, form, files);
            } else {
                form = form(new String(in, StandardCharsets.UTF_8));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Object result;
            synchronized (mStore) {
                mStore.mBase = "http://" + (host != null ? host : baseUrl().substring(7));
                result = route(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("Authorization"),
                        query, form, files);
            }
            if (result instanceof byte[]) {
                body = (byte[]) result;
                type = body.length > 0 && body[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            } else if (result == null) {
                status = 204;
            } else {
                body = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Store.Fail e) {
            status = e.status;
        } catch (NumberFormatException e) {
            status = 400;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
        }
        if (body != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    /**
     * Returns a JSON object (200), null (204) or image bytes; other statuses come as Store.Fail.
     */
    private Object route(String method, String path, String auth, Map<String, String> q, Map<String, String> f,
                         Map<String, byte[]> files) {
        Store s = mStore;
        String[] g;
        if (method.equals("GET") && path.startsWith("/media/")) {
            return s.media(path);
        }
        // Only size and scale are read, and center, zoom, markers and map type are ignored, so
        // every request gets the same flat placeholder with a centre dot, where Google's Static
        // Maps API returns a rendered map of the requested area.
        if (method.equals("GET") && path.equals("/maps/api/staticmap")) {
            g = match("(\\d+)x(\\d+)", q.get("size"));
            if (g == null) {
                throw new Store.Fail(400);
            }
            int scale = Math.max(1, Math.min(4, Integer.parseInt(q.getOrDefault("scale", "1"))));
            return Renderer.staticMap(Math.min(2048, Math.max(1, Integer.parseInt(g[1])) * scale),
                    Math.min(2048, Math.max(1, Integer.parseInt(g[2])) * scale));
        }
        String call = method + " " + path;
        if (call.equals("GET /auth")) {
            return s.auth(auth);
        }
        if (call.equals("GET /auth/telephone/get_code")) {
            s.getCode(q.get("telephone"));
            return null;
        }
        if ((g = match("POST /auth/telephone/change_code/([^/]+)/([^/]+)", call)) != null) {
            return s.changeCode(g[1], g[2]);
        }
        Store.User u = s.viewer(auth);
        switch (call) {
            case "POST /user/subscribe/push/gcm":
                s.registerGcm(u, f.get("gcm_id"));
                return null;
            case "DELETE /user/unsubscribe/push/gcm":
                u.gcm.clear();
                return null;
            case "POST /comment/add/sticker":
                s.addSticker(u, f.get("post_id"), f.get("stickers_set_id"), f.get("sticker_id"));
                return null;
            case "PUT /user/set_cordinate":
                s.setLocation(u, f.get("lat"), f.get("lng"));
                return null;
            case "POST /comment/complain":
                s.complain(u, f.get("comment_id"));
                return null;
            case "POST /like":
                s.like(u, f.get("post_id"));
                return null;
            case "POST /post":
                return s.addPost(u, f, files.get("img"));
            case "POST /comment/add":
                s.addComment(u, f, files.get("image"));
                return null;
            case "GET /map/posts":
                return s.map(q);
            case "POST /comment/last_visited":
                s.lastVisited(u, f.get("post_id"));
                return null;
            case "POST /user/subscribe/comments":
                s.subscribe(u, f.get("post_id"), true);
                return null;
            case "GET /point/target":
            case "GET /point/target/":
                return s.target(q);
            case "POST /user":
                return s.saveProfile(u, f, files.get("avatar"));
            default:
                break;
        }
        if ((g = match("GET /stickers/([^/]+)", call)) != null) {
            return s.stickers(g[1]);
        }
        if ((g = match("GET /user/who_put_like_and_comment/page(-?\\d+)", call)) != null) {
            return s.feed(u, Integer.parseInt(g[1]));
        }
        if ((g = match("GET /user/id([^/]+)", call)) != null) {
            return s.userJson(g[1]);
        }
        if ((g = match("GET /user/lenta/id([^/]+)/(\\d+)", call)) != null) {
            return s.profileFeed(g[1], Integer.parseInt(g[2]));
        }
        if ((g = match("DELETE /user/unsubscribe/comments/([^/]+)", call)) != null) {
            s.subscribe(u, g[1], false);
            return null;
        }
        if ((g = match("DELETE /like/([^/]+)", call)) != null) {
            s.dislike(u, g[1]);
            return null;
        }
        if ((g = match("POST /push/send/android/([^/]+)", call)) != null) {
            s.payPush(u, g[1], f.get("google_json_payment"));
            return null;
        }
        if ((g = match("GET /map/post_near/(-?\\d+)/([^/]+)", call)) != null) {
            return s.nearPosts(u, Integer.parseInt(g[1]), g[2], q.get("lat"), q.get("lng"));
        }
        if ((g = match("GET /post/stream/(-?\\d+)/(\\d+)/([^/]+)", call)) != null) {
            return s.stream(Integer.parseInt(g[1]), Integer.parseInt(g[2]), g[3]);
        }
        if ((g = match("GET /post/([^/]+)/([^/]+)", call)) != null) {
            return s.detail(u, g[1], g[2]);
        }
        if ((g = match("PUT /post/([^/]+)", call)) != null) {
            s.updatePost(u, g[1], f);
            return null;
        }
        if ((g = match("DELETE /post/([^/]+)", call)) != null) {
            s.deletePost(u, g[1]);
            return null;
        }
        if ((g = match("GET /comment/([^/]+)", call)) != null) {
            return s.comments(u, g[1]);
        }
        throw new Store.Fail(404);
    }

    /**
     * The whole-string match's groups (index 0 is the whole string), or null.
     */
    private static String[] match(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s == null ? "" : s);
        if (!m.matches()) {
            return null;
        }
        String[] g = new String[m.groupCount() + 1];
        for (int i = 0; i < g.length; i++) {
            g[i] = m.group(i);
        }
        return g;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> m = new HashMap<>();
        if (encoded == null) {
            return m;
        }
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Store.Fail(400);
        }
        return m;
    }

    /**
     * Splits a multipart/form-data body: parts with a filename go to files, the others to fields.
     */
    private static void multipart(byte[] in, String contentType, Map<String, String> fields, Map<String, byte[]> files) {
        String[] b = match(".*boundary=\"?([^\";]+)\"?.*", contentType);
        if (b == null) {
            throw new Store.Fail(400);
        }
        byte[] delimiter = ("--" + b[1]).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(in, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int next = indexOf(in, delimiter, start);
            int dataStart = indexOf(in, headEnd, start);
            if (next < 0 || dataStart < 0 || dataStart > next) {
                break;
            }
            String head = new String(in, start, dataStart - start, StandardCharsets.UTF_8);
            String[] name = match("(?s).*[;\\s]name=\"([^\"]*)\".*", head);
            byte[] data = Arrays.copyOfRange(in, dataStart + 4, Math.max(dataStart + 4, next - 2));
            if (name != null && head.contains("filename=")) {
                files.put(name[1], data);
            } else if (name != null) {
                fields.put(name[1], new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
