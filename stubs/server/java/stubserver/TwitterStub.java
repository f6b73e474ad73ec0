/*
 * Serves a loopback HTTP imitation of Twitter's OAuth 1.0a sign-in and a few REST 1.1 endpoints
 * from in-memory maps, all through one synchronized handle method. Tests seed users and follows,
 * then point twitter4j here with twitter4jProperties. Afterwards they read the posted tweets.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for Twitter's REST and OAuth server (a sign-in and social service): loopback HTTP for twitter4j, state in memory. */
public class TwitterStub {

    /** A posted status; media holds the attached picture's bytes, or null. */
    public static class Tweet {
        public final long id, userId;
        public final String text;
        public final byte[] media;
        final Date createdAt = new Date();

        Tweet(long id, long userId, String text, byte[] media) {
            this.id = id;
            this.userId = userId;
            this.text = text;
            this.media = media;
        }
    }

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final HttpServer http;
    private final Map<Long, String[]> users = new LinkedHashMap<>();
    private final Map<Long, List<Long>> friends = new HashMap<>();
    private final List<Tweet> tweets = new ArrayList<>();
    /** Request tokens: their callback URLs, the approving user and the verifier given on authorize. */
    private final Map<String, String> callbacks = new HashMap<>();
    private final Map<String, Long> authorized = new HashMap<>();
    private final Map<String, String> verifiers = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private long signedIn;

    private TwitterStub(HttpServer http) {
        this.http = http;
    }

