/*
 * Stand-in for the Graph API (graph.facebook.com/v2.8) and the web video page (www.facebook.com),
 * which ApiService reaches through ApiClient's three base urls. One small HTTP server on
 * 127.0.0.1:PORT that serves a JSON data file (format: see "_about" in stubs/data/graph-sample.json).
 */
package graphapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphApiServer {
    public static final int PORT = 18089;
    private static final String BASE = "http://127.0.0.1:" + PORT + "/v2.8/";
    private static final String[] REACTIONS = {"LIKE", "LOVE", "WOW", "HAHA", "SAD", "ANGRY"};
    /** Replies shown inside each comment, as the app's comment fields ask (comments.limit(1)). */
    private static final int FIRST_REPLIES = 1;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");

    private final HttpServer server;
    private final String accessToken;
    private final Map<String, JsonObject> pages = new HashMap<>();
    /** Every post, comment and reply by id. */
    private final Map<String, JsonObject> objects = new HashMap<>();

    private GraphApiServer(JsonObject data) throws IOException {
        accessToken = data.get("access_token").getAsString();
        for (JsonElement page : data.getAsJsonArray("pages")) {
            pages.put(id(page), page.getAsJsonObject());
            index(page.getAsJsonObject().getAsJsonArray("posts"));
        }
        // Serves plain HTTP on the loopback address only, where the real Graph API is reached over
        // HTTPS.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static GraphApiServer start(String json) {
        try {
            return new GraphApiServer(new Gson().fromJson(json, JsonObject.class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static GraphApiServer start(File dataFile) {
        try {
            return start(Files.readString(dataFile.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void index(JsonArray list) {
        if (list == null)
            return;
        for (JsonElement o : list) {
            objects.put(id(o), o.getAsJsonObject());
            index(o.getAsJsonObject().getAsJsonArray("comments"));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String type = "application/json; charset=UTF-8";
        int status = 200;
        String body;
        try {
            if (path.length == 3 && path[1].equals("videos")) {
                type = "text/html; charset=UTF-8";
                body = videoPage(objects.get(path[0] + "_" + path[2]));
            } else if (!path[0].equals("v2.8")) {
                status = 404;
                body = error("Unknown path components: /" + path[0], "OAuthException", 2500);
            } else if (!accessToken.equals(q.get("access_token"))) {
                status = 400;
                body = error("Invalid OAuth access token.", "OAuthException", 190);
            } else if (path.length == 1 && q.containsKey("ids")) {
                body = pages(q.get("ids")).toString();
            } else if (path.length == 3 && path[2].equals("posts") && pages.containsKey(path[1])) {
                body = posts(pages.get(path[1]), q).toString();
            } else if (path.length == 3 && path[2].equals("comments") && objects.containsKey(path[1])) {
                body = comments(path[1], q.get("after"), limit(q), q.get("order"), true).toString();
            } else if (path.length == 2 && objects.containsKey(path[1])) {
                // Always answers with the six reaction counts and the id. The fields parameter is
                // ignored, unlike the real Graph API, which returns only the fields the request
                // names.
                body = reactions(path[1]).toString();
            } else {
                status = 400;
                body = error("Unsupported get request. Object with ID '" + (path.length > 1 ? path[1] : "")
                        + "' does not exist or does not support this operation", "GraphMethodException", 100);
            }
        } catch (RuntimeException e) {
            status = 500;
            body = error(String.valueOf(e), "GraphMethodException", 1);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject pages(String ids) {
        JsonObject out = new JsonObject();
        for (String id : ids.split(",")) {
            JsonObject page = pages.get(id.trim());
            // An id with no page is skipped quietly. The real Graph API answers with an error when
            // any of the requested ids does not exist.
            if (page == null)
                continue;
            JsonObject shown = page.deepCopy();
            shown.remove("posts");
            shown.add("picture", picture(page.get("picture")));
            out.add(id.trim(), shown);
        }
        return out;
    }

    /** Newest first, limit at a time, after the post named by __paging_token and not after until. */
    private JsonObject posts(JsonObject page, Map<String, String> q) {
        List<JsonObject> list = sorted(page.getAsJsonArray("posts"), true);
        if (q.get("until") != null) {
            long until = Long.parseLong(q.get("until"));
            list.removeIf(post -> seconds(post) > until);
        }
        int start = startAfter(list, q.get("__paging_token"));
        int end = Math.min(start + limit(q), list.size());
        JsonObject out = new JsonObject();
        JsonArray data = new JsonArray();
        for (JsonObject post : list.subList(start, end)) {
            JsonObject shown = shown(post);
            shown.add("from", from(page));
            data.add(shown);
        }
        out.add("data", data);
        if (end < list.size()) {
            JsonObject last = list.get(end - 1);
            JsonObject paging = new JsonObject();
            paging.addProperty("next", BASE + id(page) + "/posts?access_token=" + encode(accessToken) + "&limit=" + limit(q)
                    + "&until=" + seconds(last) + "&__paging_token=" + id(last));
            out.add("paging", paging);
        }
        return out;
    }

    /** The comments of a post or the replies of a comment, oldest first unless order=reverse_chronological. */
    private JsonObject comments(String id, String after, int limit, String order, boolean withReplies) {
        List<JsonObject> list = sorted(objects.get(id).getAsJsonArray("comments"), "reverse_chronological".equals(order));
        int start = startAfter(list, after);
        int end = Math.min(start + limit, list.size());
        JsonObject out = new JsonObject();
        JsonArray data = new JsonArray();
        for (JsonObject comment : list.subList(start, end)) {
            JsonObject shown = shown(comment);
            if (comment.has("from"))
                shown.add("from", from(comment.getAsJsonObject("from")));
            if (withReplies)
                shown.add("replies", comments(id(comment), null, FIRST_REPLIES, null, false));
            data.add(shown);
        }
        out.add("data", data);
        if (end > start) {
            JsonObject cursors = new JsonObject();
            cursors.addProperty("before", id(list.get(start)));
            cursors.addProperty("after", id(list.get(end - 1)));
            JsonObject paging = new JsonObject();
            paging.add("cursors", cursors);
            if (end < list.size())
                paging.addProperty("next", BASE + id + "/comments?access_token=" + encode(accessToken) + "&limit=" + limit
                        + "&after=" + encode(id(list.get(end - 1))) + (order != null ? "&order=" + encode(order) : ""));
            out.add("paging", paging);
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("total_count", list.size());
        out.add("summary", summary);
        return out;
    }

    private JsonObject reactions(String id) {
        JsonObject out = new JsonObject();
        for (String type : REACTIONS)
            out.add(type.toLowerCase(), summary(count(objects.get(id), type)));
        out.addProperty("id", id);
        return out;
    }

    /** A script holding "hd_src":"...","sd_src":"..." with \/ escapes, as the web page does; no hd_src without one. */
    private static String videoPage(JsonObject post) {
        Gson gson = new Gson();
        String video = post == null ? "" : (post.has("hd_src") ? "\"hd_src\":" + gson.toJson(post.get("hd_src")) + "," : "")
                + "\"sd_src\":" + gson.toJson(post.get("source"));
        return "<!DOCTYPE html><html><head><title>Video</title></head><body>\n"
                + (post == null ? "<p>This video isn't available.</p>\n"
                : "<script>var videoData = [{" + video.replace("/", "\\/") + "}];</script>\n")
                + "</body></html>\n";
    }

    /** A post or comment as served: its own fields, likes counted from its reactions, its photo as attachment. */
    private static JsonObject shown(JsonObject o) {
        JsonObject shown = o.deepCopy();
        for (String key : new String[]{"comments", "reactions", "hd_src", "photo"})
            shown.remove(key);
        shown.add("likes", summary(count(o, "LIKE")));
        if (o.has("photo")) {
            JsonObject image = new JsonObject();
            image.add("src", o.get("photo"));
            JsonObject media = new JsonObject();
            media.add("image", image);
            JsonObject attachment = new JsonObject();
            attachment.addProperty("type", "photo");
            attachment.add("media", media);
            shown.add("attachment", attachment);
        }
        return shown;
    }

    private static JsonObject from(JsonObject who) {
        JsonObject from = new JsonObject();
        from.add("id", who.get("id"));
        from.add("name", who.get("name"));
        from.add("picture", picture(who.get("picture")));
        return from;
    }

    private static JsonObject picture(JsonElement url) {
        JsonObject data = new JsonObject();
        data.add("url", url);
        data.addProperty("is_silhouette", url == null);
        JsonObject picture = new JsonObject();
        picture.add("data", data);
        return picture;
    }

    private static JsonObject summary(int total) {
        JsonObject summary = new JsonObject();
        summary.addProperty("total_count", total);
        JsonObject out = new JsonObject();
        // The data list is always empty here, so only the count is served. The real API also lists
        // the profiles behind the count.
        out.add("data", new JsonArray());
        out.add("summary", summary);
        return out;
    }

    private static int count(JsonObject o, String type) {
        int n = 0;
        if (o.has("reactions"))
            for (JsonElement r : o.getAsJsonArray("reactions"))
                if (r.getAsString().equalsIgnoreCase(type))
                    n++;
        return n;
    }

    private static List<JsonObject> sorted(JsonArray array, boolean newestFirst) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null)
            for (JsonElement o : array)
                list.add(o.getAsJsonObject());
        Comparator<JsonObject> byTime = Comparator.comparingLong(GraphApiServer::seconds);
        Collections.sort(list, newestFirst ? byTime.reversed() : byTime);
        return list;
    }

    /** 0 without a cursor, past the end for an unknown one. */
    private static int startAfter(List<JsonObject> list, String afterId) {
        if (afterId == null || afterId.isEmpty())
            return 0;
        for (int i = 0; i < list.size(); i++)
            if (id(list.get(i)).equals(afterId))
                return i + 1;
        return list.size();
    }

    private static int limit(Map<String, String> q) {
        try {
            return Math.max(1, Integer.parseInt(q.get("limit")));
        } catch (NumberFormatException e) {
            return 25;
        }
    }

    private static long seconds(JsonObject o) {
        return OffsetDateTime.parse(o.get("created_time").getAsString(), DATE).toEpochSecond();
    }

    private static String id(JsonElement o) {
        return o.getAsJsonObject().get("id").getAsString();
    }

    private static String error(String message, String type, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        error.addProperty("code", code);
        JsonObject out = new JsonObject();
        out.add("error", error);
        return out.toString();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
