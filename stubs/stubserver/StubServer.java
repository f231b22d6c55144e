// Stub server (stands in for the app's backend, which can't be had here): the JSON API at
// Constant.API_URL with an in-memory store filled from seed.json, plain solid-colour PNG
// backgrounds under /images/, and the S3 storage that the AWS SDK uploads to (StubS3).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StubServer {
    public static final int PORT = 8089;
    public static final int PAGE_SIZE = 10;
    private static final String IMAGES = "http://localhost:" + PORT + "/images/";
    private static StubServer instance;

    public final StubS3 s3;
    private final JSONObject seed;
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private List<JSONObject> users, posts, quotes, comments;
    private Map<String, Set<String>> likes;
    public Set<String> reports;
    /**
     * While set, the API closes each connection unanswered, as a server that is down would.
     */
    public volatile boolean down;

    /**
     * Starts the server once per JVM; a later call, or one from another class loader while the
     * port is taken, finds it running.
     */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            instance = new StubServer();
        }
        return instance;
    }

    private StubServer() throws Exception {
        System.setProperty("java.awt.headless", "true");
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/stubserver/seed.json")), StandardCharsets.UTF_8));
        s3 = new StubS3();
        reset();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/api", this::api);
            server.createContext("/images/", exchange -> StubS3.send(exchange, images.get(exchange.getRequestURI().getPath()), "image/png"));
            server.start();
        } catch (BindException e) {
            // Already serving in this JVM
        }
    }

    /**
     * Forgets everything but the seed data.
     */
    public synchronized void reset() throws Exception {
        users = copy(seed.getJSONArray("users"));
        quotes = copy(seed.getJSONArray("quotes"));
        posts = new ArrayList<>();
        comments = new ArrayList<>();
        likes = new HashMap<>();
        reports = new HashSet<>();
        tokens.clear();
        down = false;
        for (int i = 0; i < quotes.size(); i++) {
            quotes.get(i).put("id", i + 1).put("use_count", 0);
        }
        JSONArray seedPosts = seed.getJSONArray("posts");
        for (int i = 0; i < seedPosts.length(); i++) {
            JSONObject post = seedPosts.getJSONObject(i);
            String key = "seed_" + (i + 1) + ".png";
            s3.put("/quotepost/" + post.getString("user_id") + "/" + key, png(post.getString("color")), true);
            addPost(post.getString("user_id"), post.getString("category_id"), key, post.getString("created"));
        }
        JSONArray backgrounds = seed.getJSONArray("background_categories");
        for (int i = 0; i < backgrounds.length(); i++) {
            JSONArray colors = backgrounds.getJSONObject(i).getJSONArray("colors");
            for (int j = 0; j < colors.length(); j++) {
                images.put("/images/bg_" + (i + 1) + "_" + (j + 1) + ".png", png(colors.getString(j)));
            }
        }
    }

    private static List<JSONObject> copy(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new JSONObject(array.getJSONObject(i).toString()));
        }
        return list;
    }

    static byte[] png(String color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void api(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        JSONObject answer;
        try {
            answer = new JSONObject().put("code", 200).put("message", "OK").put("data", call(params(exchange)));
        } catch (ApiError e) {
            answer = new JSONObject();
            try {
                answer.put("code", e.code).put("message", e.getMessage());
            } catch (JSONException ignored) {
            }
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("code", 500).put("message", String.valueOf(e));
            } catch (JSONException ignored) {
            }
        }
        StubS3.send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> params = new HashMap<>();
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject data = new JSONObject(form.get("data"));
            for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, data.getString(key));
            }
        } else {
            params.putAll(query(exchange.getRequestURI().getRawQuery()));
        }
        return params;
    }

    private static Map<String, String> query(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] parts = pair.split("=", 2);
                map.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private synchronized Object call(Map<String, String> p) throws Exception {
        String method = String.valueOf(p.get("method"));
        JSONObject me = user(tokens.get(p.get("token")));
        switch (method) {
            case "login":
                return login(p.get("name"), p.get("email"), p.get("password"));
            case "getCategoriesByLocale":
            case "getCategoriesByLocaleAndName":
                return seed.getJSONArray("categories");
            case "getAuthors":
                return seed.getJSONArray("authors");
            case "getUsers":
                return quoteUsers();
            case "getQuotes":
                return quotes(p.get("type"), p.get("id"), Integer.parseInt(p.get("page")));
            case "update_quote_use_count":
                JSONObject quote = find(quotes, p.get("quote_id"));
                return quote.put("use_count", quote.getInt("use_count") + 1);
            case "get_all_post":
                return page(postsOf(p.get("category_id"), null), Integer.parseInt(p.get("page")), me);
            case "get_user_post":
                JSONObject user = find(users, p.get("user_id"));
                return new JSONObject().put("user", publicUser(user))
                        .put("post", page(postsOf(null, user.getString("id")), Integer.parseInt(p.get("page")), me));
            case "getBackgroundCategories":
                return seed.getJSONArray("background_categories");
            case "getBackgroundImages":
                return backgroundImages(p.get("category_id"));
        }
        if (me == null) {
            throw new ApiError(401, "Please sign in");
        }
        String myId = me.getString("id");
        switch (method) {
            case "post_like":
                Set<String> liked = likes.computeIfAbsent(find(posts, p.get("post_id")).getString("id"), k -> new HashSet<>());
                if ("1".equals(p.get("like"))) {
                    liked.add(myId);
                } else {
                    liked.remove(myId);
                }
                return new JSONObject().put("like_count", liked.size());
            case "delete_post":
                JSONObject post = find(posts, p.get("post_id"));
                if (!post.getString("user_id").equals(myId)) {
                    throw new ApiError(403, "You can delete only your own posts");
                }
                posts.remove(post);
                return new JSONObject();
            case "report_abuse":
                reports.add(find(posts, p.get("post_id")).getString("id"));
                return new JSONObject();
            case "update_user":
                return publicUser(me.put("name", p.get("name")));
            case "update_iap_Status":
                String flag = "removelogo".equals(p.get("type")) ? "remove_logo" : "add_your_name".equals(p.get("type")) ? "add_your_name" : null;
                if (flag == null) {
                    throw new ApiError(400, "Unknown product");
                }
                return publicUser(me.put(flag, 1));
            case "create_post":
                find(seed.getJSONArray("categories"), p.get("category_id"));
                return addPost(myId, p.get("category_id"), p.get("image_tag"), now());
            case "get_comments":
                JSONArray list = new JSONArray();
                for (JSONObject comment : comments) {
                    if (comment.getString("post_id").equals(p.get("post_id"))) {
                        list.put(new JSONObject(comment.toString()).put("name", user(comment.getString("user_id")).getString("name")));
                    }
                }
                return list;
            case "add_comment":
                String text = p.get("comment") == null ? "" : p.get("comment").trim();
                if (text.isEmpty()) {
                    throw new ApiError(400, "Empty comment");
                }
                JSONObject comment = new JSONObject().put("id", String.valueOf(comments.size() + 1)).put("created", now())
                        .put("post_id", find(posts, p.get("post_id")).getString("id")).put("user_id", myId).put("comment", text);
                comments.add(comment);
                return comment;
            case "add_quote":
                String quoteText = p.get("quote") == null ? "" : p.get("quote").trim();
                if (quoteText.isEmpty()) {
                    throw new ApiError(400, "Empty quote");
                }
                JSONObject added = new JSONObject().put("id", quotes.size() + 1).put("text", quoteText).put("user_id", myId).put("use_count", 0);
                quotes.add(added);
                return added;
            case "get_user_quotes":
                return quotes("user", myId, 0);
        }
        throw new ApiError(404, "Unknown method " + method);
    }

    private JSONObject login(String name, String email, String password) throws Exception {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new ApiError(400, "E-mail and password are required");
        }
        JSONObject user = null;
        for (JSONObject u : users) {
            if (u.getString("email").equalsIgnoreCase(email)) {
                user = u;
            }
        }
        if (user == null) {
            user = new JSONObject().put("id", String.valueOf(users.size() + 1)).put("email", email).put("password", password)
                    .put("name", name == null || name.isEmpty() ? email.split("@")[0] : name).put("is_author", 0);
            users.add(user);
        } else if (!user.getString("password").equals(password)) {
            throw new ApiError(400, "Wrong password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getString("id"));
        return new JSONObject().put("user", publicUser(user)).put("token", token);
    }

    private JSONObject user(String id) throws JSONException {
        for (JSONObject user : users) {
            if (user.getString("id").equals(id)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject publicUser(JSONObject user) throws JSONException {
        return new JSONObject().put("id", user.getString("id")).put("name", user.getString("name"))
                .put("is_author", user.optInt("is_author")).put("remove_logo", user.optInt("remove_logo"))
                .put("add_your_name", user.optInt("add_your_name")).put("profile_url", StubS3.URL + "/quoteuserprofile/user_" + user.getString("id") + ".jpg");
    }

    private static JSONObject find(List<JSONObject> list, String id) throws Exception {
        for (JSONObject item : list) {
            if (item.getString("id").equals(id)) {
                return item;
            }
        }
        throw new ApiError(404, "Not found: " + id);
    }

    private static JSONObject find(JSONArray array, String id) throws Exception {
        return find(copy(array), id);
    }

    private JSONObject addPost(String userId, String categoryId, String imageTag, String created) throws JSONException {
        JSONObject post = new JSONObject().put("id", String.valueOf(posts.isEmpty() ? 1 : posts.get(posts.size() - 1).getInt("id") + 1))
                .put("user_id", userId).put("category_id", categoryId).put("type", "image").put("created", created)
                .put("post_url", StubS3.URL + "/quotepost/" + userId + "/" + imageTag);
        posts.add(post);
        return post;
    }

    private List<JSONObject> postsOf(String categoryId, String userId) throws Exception {
        boolean latest = categoryId != null && find(seed.getJSONArray("categories"), categoryId).getString("name").equals("Latest");
        List<JSONObject> list = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            JSONObject post = posts.get(i);
            if (latest || post.getString(categoryId != null ? "category_id" : "user_id").equals(categoryId != null ? categoryId : userId)) {
                list.add(post);
            }
        }
        return list;
    }

    private JSONArray page(List<JSONObject> list, int page, JSONObject me) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
            JSONObject post = list.get(i);
            JSONObject owner = user(post.getString("user_id"));
            Set<String> liked = likes.getOrDefault(post.getString("id"), new HashSet<>());
            result.put(new JSONObject(post.toString()).put("name", owner.getString("name"))
                    .put("profile_url", publicUser(owner).getString("profile_url")).put("is_author", owner.optInt("is_author"))
                    .put("like_count", liked.size()).put("liked", me != null && liked.contains(me.getString("id")) ? 1 : 0));
        }
        return result;
    }

    private JSONArray quoteUsers() throws JSONException {
        JSONArray result = new JSONArray();
        Set<String> seen = new HashSet<>();
        for (JSONObject quote : quotes) {
            String id = quote.optString("user_id", null);
            if (id != null && seen.add(id)) {
                result.put(new JSONObject().put("id", id).put("name", user(id).getString("name")));
            }
        }
        return result;
    }

    // type is category, author or user; page 0 gives every quote, pages from 1 give PAGE_SIZE each
    private JSONArray quotes(String type, String id, int page) throws Exception {
        String field = type + "_id";
        String name = "user".equals(type) ? user(id).getString("name")
                : find(seed.getJSONArray("author".equals(type) ? "authors" : "categories"), id).getString("name");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject quote : quotes) {
            if (id.equals(quote.optString(field, null))) {
                list.add(quote);
            }
        }
        JSONArray result = new JSONArray();
        int from = page == 0 ? 0 : (page - 1) * PAGE_SIZE;
        int to = page == 0 ? list.size() : Math.min(list.size(), page * PAGE_SIZE);
        for (int i = from; i < to; i++) {
            result.put(new JSONObject(list.get(i).toString()).put("name", name));
        }
        return result;
    }

    private JSONArray backgroundImages(String categoryId) throws Exception {
        JSONArray categories = seed.getJSONArray("background_categories");
        JSONArray result = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("id").equals(categoryId)) {
                for (int j = 1; j <= categories.getJSONObject(i).getJSONArray("colors").length(); j++) {
                    result.put(new JSONObject().put("id", (i + 1) + "_" + j).put("url", IMAGES + "bg_" + (i + 1) + "_" + j + ".png"));
                }
                return result;
            }
        }
        throw new ApiError(404, "Not found: " + categoryId);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
