// Stand-in of the app's backend: the state in memory (users, posts, likes, comments, ...) and the JSON the app parses.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Not thread-safe by itself: the server calls it while holding its monitor.
 */
final class Store {

    /**
     * Ends a call with this status and no body.
     */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status) {
            super(null, null, false, false);
            this.status = status;
        }
    }

    static final class User {
        long id;
        String name;
        String about = "";
        String place = "";
        byte[] avatar;
        int avatarN;
        Double lat;
        Double lng;
        final Set<String> gcm = new LinkedHashSet<>();
    }

    static final class Post {
        long id;
        User owner;
        byte[] img;
        String description;
        String address;
        double lat;
        double lng;
        long created;
        boolean pushed;
        final Map<User, Long> likes = new LinkedHashMap<>();
        final Set<User> subscribers = new HashSet<>();
        final Map<User, Long> visited = new HashMap<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        long id;
        Post post;
        User author;
        String text;
        byte[] img;
        String sticker;
        User answerTo;
        long created;
        final Set<User> complainers = new HashSet<>();
    }

    private static final class PendingCode {
        final String code;
        final long expires = System.currentTimeMillis() + 10 * 60 * 1000;
        final Set<String> wrong = new HashSet<>();

        PendingCode(String code) {
            this.code = code;
        }
    }

    private static final int PAGE = 20;
    private static final double PUSH_RADIUS_M = 1000;

    /**
     * "http://host[:port]" of the request being served; image URLs start with it.
     */
    String mBase;
    final Map<Long, User> mUsers = new HashMap<>();
    final Map<String, List<String>> mSms = new HashMap<>();
    final List<Map<String, String>> mPushes = new ArrayList<>();
    final List<Map<String, String>> mPayments = new ArrayList<>();
    /**
     * "vk=<token>", "fb=<token>", "tw=<token>!_!<secret>" or "tel=<digits>" to the user.
     */
    private final Map<String, User> mIdentities = new HashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<String, PendingCode> mPendingCodes = new HashMap<>();
    private final TreeMap<Long, Post> mPosts = new TreeMap<>();
    private final JsonArray mStickerSets;
    final JsonArray mTargets;
    private final SecureRandom mRandom = new SecureRandom();
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    private long mLastUserId;
    private long mLastPostId;
    private long mLastCommentId;
    private long mLastTime;

    Store(File dataDir) {
        mStickerSets = load(new File(dataDir, "stickers.json"));
        mTargets = load(new File(dataDir, "targets.json"));
    }

    private static JsonArray load(File file) {
        if (!file.isFile()) {
            return new JsonArray();
        }
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- users and sign-in

    User viewer(String authorization) {
        User u = authorization == null ? null
                : mTokens.get(authorization.substring(authorization.indexOf('=') + 1));
        if (u == null) {
            throw new Fail(401);
        }
        return u;
    }

    JsonObject auth(String authorization) {
        int eq = authorization == null ? -1 : authorization.indexOf('=');
        if (eq < 0) {
            throw new Fail(401);
        }
        String net = authorization.substring(0, eq);
        String token = authorization.substring(eq + 1);
        if (net.equals("Meanwhile")) {
            return signIn(viewer(authorization));
        }
        String label = net.equals("vk") ? "VK" : net.equals("fb") ? "Facebook" : net.equals("tw") ? "Twitter" : null;
        if (label == null || token.isEmpty() || token.equals("null")) {
            throw new Fail(401);
        }
        User u = mIdentities.get(authorization);
        if (u == null) {
            u = newUser();
            u.name = label + " user " + u.id;
            mIdentities.put(authorization, u);
        }
        return signIn(u);
    }

    void getCode(String telephone) {
        String n = digits(telephone);
        if (n.length() < 10 || n.length() > 15) {
            throw new Fail(400);
        }
        String code = String.format("%04d", mRandom.nextInt(10000));
        mPendingCodes.put(n, new PendingCode(code));
        String sms = "Your code: " + code;
        mSms.computeIfAbsent(n, k -> new ArrayList<>()).add(sms);
        System.out.println("SMS to +" + n + ": " + sms);
    }

    /**
     * Three distinct wrong codes void the pending one (a retried request repeats the same code).
     */
    JsonObject changeCode(String code, String telephone) {
        String n = digits(telephone);
        PendingCode pending = mPendingCodes.get(n);
        if (pending == null || pending.expires < System.currentTimeMillis()) {
            throw new Fail(403);
        }
        if (!pending.code.equals(code)) {
            pending.wrong.add(code);
            if (pending.wrong.size() >= 3) {
                mPendingCodes.remove(n);
            }
            throw new Fail(403);
        }
        mPendingCodes.remove(n);
        User u = mIdentities.get("tel=" + n);
        if (u == null) {
            u = newUser();
            u.name = "+" + n.substring(0, 4) + "***" + n.substring(n.length() - 2);
            mIdentities.put("tel=" + n, u);
        }
        return signIn(u);
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private User newUser() {
        User u = new User();
        u.id = ++mLastUserId;
        mUsers.put(u.id, u);
        return u;
    }

    private JsonObject signIn(User u) {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        mTokens.put(token.toString(), u);
        return put(user(u), "token", token.toString());
    }

    User userById(String id) {
        User u = mUsers.get(parseId(id));
        if (u == null) {
            throw new Fail(404);
        }
        return u;
    }

    JsonObject userJson(String id) {
        return user(userById(id));
    }

    void registerGcm(User u, String gcmId) {
        if (gcmId == null || gcmId.isEmpty()) {
            throw new Fail(400);
        }
        for (User other : mUsers.values()) {
            other.gcm.remove(gcmId);
        }
        u.gcm.add(gcmId);
    }

    void setLocation(User u, String lat, String lng) {
        double la = dbl(lat);
        u.lng = dbl(lng);
        u.lat = la;
    }

    /**
     * A part that is absent stays unchanged; a new avatar gets a new URL.
     */
    JsonObject saveProfile(User u, Map<String, String> form, byte[] avatar) {
        u.name = form.getOrDefault("name", u.name);
        u.place = form.getOrDefault("place", u.place);
        u.about = form.getOrDefault("about", u.about);
        if (avatar != null) {
            u.avatar = avatar;
            u.avatarN++;
        }
        return user(u);
    }

    // ---- posts

    JsonObject addPost(User u, Map<String, String> form, byte[] img) {
        if (img == null) {
            throw new Fail(400);
        }
        double lat = dbl(form.get("lat"));
        double lng = dbl(form.get("lng"));
        Post p = new Post();
        p.id = ++mLastPostId;
        p.owner = u;
        p.img = img;
        p.description = form.getOrDefault("description", "");
        p.address = form.getOrDefault("address", "");
        p.lat = lat;
        p.lng = lng;
        p.created = now();
        p.subscribers.add(u);
        mPosts.put(p.id, p);
        return preview(p, "l");
    }

    void updatePost(User u, String id, Map<String, String> form) {
        Post p = own(u, id);
        double lat = form.containsKey("lat") ? dbl(form.get("lat")) : p.lat;
        double lng = form.containsKey("lng") ? dbl(form.get("lng")) : p.lng;
        p.description = form.getOrDefault("description", p.description);
        p.address = form.getOrDefault("address", p.address);
        p.lat = lat;
        p.lng = lng;
    }

    /**
     * Likes, comments, subscriptions, marks and images all live in the post, so they go with it.
     */
    void deletePost(User u, String id) {
        mPosts.remove(own(u, id).id);
    }

    JsonObject stream(int page, int count, String size) {
        JsonArray a = new JsonArray();
        for (Post p : slice(newest(), (page - 1) * count, count)) {
            a.add(preview(p, size));
        }
        return put(new JsonObject(), "stream", a);
    }

    JsonObject nearPosts(User u, int page, String size, String lat, String lng) {
        double la = lat == null && u.lat != null ? u.lat : dbl(lat);
        double lo = lng == null && u.lng != null ? u.lng : dbl(lng);
        List<Post> all = newest();
        all.sort(Comparator.comparingDouble(p -> distance(la, lo, p.lat, p.lng)));
        List<Post> posts = slice(all, (page - 1) * PAGE, PAGE);
        if (page == 1 && posts.isEmpty()) {
            return null;
        }
        JsonArray a = new JsonArray();
        for (Post p : posts) {
            a.add(near(p, size, u, distance(la, lo, p.lat, p.lng)));
        }
        JsonObject result = put(new JsonObject(), "posts", a, "friend_invited",
                put(new JsonObject(), "is_invited", false, "friends_count", 0, "img_status", null));
        JsonObject target = page == 1 ? target(la, lo) : null;
        return target == null ? result : put(result, "point_target", target);
    }

    /**
     * Posts in the box, newest first (500 at most); the 3 most liked, then newest, are the top ones.
     */
    JsonObject map(Map<String, String> q) {
        double top = dbl(q.get("left_top_lat"));
        double left = dbl(q.get("left_top_lng"));
        double bottom = dbl(q.get("right_bottom_lat"));
        double right = dbl(q.get("right_bottom_lng"));
        List<Post> in = new ArrayList<>();
        for (Post p : newest()) {
            boolean inLng = left <= right ? p.lng >= left && p.lng <= right : p.lng >= left || p.lng <= right;
            if (p.lat <= top && p.lat >= bottom && inLng && in.size() < 500) {
                in.add(p);
            }
        }
        List<Post> best = new ArrayList<>(in);
        best.sort((a, b) -> b.likes.size() != a.likes.size() ? b.likes.size() - a.likes.size()
                : Long.compare(b.created, a.created));
        Set<Post> tops = new HashSet<>(slice(best, 0, 3));
        JsonArray a = new JsonArray();
        for (Post p : in) {
            boolean isTop = tops.contains(p);
            a.add(put(preview(p, isTop ? "map" : "s"), "lat", p.lat, "lng", p.lng, "is_top", isTop));
        }
        return put(new JsonObject(), "posts", a);
    }

    JsonObject detail(User u, String id, String size) {
        Post p = post(id);
        int around = 0;
        for (User other : mUsers.values()) {
            if (other != p.owner && other.lat != null
                    && distance(other.lat, other.lng, p.lat, p.lng) <= PUSH_RADIUS_M) {
                around++;
            }
        }
        JsonObject o = near(p, size, u, u.lat == null ? 0 : distance(u.lat, u.lng, p.lat, p.lng));
        return put(o, "address", p.address, "user", user(p.owner), "is_liked", p.likes.containsKey(u) ? 1 : 0,
                "likes_post_count", p.likes.size(), "is_comment_enabled", 1,
                "subscribe", put(new JsonObject(), "is_exist_comment", visible(p, u).isEmpty() ? 0 : 1,
                        "is_user_subscribe", p.subscribers.contains(u) ? 1 : 0),
                "pay_push", put(new JsonObject(), "user_can_pay", p.owner == u && !p.pushed,
                        "count_user_within_circle", around, "user_status",
                        put(new JsonObject(), "id", "1", "goods_sku", "push_post", "number_access_push", 0)),
                "uber", put(new JsonObject(), "is_show", false, "text", null));
    }

    JsonObject profileFeed(String userId, int offset) {
        User owner = userById(userId);
        List<Post> own = new ArrayList<>();
        for (Post p : newest()) {
            if (p.owner == owner) {
                own.add(p);
            }
        }
        JsonArray a = new JsonArray();
        for (Post p : slice(own, offset, PAGE)) {
            a.add(put(preview(p, "l"), "description", p.description, "address", p.address, "date", date(p.created)));
        }
        return a.size() == 0 ? null : put(new JsonObject(), "posts", a);
    }

    void like(User u, String postId) {
        Post p = post(postId);
        if (!p.likes.containsKey(u)) {
            p.likes.put(u, now());
            if (p.owner != u) {
                push(p.owner, "type", "like", "post_id", String.valueOf(p.id), "message", u.name + " likes your photo");
            }
        }
    }

    void dislike(User u, String postId) {
        post(postId).likes.remove(u);
    }

    /**
     * Only the owner pays, once per post; a retry of the recorded payment succeeds again.
     */
    void payPush(User u, String postId, String payment) {
        Post p = post(postId);
        Map<String, String> record = new LinkedHashMap<>();
        record.put("user_id", String.valueOf(u.id));
        record.put("post_id", String.valueOf(p.id));
        record.put("google_json_payment", payment);
        if (p.pushed && mPayments.contains(record)) {
            return;
        }
        if (p.owner != u || p.pushed) {
            throw new Fail(403);
        }
        p.pushed = true;
        mPayments.add(record);
        String post = put(new JsonObject(), "id", String.valueOf(p.id), "img", img(p, "m"),
                "description", p.description, "lat", p.lat, "lng", p.lng).toString();
        for (User other : mUsers.values()) {
            if (other != u && other.lat != null && distance(other.lat, other.lng, p.lat, p.lng) <= PUSH_RADIUS_M) {
                push(other, "post_id", String.valueOf(p.id), "post", post);
            }
        }
    }

    JsonObject target(Map<String, String> q) {
        return target(dbl(q.get("lat")), dbl(q.get("lng")));
    }

    /**
     * The nearest target whose radius contains the point, or null.
     */
    private JsonObject target(double lat, double lng) {
        JsonObject best = null;
        double bestDistance = 0;
        for (JsonElement e : mTargets) {
            JsonObject t = e.getAsJsonObject();
            double d = distance(lat, lng, t.get("lat").getAsDouble(), t.get("lng").getAsDouble());
            if (d <= t.get("radius_m").getAsDouble() && (best == null || d < bestDistance)) {
                best = t;
                bestDistance = d;
            }
        }
        if (best == null) {
            return null;
        }
        String img = string(best, "img");
        return put(new JsonObject(), "type", string(best, "type"), "number", string(best, "number"),
                "link", string(best, "link"), "img", img != null && img.startsWith("/") ? mBase + img : img,
                "description", string(best, "description"));
    }

    // ---- comments

    void addComment(User u, Map<String, String> form, byte[] image) {
        Post p = post(form.get("post_id"));
        String text = form.getOrDefault("comment", "");
        if (text.isEmpty() && image == null) {
            throw new Fail(400);
        }
        String answerTo = form.get("user_id_answer");
        Comment c = new Comment();
        c.answerTo = answerTo == null ? null : userById(answerTo);
        c.text = text;
        c.img = image;
        addComment(u, p, c);
    }

    void addSticker(User u, String postId, String setId, String stickerId) {
        Post p = post(postId);
        int set = Integer.parseInt(setId);
        int sticker = Integer.parseInt(stickerId);
        for (JsonElement e : mStickerSets) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("id").getAsInt() == set) {
                for (JsonElement id : s.getAsJsonArray("stickers")) {
                    if (id.getAsInt() == sticker) {
                        if (restricted(s)) {
                            throw new Fail(403);
                        }
                        Comment c = new Comment();
                        c.text = "";
                        c.sticker = "/media/stickers/" + set + "/" + sticker + "/m.png";
                        addComment(u, p, c);
                        return;
                    }
                }
            }
        }
        throw new Fail(404);
    }

    private void addComment(User u, Post p, Comment c) {
        c.id = ++mLastCommentId;
        c.post = p;
        c.author = u;
        c.created = now();
        p.comments.add(c);
        p.subscribers.add(u);
        String what = !c.text.isEmpty() ? c.text : c.sticker != null ? "sticker" : "photo";
        for (User s : p.subscribers) {
            if (s != u) {
                push(s, "type", "comment", "post_id", String.valueOf(p.id), "comment_id", String.valueOf(c.id),
                        "message", u.name + ": " + what);
            }
        }
    }

    /**
     * Oldest first; null (204) when the viewer sees none.
     */
    JsonObject comments(User u, String postId) {
        Post p = post(postId);
        JsonArray a = new JsonArray();
        for (Comment c : visible(p, u)) {
            a.add(comment(c, u));
        }
        return a.size() == 0 ? null : put(new JsonObject(), "data", a);
    }

    void complain(User u, String commentId) {
        Long id = parseId(commentId);
        for (Post p : mPosts.values()) {
            for (Comment c : p.comments) {
                if (id != null && c.id == id) {
                    c.complainers.add(u);
                    return;
                }
            }
        }
        throw new Fail(404);
    }

    void lastVisited(User u, String postId) {
        post(postId).visited.put(u, now());
    }

    void subscribe(User u, String postId, boolean on) {
        Post p = post(postId);
        if (on) {
            p.subscribers.add(u);
        } else {
            p.subscribers.remove(u);
        }
    }

    /**
     * Others' likes on the viewer's posts, and per post the newest comment of others on the viewer's
     * post or answering the viewer; newest first, 20 a page, null (204) for an empty page.
     */
    JsonObject feed(User u, int page) {
        TreeMap<Long, JsonObject> entries = new TreeMap<>(Collections.reverseOrder());
        for (Post p : mPosts.values()) {
            String id = String.valueOf(p.id);
            if (p.owner == u) {
                for (Map.Entry<User, Long> like : p.likes.entrySet()) {
                    if (like.getKey() != u) {
                        entries.put(like.getValue(), put(new JsonObject(), "type", "like", "user", user(like.getKey()),
                                "post_id", id, "post_img", img(p, "s"), "date", date(like.getValue())));
                    }
                }
            }
            Comment last = null;
            for (Comment c : visible(p, u)) {
                if (c.author != u && (p.owner == u || c.answerTo == u)) {
                    last = c;
                }
            }
            if (last != null) {
                entries.put(last.created, put(new JsonObject(), "type", "comment", "user", user(last.author),
                        "post_id", id, "post_img", img(p, "s"), "date", date(last.created), "comment", comment(last, u)));
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject e : slice(new ArrayList<>(entries.values()), (page - 1) * PAGE, PAGE)) {
            a.add(e);
        }
        return a.size() == 0 ? null : put(new JsonObject(), "who_put", a);
    }

    // ---- stickers and media

    JsonObject stickers(String size) {
        JsonArray sets = new JsonArray();
        for (JsonElement e : mStickerSets) {
            JsonObject s = e.getAsJsonObject();
            int set = s.get("id").getAsInt();
            JsonArray images = new JsonArray();
            for (JsonElement id : s.getAsJsonArray("stickers")) {
                images.add(put(new JsonObject(), "id", id.getAsInt(),
                        "img", mBase + "/media/stickers/" + set + "/" + id.getAsInt() + "/" + size + ".png"));
            }
            if (images.size() > 0) {
                sets.add(put(new JsonObject(), "stickers_set_id", set, "name", s.get("name").getAsString(),
                        "is_access", !restricted(s), "images_stickers", images));
            }
        }
        return put(new JsonObject(), "stickers", sets);
    }

    private static final Pattern MEDIA = Pattern.compile("/media/(posts|comments|avatars|stickers)/(\\d+)(?:[/_](\\d+))?/?(\\w*)\\.(jpg|png)");

    /**
     * Posts' images are served as uploaded at every size; stickers are drawn.
     */
    byte[] media(String path) {
        Matcher m = MEDIA.matcher(path);
        if (m.matches()) {
            long id = Long.parseLong(m.group(2));
            String n = m.group(3);
            String size = m.group(4);
            Post post = mPosts.get(id);
            User user = mUsers.get(id);
            switch (m.group(1)) {
                case "posts":
                    if (post != null && n == null && !size.isEmpty()) {
                        return post.img;
                    }
                    break;
                case "avatars":
                    if (user != null && user.avatar != null && n.equals(String.valueOf(user.avatarN))) {
                        return user.avatar;
                    }
                    break;
                case "stickers":
                    if (n != null) {
                        int side = size.equals("s") ? 64 : size.equals("l") ? 192 : size.equals("xl") ? 256 : 128;
                        return Renderer.sticker((int) id, Integer.parseInt(n), side);
                    }
                    break;
                default:
                    for (Post p : mPosts.values()) {
                        for (Comment c : p.comments) {
                            if (c.id == id && c.img != null && n == null && size.isEmpty()) {
                                return c.img;
                            }
                        }
                    }
            }
        }
        throw new Fail(404);
    }

    // ---- JSON and helpers

    private JsonObject user(User u) {
        return put(new JsonObject(), "id", String.valueOf(u.id), "name", u.name,
                "avatar", u.avatar == null ? null : mBase + "/media/avatars/" + u.id + "_" + u.avatarN + ".jpg",
                "about", u.about, "place", u.place,
                "status", put(new JsonObject(), "is_special_status", 0, "img", null));
    }

    private String img(Post p, String size) {
        return mBase + "/media/posts/" + p.id + "/" + size + ".jpg";
    }

    private JsonObject preview(Post p, String size) {
        return put(new JsonObject(), "id", String.valueOf(p.id), "img", img(p, size));
    }

    private JsonObject near(Post p, String size, User viewer, double distance) {
        return put(preview(p, size), "lat", p.lat, "lng", p.lng, "distance", (float) distance,
                "is_like", p.likes.containsKey(viewer) ? 1 : 0, "comment_count", visible(p, viewer).size(),
                "description", p.description, "date", date(p.created));
    }

    private JsonObject comment(Comment c, User viewer) {
        String img = c.sticker != null ? mBase + c.sticker
                : c.img != null ? mBase + "/media/comments/" + c.id + ".jpg" : null;
        JsonObject answer = put(new JsonObject(), "is_answer", c.answerTo == null ? 0 : 1);
        return put(new JsonObject(), "id", String.valueOf(c.id), "comment", c.text, "user", user(c.author),
                "date", date(c.created), "is_sticker", c.sticker != null, "is_img", c.img != null, "img", img,
                "count_new", countNew(c.post, viewer),
                "answer", c.answerTo == null ? answer : put(answer, "user", user(c.answerTo)));
    }

    /**
     * Others' comments the viewer sees that came after the viewer's last visit of the post.
     */
    private int countNew(Post p, User viewer) {
        Long mark = p.visited.get(viewer);
        int n = 0;
        for (Comment c : visible(p, viewer)) {
            if (c.author != viewer && (mark == null || c.created > mark)) {
                n++;
            }
        }
        return n;
    }

    private static List<Comment> visible(Post p, User viewer) {
        List<Comment> l = new ArrayList<>();
        for (Comment c : p.comments) {
            if (!c.complainers.contains(viewer)) {
                l.add(c);
            }
        }
        return l;
    }

    private Post post(String id) {
        Post p = mPosts.get(parseId(id));
        if (p == null) {
            throw new Fail(404);
        }
        return p;
    }

    private Post own(User u, String id) {
        Post p = post(id);
        if (p.owner != u) {
            throw new Fail(403);
        }
        return p;
    }

    private List<Post> newest() {
        return new ArrayList<>(mPosts.descendingMap().values());
    }

    private void push(User to, String... keysAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("to", String.valueOf(to.id));
        m.put("registration_ids", String.join(",", to.gcm));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        mPushes.add(m);
    }

    /**
     * A strictly increasing clock, so that every like, comment and mark has its own instant.
     */
    private long now() {
        return mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
    }

    private String date(long millis) {
        return mDateFormat.format(new Date(millis));
    }

    private static boolean restricted(JsonObject set) {
        return set.has("restricted") && set.get("restricted").getAsBoolean();
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Long parseId(String s) {
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double dbl(String s) {
        if (s == null) {
            throw new Fail(400);
        }
        return Double.parseDouble(s.trim());
    }

    private static <T> List<T> slice(List<T> l, int from, int count) {
        return from < 0 || from >= l.size() ? Collections.<T>emptyList() : l.subList(from, Math.min(l.size(), from + count));
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180;
        double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /**
     * Adds key/value pairs (string, number, boolean, JSON or null) to o and returns it.
     */
    static JsonObject put(JsonObject o, Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String k = (String) keysAndValues[i];
            Object v = keysAndValues[i + 1];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, (String) v);
            }
        }
        return o;
    }
}