    /** Starts on 127.0.0.1; port 0 picks a free one. The browser's account is user 1, "angler". */
    public static TwitterStub start(int port) throws IOException {
        HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        TwitterStub t = new TwitterStub(h);
        t.signedIn = t.addUser("angler", "Twitter Angler");
        h.createContext("/", t::handle);
        h.start();
        return t;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The system properties that point twitter4j here; set them before twitter4j is first used (it reads them once). */
    public static Properties twitter4jProperties(int port) {
        String base = "http://127.0.0.1:" + port + "/";
        Properties p = new Properties();
        p.setProperty("twitter4j.restBaseURL", base + "1.1/");
        p.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
        p.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
        p.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
        p.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
        return p;
    }

    public synchronized long addUser(String screenName, String name) {
        long id = users.size() + 1;
        users.put(id, new String[]{screenName, name});
        friends.put(id, new ArrayList<Long>());
        return id;
    }

    public synchronized void follow(long userId, long friendId) { friends.get(userId).add(friendId); }

    /** The account the authorize page approves the app for. */
    public synchronized void signIn(long userId) { signedIn = userId; }

    public synchronized List<Tweet> tweets() { return new ArrayList<>(tweets); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> parts = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), p, parts);
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            Matcher m = OAUTH_PARAM.matcher(auth);
            while (m.find()) {
                p.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        // OAuth signatures, consumer keys and token secrets are never checked here, whereas
        // Twitter rejects a request whose signature does not verify.
        String token = p.get("oauth_token");
        Long me = accessTokens.get(token);
        if (path.equals("/oauth/request_token")) {
            String requestToken = UUID.randomUUID().toString();
            String callback = p.get("oauth_callback");
            callbacks.put(requestToken, callback != null ? callback : "http://127.0.0.1:" + port() + "/oauth/callback");
            send(ex, 200, "text/plain", "oauth_token=" + requestToken + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate")) {
            if (!callbacks.containsKey(token)) {
                send(ex, 401, "text/plain", "Invalid request token.");
                return;
            }
            // The stub approves at once for the signedIn user and redirects without showing any
            // page, where Twitter shows an approval page to the person in the browser.
            String verifier = UUID.randomUUID().toString();
            authorized.put(token, signedIn);
            verifiers.put(token, verifier);
            ex.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
            send(ex, 302, "text/plain", "");
        } else if (path.equals("/oauth/callback")) {
            send(ex, 200, "text/plain", "Authorized.");
        } else if (path.equals("/oauth/access_token")) {
            if (token == null || p.get("oauth_verifier") == null || !p.get("oauth_verifier").equals(verifiers.remove(token))) {
                send(ex, 401, "text/plain", "Invalid request token or verifier.");
                return;
            }
            long userId = authorized.remove(token);
            callbacks.remove(token);
            String accessToken = userId + "-" + UUID.randomUUID();
            accessTokens.put(accessToken, userId);
            send(ex, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID()
                    + "&user_id=" + userId + "&screen_name=" + users.get(userId)[0]);
        } else if (me == null) {
            error(ex, 401, 89, "Invalid or expired token.");
        } else if (path.equals("/1.1/account/verify_credentials.json")) {
            send(ex, 200, "application/json", user(me).toString());
        } else if (path.equals("/1.1/users/show.json")) {
            Long id = p.containsKey("user_id") ? Long.valueOf(p.get("user_id")) : null;
            for (Map.Entry<Long, String[]> u : users.entrySet()) {
                if (u.getValue()[0].equalsIgnoreCase(p.get("screen_name"))) {
                    id = u.getKey();
                }
            }
            if (id == null || !users.containsKey(id)) {
                error(ex, 404, 50, "User not found.");
            } else {
                send(ex, 200, "application/json", user(id).toString());
            }
        } else if (path.equals("/1.1/friends/ids.json")) {
            long userId = p.containsKey("user_id") ? Long.parseLong(p.get("user_id")) : me;
            JsonArray ids = new JsonArray();
            for (long id : friends.getOrDefault(userId, new ArrayList<Long>())) {
                ids.add(id);
            }
            JsonObject o = new JsonObject();
            o.add("ids", ids);
            // Cursors are always 0, so every id comes back in one page, while Twitter pages long
            // id lists by cursor.
            o.addProperty("next_cursor", 0);
            o.addProperty("previous_cursor", 0);
            send(ex, 200, "application/json", o.toString());
        } else if (path.equals("/1.1/statuses/update.json") || path.equals("/1.1/statuses/update_with_media.json")) {
            // Any status text is accepted, with no length limit or duplicate check, unlike
            // Twitter, which rejects an over-long or repeated status.
            Tweet tweet = new Tweet(tweets.size() + 1, me, p.get("status"), parts.get("media[]"));
            tweets.add(tweet);
            send(ex, 200, "application/json", status(tweet).toString());
        } else {
            error(ex, 404, 34, "Sorry, that page does not exist.");
        }
    }

    private JsonObject user(long id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("id_str", String.valueOf(id));
        o.addProperty("screen_name", users.get(id)[0]);
        o.addProperty("name", users.get(id)[1]);
        // Every account gets the fixed epoch date as created_at, not the time it was added.
        o.addProperty("created_at", date(new Date(0)));
        o.addProperty("friends_count", friends.get(id).size());
        int followers = 0, statuses = 0;
        for (List<Long> f : friends.values()) {
            followers += f.contains(id) ? 1 : 0;
        }
        for (Tweet t : tweets) {
            statuses += t.userId == id ? 1 : 0;
        }
        o.addProperty("followers_count", followers);
        o.addProperty("statuses_count", statuses);
        return o;
    }

    private JsonObject status(Tweet tweet) {
        JsonObject o = new JsonObject();
        o.addProperty("id", tweet.id);
        o.addProperty("id_str", String.valueOf(tweet.id));
        o.addProperty("text", tweet.text);
        o.addProperty("created_at", date(tweet.createdAt));
        o.add("user", user(tweet.userId));
        return o;
    }

    private static String date(Date date) {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(date);
    }

    private static void form(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Text parts go to fields, parts with a filename to files (bytes kept through ISO-8859-1). */
    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            String value = part.substring(split + 4, part.length() - 2);
            if (part.substring(0, split).contains("filename=")) {
                files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void error(HttpExchange ex, int code, int twitterCode, String message) throws IOException {
        send(ex, code, "application/json", "{\"errors\":[{\"code\":" + twitterCode + ",\"message\":\"" + message + "\"}]}");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
