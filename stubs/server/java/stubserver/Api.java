package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The endpoints: in-memory state, the rules applied to it and the JSON the app reads. */
final class Api {
    static final Gson G = new Gson();
    static final int SIZE = 20;
    static final double REGION_KM = 100, SPOT_KM = 1;
    static final String DATE = "dd-MM-yyyy'T'HH:mm:ss";
    static final Set<String> PUBLIC = new LinkedHashSet<>(Arrays.asList("auth", "reg", "register_v2", "fb_auth", "fb_auth_v3", "rec_pwd", "get_random_fish", "fish_list"));
    static final String[] PRIVATE = {"email", "postcode", "date_of_birth", "fishing_experience", "create_page", "is_email_validated",
            "fish_catch_notifications", "spots_catch_notifications", "people_catch_notifications", "spots_follow_notifications",
            "me_follow_notifications", "my_catches_notifications", "my_commented_catches_notifications", "zalvitro_notifications"};

    String base;
    final JsonObject seed;
    final List<JsonObject> fish, baits, gear, rounds, tournaments, places;
    final List<JsonObject> users = new ArrayList<>(), catches = new ArrayList<>(), spots = new ArrayList<>(), comments = new ArrayList<>(), wlocs = new ArrayList<>();
    final Set<String> follows = new LinkedHashSet<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, byte[]> media = new HashMap<>();
    final long started = System.currentTimeMillis();
    final Random random = new Random();
    int nextId = 1;

    Api(String seedJson) {
        seed = JsonParser.parseString(seedJson).getAsJsonObject();
        fish = L(seed.get("fish"));
        baits = L(seed.get("baits"));
        gear = L(seed.get("gear"));
        rounds = L(seed.get("rounds"));
        tournaments = L(seed.get("tournaments"));
        places = L(seed.get("places"));
    }

    // ---- JSON helpers

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
        return j;
    }

    static int I(JsonObject j, String k) { JsonElement e = j.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsInt(); }

    static double D(JsonObject j, String k) { JsonElement e = j.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsDouble(); }

    static String S(JsonObject j, String k) { JsonElement e = j.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }

    static boolean B(JsonObject j, String k) { JsonElement e = j.get(k); return e != null && !e.isJsonNull() && e.getAsBoolean(); }

    static List<JsonObject> L(JsonElement a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null && a.isJsonArray()) a.getAsJsonArray().forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    static JsonArray A(Stream<? extends JsonElement> s) {
        JsonArray a = new JsonArray();
        s.forEach(a::add);
        return a;
    }

    static JsonObject byId(List<JsonObject> l, int id) { return l.stream().filter(x -> I(x, "id") == id).findFirst().orElse(null); }

    static JsonObject fail(Object message) { return o("status", false, "message", message); }

    static JsonObject field(String name, String text) { return fail(o(name, text)); }

    static String date(long t) { return new SimpleDateFormat(DATE).format(t); }

    static double km(double la1, double lo1, double la2, double lo2) {
        double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
                + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(Math.min(1, a)));
    }

    static double km(JsonObject a, JsonObject b) { return km(D(a, "latitude"), D(a, "longitude"), D(b, "latitude"), D(b, "longitude")); }

    String url(String path) { return path == null || path.isEmpty() || path.startsWith("http") ? path : base + "media/" + path; }

    byte[] media(String path) { return path.startsWith("seed/") || path.startsWith("wx/") ? Sky.png(path) : media.get(path); }

    String store(byte[] image) {
        String p = "up/" + UUID.randomUUID() + ".jpg";
        media.put(p, image);
        return url(p);
    }

    JsonObject page(String key, List<JsonObject> l, int page, Function<JsonObject, JsonElement> f) {
        int p = Math.max(page, 1), from = Math.min(l.size(), (p - 1) * SIZE), to = Math.min(l.size(), from + SIZE);
        return o(key, A(l.subList(from, to).stream().map(f)), "next_page", to < l.size() ? p + 1 : -1);
    }

    // ---- relations

    Stream<int[]> edges(String kind) {
        return follows.stream().filter(f -> f.startsWith(kind + ":")).map(f -> f.split(":")).map(f -> new int[]{Integer.parseInt(f[1]), Integer.parseInt(f[2])});
    }

    List<Integer> followers(String kind, int id) { return edges(kind).filter(e -> e[1] == id).map(e -> e[0]).collect(Collectors.toList()); }

    List<Integer> following(String kind, int uid) { return edges(kind).filter(e -> e[0] == uid).map(e -> e[1]).collect(Collectors.toList()); }

    boolean follows(JsonObject me, String kind, int id) { return me != null && follows.contains(kind + ":" + I(me, "id") + ":" + id); }

    List<JsonObject> catchesBy(int uid) { return catches.stream().filter(c -> I(c, "user") == uid).collect(Collectors.toList()); }

    List<JsonObject> spotsNear(JsonObject c) { return spots.stream().filter(s -> km(s, c) <= SPOT_KM).collect(Collectors.toList()); }

    List<JsonObject> catchesAt(JsonObject s) { return catches.stream().filter(c -> km(s, c) <= SPOT_KM).collect(Collectors.toList()); }

    List<Integer> spotFish(JsonObject s) {
        Set<Integer> ids = new LinkedHashSet<>();
        s.getAsJsonArray("fish").forEach(e -> ids.add(e.getAsInt()));
        catchesAt(s).forEach(c -> ids.add(I(c, "fish")));
        return new ArrayList<>(ids);
    }

    // ---- entities as the app reads them

    JsonObject user(JsonObject u, JsonObject me) {
        int id = I(u, "id");
        List<JsonObject> cs = catchesBy(id);
        JsonObject j = o("id", id, "name", S(u, "name"), "profile_picture", S(u, "profile_picture"), "thumbnail", S(u, "thumbnail"),
                "is_following", follows(me, "u", id), "followers_count", followers("u", id).size(), "following_count", following("u", id).size(),
                "spots_following_count", following("s", id).size(), "spots_created_count", spots.stream().filter(s -> I(s, "user") == id).count(),
                "catches_count", cs.size(), "total_weight_caught", cs.stream().mapToDouble(c -> D(c, "weight")).sum());
        if (me != null && I(me, "id") == id) {
            for (String k : PRIVATE) j.add(k, u.get(k));
            JsonObject fav = byId(fish, I(u, "favourite_fish"));
            if (fav != null) j.add("favourite_fish", fish(fav, me));
        }
        return j;
    }

    JsonObject fish(JsonObject f, JsonObject me) {
        int id = I(f, "id");
        JsonArray images = new JsonArray();
        f.getAsJsonArray("images").forEach(x -> images.add(url(x.getAsString())));
        return o("id", id, "name", S(f, "name"), "new_name", S(f, "new_name"), "scientific_name", S(f, "scientific_name"),
                "images", images, "thumbnail", images.size() > 0 ? images.get(0) : null, "is_following", follows(me, "f", id),
                "catches_count", catches.stream().filter(c -> I(c, "fish") == id).count(), "followers_count", followers("f", id).size(),
                "spots_count", spots.stream().filter(s -> spotFish(s).contains(id)).count());
    }

    JsonObject bait(JsonObject b) {
        return b == null ? null : o("id", I(b, "id"), "name", S(b, "name"), "thumbnail", url(S(b, "image")), "image", url(S(b, "image")));
    }

    JsonObject spot(JsonObject s, JsonObject me) {
        int id = I(s, "id");
        String image = S(s, "image") == null ? "" : S(s, "image");
        return o("id", id, "name", S(s, "name"), "comment", S(s, "comment"), "image", image, "thumbnail", image,
                "latitude", D(s, "latitude"), "longitude", D(s, "longitude"), "is_following", follows(me, "s", id),
                "followers_count", followers("s", id).size(), "catches_count", catchesAt(s).size(), "user", user(byId(users, I(s, "user")), me));
    }

    JsonObject fishCatch(JsonObject c, JsonObject me) {
        JsonElement w = c.get("weather");
        return o("id", I(c, "id"), "fish", fish(byId(fish, I(c, "fish")), me), "bait", bait(byId(baits, I(c, "bait"))),
                "user", user(byId(users, I(c, "user")), me), "spots", A(spotsNear(c).stream().map(s -> spot(s, me))),
                "weather", w, "date_caught", date(c.get("date").getAsLong()), "latitude", D(c, "latitude"), "longitude", D(c, "longitude"),
                "length", D(c, "length"), "weight", D(c, "weight"), "rating", I(c, "rating"), "image", S(c, "image"),
                "thumbnail", S(c, "image"), "comment", S(c, "comment"));
    }

    JsonObject place(JsonObject p) {
        return o("id", I(p, "id"), "name", S(p, "name"), "admin_name", S(p, "admin_name"), "country_code", S(p, "country_code"),
                "postal_code", D(p, "postal_code"), "latitude", D(p, "latitude"), "longitude", D(p, "longitude"));
    }

    JsonObject profile(JsonObject u, JsonObject me) {
        List<JsonObject> cs = catchesBy(I(u, "id"));
        cs.sort(Comparator.comparingLong((JsonObject c) -> c.get("date").getAsLong()).reversed());
        Function<String, JsonObject> best = k -> cs.stream().max(Comparator.comparingDouble(c -> D(c, k))).map(c -> fishCatch(c, me)).orElse(new JsonObject());
        return o("user", user(u, me), "records", o("biggest", best.apply("length"), "heaviest", best.apply("weight")),
                "catches", o("catches", A(cs.stream().map(c -> fishCatch(c, me)))), "user_spots_enabled", true);
    }

    // ---- dispatch

    JsonObject call(StubServer.Req r) throws ParseException {
        Integer uid = r.session == null ? null : sessions.get(r.session);
        r.me = uid == null ? null : byId(users, uid);
        if (r.me == null) r.session = null;
        JsonObject res = r.me == null && !PUBLIC.contains(r.name) ? fail("Not authenticated") : route(r, r.me);
        if (res == null) return null;
        if (!res.has("status")) res.addProperty("status", true);
        res.addProperty("tutorial_spots_enabled", !spots.isEmpty());
        res.addProperty("request_email_validate", r.me != null && !B(r.me, "is_email_validated"));
        res.addProperty("request_picture_upload", r.me != null && S(r.me, "profile_picture") == null);
        res.addProperty("Ad", false);
        return res;
    }

    JsonObject route(StubServer.Req r, JsonObject me) throws ParseException {
        int myId = me == null ? 0 : I(me, "id");
        switch (r.name) {
            case "auth": {
                JsonObject u = users.stream().filter(x -> S(x, "email").equalsIgnoreCase(String.valueOf(r.s("email")))).findFirst().orElse(null);
                if (u == null) return field("email", "No account with this email");
                if (!S(u, "password").equals(r.s("password"))) return field("password", "Wrong password");
                return login(r, u);
            }
            case "reg":
            case "register_v2":
                return register(r);
            case "fb_auth":
            case "fb_auth_v3": {
                JsonObject u = users.stream().filter(x -> r.s("access_token") != null && r.s("access_token").equals(S(x, "fb"))).findFirst().orElse(null);
                return u == null ? o("registered", false, "additional_fields_required", true) : login(r, u);
            }
            case "rec_pwd":
                return users.stream().anyMatch(x -> S(x, "email").equalsIgnoreCase(String.valueOf(r.s("email")))) ? o()
                        : field("email", "No account with this email");
            case "token_create": {
                JsonArray t = me.getAsJsonArray("gcm_tokens");
                if (!t.contains(G.toJsonTree(r.s("token")))) t.add(r.s("token"));
                return o();
            }
            case "user_edit": {
                String email = String.valueOf(r.s("email")).trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return field("email", "Enter a valid email");
                if (users.stream().anyMatch(x -> x != me && S(x, "email").equalsIgnoreCase(email))) return field("email", "This email is already registered");
                if (r.s("first_name") == null || r.s("first_name").trim().isEmpty()) return field("first_name", "Enter your name");
                if (!email.equalsIgnoreCase(S(me, "email"))) me.addProperty("is_email_validated", false);
                me.addProperty("email", email);
                me.addProperty("name", r.s("first_name").trim());
                return o("user", user(me, me));
            }
            case "user_edit_pwd":
                if (!S(me, "password").equals(r.s("old_password"))) return field("old_password", "Wrong password");
                if (String.valueOf(r.s("new_password")).length() < 6) return field("new_password", "Use at least 6 characters");
                me.addProperty("password", r.s("new_password"));
                return o("user", user(me, me));
            case "user_push_notifications":
                for (int i = 6; i < PRIVATE.length; i++) if (r.s(PRIVATE[i]) != null) me.addProperty(PRIVATE[i], r.b(PRIVATE[i]));
                return o("user", user(me, me));
            case "set_create_page":
                me.addProperty("create_page", r.b("create_page"));
                return o("create_page", B(me, "create_page"));
            case "user_set_fav_fish":
                if (byId(fish, r.i("fish_id")) == null) return field("fish_id", "Unknown fish");
                me.addProperty("favourite_fish", r.i("fish_id"));
                return o("user", user(me, me));
            case "user_edit_img":
                if (r.b("report")) me.addProperty("reported_picture", true);
                else if (r.b("delete")) { me.add("profile_picture", null); me.add("thumbnail", null); }
                else if (r.files.get("image") != null) { me.addProperty("profile_picture", store(r.files.get("image"))); me.add("thumbnail", me.get("profile_picture")); }
                else return field("image", "Choose a picture");
                return profile(me, me);
            case "email_validate_resend":
                if (!S(me, "email").equalsIgnoreCase(String.valueOf(r.s("email")))) return field("email", "This is not your email");
                me.addProperty("is_email_validated", true);
                return o();
            case "user_profile": {
                JsonObject u = byId(users, r.i("user_id"));
                return u == null ? fail("No such user") : profile(u, me);
            }
            case "user_follow":
            case "user_unfollow":
                if (r.i("user_id") == myId || byId(users, r.i("user_id")) == null) return field("user_id", "You can't follow this user");
                return follow(r, "u", r.i("user_id"));
            case "fish_follow":
            case "fish_unfollow":
                return byId(fish, r.i("fish_id")) == null ? field("fish_id", "Unknown fish") : follow(r, "f", r.i("fish_id"));
            case "spot_follow":
            case "spot_unfollow":
                return byId(spots, r.i("spot_id")) == null ? field("spot_id", "Unknown spot") : follow(r, "s", r.i("spot_id"));
            case "fish_follow_all":
                fish.forEach(f -> follows.add("f:" + myId + ":" + I(f, "id")));
                return o();
            case "get_random_fish":
                return o("fish", fish(fish.get(random.nextInt(fish.size())), me));
            case "fish_list": {
                Map<Integer, Double> allowed = allowedFish(r);
                Stream<JsonObject> l = fish.stream().filter(f -> allowed == null || allowed.containsKey(I(f, "id")))
                        .filter(f -> r.i("favorites") != 1 || follows(me, "f", I(f, "id")));
                List<JsonObject> list = (r.i("sort") == 2 ? l.sorted(Comparator.comparingInt((JsonObject f) -> -followers("f", I(f, "id")).size()))
                        : l.sorted(Comparator.comparing((JsonObject f) -> S(f, "new_name")))).collect(Collectors.toList());
                return page("fish_list", list, r.i("page"), f -> {
                    JsonObject j = fish(f, me);
                    if (allowed != null) j.addProperty("min_length", allowed.get(I(f, "id")));
                    return j;
                });
            }
            case "fish_profile": {
                JsonObject f = byId(fish, r.i("fish_id"));
                if (f == null) return fail("Unknown fish");
                JsonObject info = fish(f, me);
                List<JsonObject> of = catches.stream().filter(c -> I(c, "fish") == I(f, "id")).collect(Collectors.toList());
                info.add("biggest_catch", of.stream().max(Comparator.comparingDouble(c -> D(c, "length"))).map(c -> fishCatch(c, me)).orElse(null));
                info.add("heaviest_catch", of.stream().max(Comparator.comparingDouble(c -> D(c, "weight"))).map(c -> fishCatch(c, me)).orElse(null));
                JsonObject round = currentRound();
                info.add("challenge", round == null || !inPlay(round) ? null : L(round.get("challenges")).stream()
                        .filter(ch -> ints(ch.get("allowable_fish")).contains(I(f, "id"))).findFirst().map(ch -> challenge(ch, round, me, me, true)).orElse(null));
                JsonObject habitat = f.getAsJsonObject("habitat").deepCopy();
                habitat.addProperty("map_image", url(S(habitat, "map_image")));
                return o("fish", info, "habitat", habitat, "bag_limits", f.get("bag_limits"), "is_email_validated", B(me, "is_email_validated"));
            }
            case "fish_leaderboard":
                return ladder(r, me, catches.stream().filter(c -> I(c, "fish") == r.i("fish_id")).collect(Collectors.toList()));
            case "spot_leaderboard": {
                JsonObject s = byId(spots, r.i("spot_id"));
                return s == null ? fail("Unknown spot") : ladder(r, me, catchesAt(s));
            }
            case "fish_spots":
                return page("spots", spots.stream().filter(s -> spotFish(s).contains(r.i("fish_id"))).collect(Collectors.toList()), r.i("page"), s -> spot(s, me));
            case "spot_list": {
                JsonObject here = o("latitude", r.d("latitude"), "longitude", r.d("longitude"));
                return o("spots", A(spots.stream().filter(s -> r.i("favorites") == 1 ? follows(me, "s", I(s, "id")) : km(s, here) <= REGION_KM)
                        .filter(s -> r.i("fish_id") <= 0 || spotFish(s).contains(r.i("fish_id")))
                        .sorted(Comparator.comparingDouble(s -> km(s, here))).map(s -> spot(s, me))), "next_page", -1);
            }
            case "user_spot_list": {
                int uid = r.i("user_id");
                return o("spots", A(spots.stream().filter(s -> (r.b("created") && I(s, "user") == uid) || (r.b("following") && following("s", uid).contains(I(s, "id"))))
                        .filter(s -> r.i("fish_id") <= 0 || spotFish(s).contains(r.i("fish_id"))).map(s -> spot(s, me))), "next_page", -1);
            }
            case "spot_search": {
                String q = String.valueOf(r.s("query")).toLowerCase();
                return o("spots", A(spots.stream().filter(s -> S(s, "name").toLowerCase().contains(q)).map(s -> spot(s, me))),
                        "locations", A(places.stream().filter(p -> matches(p, q)).map(this::place)));
            }
            case "catch_search": {
                String q = String.valueOf(r.s("query")).toLowerCase();
                return o("locations", A(places.stream().filter(p -> matches(p, q)).map(this::place)), "next_page", -1);
            }
            case "spot_create": {
                if (r.s("name") == null || r.s("name").trim().isEmpty()) return field("name", "Enter a name for the spot");
                JsonObject s = o("id", nextId++, "user", myId, "name", r.s("name").trim(), "comment", r.s("comment"), "latitude", r.d("latitude"),
                        "longitude", r.d("longitude"), "image", r.files.containsKey("image") ? store(r.files.get("image")) : null,
                        "fish", A(Arrays.stream(String.valueOf(r.s("fish_ids")).split(",")).filter(x -> x.matches("\\d+")).map(x -> G.toJsonTree(Integer.parseInt(x)))));
                spots.add(s);
                return o("spot", spot(s, me));
            }
            case "spot_edit":
            case "spot_edit_img":
            case "spot_delete":
            case "spot_fish_delete": {
                JsonObject s = byId(spots, r.i("spot_id"));
                if (s == null) return field("spot_id", "Unknown spot");
                if (I(s, "user") != myId) return field("spot_id", "Only the spot's creator can change it");
                if (r.name.equals("spot_delete")) {
                    spots.remove(s);
                    follows.removeIf(f -> f.startsWith("s:") && f.endsWith(":" + I(s, "id")));
                    wlocs.removeIf(w -> I(w, "spot") == I(s, "id"));
                    return o();
                }
                if (r.name.equals("spot_fish_delete")) {
                    s.getAsJsonArray("fish").remove(G.toJsonTree(r.i("fish_id")));
                    return o();
                }
                if (r.name.equals("spot_edit")) {
                    if (r.s("name") == null || r.s("name").trim().isEmpty()) return field("name", "Enter a name for the spot");
                    s.addProperty("name", r.s("name").trim());
                    s.addProperty("comment", r.s("comment"));
                } else if (r.b("delete")) s.add("image", null);
                else if (r.files.containsKey("image")) s.addProperty("image", store(r.files.get("image")));
                return o("spot", spot(s, me));
            }
            case "spot_fish": {
                JsonObject s = byId(spots, r.i("spot_id"));
                if (s == null) return fail("Unknown spot");
                List<JsonObject> at = catchesAt(s);
                return page("fish_list", spotFish(s).stream().map(id -> byId(fish, id)).collect(Collectors.toList()), r.i("page"), f -> {
                    JsonObject j = fish(f, me);
                    j.addProperty("spot_catches_count", at.stream().filter(c -> I(c, "fish") == I(f, "id")).count());
                    return j;
                });
            }
            case "bait_list":
                return o("bait_list", A(baits.stream().map(this::bait)), "next_page", -1);
            case "catch_list": {
                JsonObject here = o("latitude", r.d("latitude"), "longitude", r.d("longitude"));
                return catchPage(r, me, c -> km(c, here) <= REGION_KM);
            }
            case "user_catches":
                return catchPage(r, me, c -> I(c, "user") == r.i("user_id"));
            case "fish_catches":
                return catchPage(r, me, c -> I(c, "fish") == r.i("fish_id"));
            case "spot_catches": {
                JsonObject s = byId(spots, r.i("spot_id"));
                return s == null ? fail("Unknown spot") : catchPage(r, me, c -> km(s, c) <= SPOT_KM);
            }
            case "catch_create":
                return catchCreate(r, me);
            case "catch_edit":
            case "catch_edit_img":
            case "catch_delete": {
                JsonObject c = byId(catches, r.i("catch_id"));
                if (c == null) return field("catch_id", "Unknown catch");
                if (I(c, "user") != myId) return field("catch_id", "Only the angler can change this catch");
                if (r.name.equals("catch_delete")) {
                    catches.remove(c);
                    comments.removeIf(x -> I(x, "catch") == I(c, "id"));
                    return o();
                }
                if (r.name.equals("catch_edit_img")) {
                    if (!r.files.containsKey("image")) return field("image", "Add a photo");
                    c.addProperty("image", store(r.files.get("image")));
                } else {
                    if (byId(fish, r.i("fish_id")) == null) return field("fish_id", "Choose a fish");
                    c.addProperty("fish", r.i("fish_id"));
                    c.addProperty("bait", r.i("bait_id"));
                    c.addProperty("date", new SimpleDateFormat(DATE).parse(r.s("date_caught")).getTime());
                    for (String k : new String[]{"latitude", "longitude", "length", "weight"}) c.addProperty(k, r.d(k));
                    c.add("weather", weather(r.s("weather")));
                }
                return fishCatch(c, me);
            }
            case "catch_comments": {
                List<JsonObject> l = comments.stream().filter(x -> I(x, "catch") == r.i("catch_id")).collect(Collectors.toList());
                return page("comments", l, r.i("page"), x -> comment(x, me));
            }
            case "comment_create": {
                if (byId(catches, r.i("catch_id")) == null) return field("catch_id", "Unknown catch");
                if (r.s("text") == null || r.s("text").trim().isEmpty()) return field("text", "Write a comment");
                JsonObject x = o("id", nextId++, "catch", r.i("catch_id"), "user", myId, "text", r.s("text").trim(), "date", System.currentTimeMillis());
                comments.add(x);
                return o("comment", comment(x, me));
            }
            case "user_list": {
                int uid = r.i("user_id");
                List<Integer> fol = following("u", uid);
                Stream<JsonObject> l = users.stream().filter(u -> "following".equals(r.s("type")) ? fol.contains(I(u, "id"))
                        : "followers".equals(r.s("type")) ? followers("u", uid).contains(I(u, "id")) : I(u, "id") != uid && !fol.contains(I(u, "id")));
                return page("users", people(l, "popular".equals(r.s("sort")) ? 2 : 1), r.i("page"), u -> user(u, me));
            }
            case "user_search": {
                String q = String.valueOf(r.s("query")).toLowerCase();
                return page("users", people(users.stream().filter(u -> S(u, "name").toLowerCase().contains(q)), 1), r.i("page"), u -> user(u, me));
            }
            case "followers":
            case "followers_search": {
                String kind = new String[]{"", "f", "u", "s"}[Math.max(0, Math.min(3, r.i("type")))];
                List<Integer> ids = kind.equals("u") && !r.b("followers") ? following("u", r.i("id")) : followers(kind, r.i("id"));
                String q = r.s("query") == null ? "" : r.s("query").toLowerCase();
                return o("users", A(people(users.stream().filter(u -> ids.contains(I(u, "id")) && S(u, "name").toLowerCase().contains(q)), r.i("sort"))
                        .stream().map(u -> user(u, me))), "next_page", -1);
            }
            case "contact_friends":
                return friends(r.s("emails"), "email", me);
            case "facebook_friends":
                return friends(r.s("fb_friends"), "fb", me);
            case "twitter_friends":
                return friends(r.s("tw_friends"), "tw", me);
            case "notification_feed_v2":
                return notifications(r, me);
            case "weather_location_list":
                return o("weather_location_list", A(wlocs.stream().filter(w -> I(w, "user") == r.i("user_id")).map(w -> wloc(w, me))), "next_page", -1);
            case "weather_location_add": {
                JsonObject s = byId(spots, r.i("spot_id")), p = byId(places, r.i("location_id"));
                if (s == null && p == null) return field(r.s("spot_id") != null ? "spot_id" : "location_id", "Unknown place");
                JsonObject w = o("id", nextId++, "user", myId, "number", wlocs.stream().filter(x -> I(x, "user") == myId).mapToInt(x -> I(x, "number")).max().orElse(0) + 1,
                        "spot", s == null ? 0 : I(s, "id"), "location", p == null ? 0 : I(p, "id"));
                wlocs.add(w);
                return o("weather_location", wloc(w, me));
            }
            case "weather_location_remove":
                return wlocs.removeIf(w -> I(w, "id") == r.i("weather_location_id") && I(w, "user") == myId) ? o()
                        : field("weather_location_id", "Unknown weather location");
            case "weather_location_details": {
                double lat = r.d("latitude"), lon = r.d("longitude");
                JsonObject w = wlocs.stream().filter(x -> I(x, "user") == myId && I(x, "number") == r.i("weather_location_id")).findFirst().orElse(null);
                if (r.i("weather_location_id") > 0) {
                    if (w == null) return field("weather_location_id", "Unknown weather location");
                    JsonObject at = I(w, "spot") > 0 ? byId(spots, I(w, "spot")) : byId(places, I(w, "location"));
                    lat = D(at, "latitude");
                    lon = D(at, "longitude");
                }
                return sky(lat, lon).details(System.currentTimeMillis());
            }
            case "weather_past": {
                String[] q = String.valueOf(r.s("q")).split(",");
                return sky(Double.parseDouble(q[0]), Double.parseDouble(q[1])).past(new SimpleDateFormat("yyyy-MM-dd").parse(r.s("date")).getTime());
            }
            case "tournaments":
                return o("tournaments", A(tournaments.stream().map(this::tournament)));
            case "tournament_leaderboard": {
                JsonObject t = byId(tournaments, r.i("tournament_id"));
                if (t == null) return fail("Unknown tournament");
                List<JsonObject> rows = standings(t, me);
                JsonObject res = page("users", rows, r.i("page"), x -> x);
                res.add("active_user", rows.stream().filter(x -> I(x, "id") == myId).findFirst().orElse(standing(t, me, me, 0)));
                return res;
            }
            case "tournament_entry_details":
                return o("entries", A(catches.stream().filter(c -> I(c, "tournament_id") == r.i("tournament_id") && I(c, "user") == r.i("user_id")).map(c -> fishCatch(c, me))));
            case "shimano_challenge_round": {
                JsonObject round = r.i("round_id") > 0 ? byId(rounds, r.i("round_id")) : currentRound();
                if (round == null) return fail("Unknown round");
                return o("round", round(round, me, me), "rounds", A(rounds.stream().map(x -> round(x, me, me))));
            }
            case "shimano_challenge_summary": {
                List<String> prizes = rounds.stream().flatMap(x -> L(x.get("challenges")).stream()).map(ch -> prize(ch, myId)).collect(Collectors.toList());
                return o("rounds", A(rounds.stream().map(x -> round(x, me, me))), "achievements_count", prizes.stream().filter(p -> !p.isEmpty()).count(),
                        "gold_count", prizes.stream().filter("gold"::equals).count(), "silver_count", prizes.stream().filter("silver"::equals).count(),
                        "bronze_count", prizes.stream().filter("bronze"::equals).count());
            }
            case "shimano_round_leaderboard": {
                JsonObject round = byId(rounds, r.i("round_id"));
                if (round == null) return fail("Unknown round");
                List<JsonObject> ranked = users.stream().filter(u -> roundEntries(round, I(u, "id")) > 0)
                        .sorted(Comparator.comparingInt((JsonObject u) -> -points(round, I(u, "id")))).collect(Collectors.toList());
                Function<JsonObject, JsonElement> row = u -> {
                    JsonObject j = user(u, me);
                    j.addProperty("leaderboard_position", ranked.indexOf(u) + 1);
                    j.addProperty("points_total", points(round, I(u, "id")));
                    j.add("challenges", A(L(round.get("challenges")).stream().map(ch -> challenge(ch, round, u, me, false))));
                    return j;
                };
                JsonObject res = page("users", ranked, r.i("page"), row);
                res.add("active_user", row.apply(me));
                return res;
            }
            case "shimano_round_leaderboard_entry": {
                JsonObject round = byId(rounds, r.i("round_id")), u = byId(users, r.i("user_id"));
                if (round == null || u == null) return fail("Unknown round or user");
                return o("challenges", A(L(round.get("challenges")).stream().map(ch -> challenge(ch, round, u, me, false))));
            }
            case "shamano_challenge_entries":
                return o("catches", A(catches.stream().filter(c -> I(c, "challenge_id") == r.i("challenge_id") && I(c, "user") == myId).map(c -> fishCatch(c, me))));
            default:
                return null;
        }
    }

    // ---- accounts

    JsonObject login(StubServer.Req r, JsonObject u) {
        r.session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(r.session, I(u, "id"));
        r.me = u;
        return o("registered", true, "additional_fields_required", false, "user", user(u, u));
    }

    JsonObject register(StubServer.Req r) {
        String email = String.valueOf(r.s("email")).trim(), token = r.s("access_token");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return field("email", "Enter a valid email");
        if (users.stream().anyMatch(x -> S(x, "email").equalsIgnoreCase(email))) return field("email", "This email is already registered");
        if (r.s("name") == null || r.s("name").trim().isEmpty()) return field("name", "Enter your name");
        if (token == null && String.valueOf(r.s("password")).length() < 6) return field("password", "Use at least 6 characters");
        if (token != null && users.stream().anyMatch(x -> token.equals(S(x, "fb")))) return field("access_token", "This Facebook account is already registered");
        JsonObject u = o("id", nextId++, "name", r.s("name").trim(), "email", email, "password", r.s("password") == null ? "" : r.s("password"),
                "postcode", r.s("postcode"), "date_of_birth", r.s("date_of_birth"), "fishing_experience", r.s("fishing_experience"),
                "favourite_fish", r.i("favourite_fish_id"), "fb", token, "create_page", false, "is_email_validated", false, "gcm_tokens", new JsonArray());
        for (int i = 6; i < PRIVATE.length; i++) u.addProperty(PRIVATE[i], true);
        users.add(u);
        JsonObject res = login(r, u);
        res.remove("registered");
        res.remove("additional_fields_required");
        return res;
    }

    JsonObject follow(StubServer.Req r, String kind, int id) {
        String key = kind + ":" + I(r.me, "id") + ":" + id;
        if (r.name.contains("unfollow")) follows.remove(key);
        else follows.add(key);
        return o();
    }

    JsonObject friends(String list, String key, JsonObject me) {
        Set<String> ids = Arrays.stream(String.valueOf(list).split(",")).map(String::trim).filter(x -> !x.isEmpty()).map(String::toLowerCase).collect(Collectors.toSet());
        return o("users", A(users.stream().filter(u -> u != me && S(u, key) != null && ids.contains(S(u, key).toLowerCase())).map(u -> user(u, me))), "next_page", -1);
    }

    /** sort: 1 alphabetical, 2 followers, 3 catches, 4 total weight. */
    List<JsonObject> people(Stream<JsonObject> l, int sort) {
        Function<JsonObject, Double> key = u -> sort == 2 ? -followers("u", I(u, "id")).size() : sort == 3 ? -catchesBy(I(u, "id")).size()
                : sort == 4 ? -catchesBy(I(u, "id")).stream().mapToDouble(c -> D(c, "weight")).sum() : 0.0;
        return l.sorted(Comparator.comparing(key).thenComparing(u -> S(u, "name").toLowerCase())).collect(Collectors.toList());
    }

    static boolean matches(JsonObject p, String q) {
        return !q.isEmpty() && (S(p, "name").toLowerCase().contains(q) || String.valueOf(S(p, "admin_name")).toLowerCase().contains(q));
    }

    // ---- catches

    /** sort: 1 latest, 2 heaviest, 3 longest; sort_fish_id narrows to one fish. */
    JsonObject catchPage(StubServer.Req r, JsonObject me, Predicate<JsonObject> filter) {
        String key = r.i("sort") == 2 ? "weight" : r.i("sort") == 3 ? "length" : "date";
        int fishId = r.i("sort_fish_id");
        List<JsonObject> l = catches.stream().filter(filter).filter(c -> fishId <= 0 || I(c, "fish") == fishId)
                .sorted(Comparator.comparingDouble((JsonObject c) -> -D(c, key)).thenComparingInt(c -> -I(c, "id"))).collect(Collectors.toList());
        return page("catch_list", l, r.i("page"), c -> fishCatch(c, me));
    }

    JsonElement weather(String json) {
        try {
            return json == null || json.isEmpty() ? null : JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    JsonObject catchCreate(StubServer.Req r, JsonObject me) throws ParseException {
        int myId = I(me, "id"), tid = r.i("tournament_id"), chid = r.i("challenge_id");
        JsonObject t = byId(tournaments, tid);
        if (byId(fish, r.i("fish")) == null) return field("fish", "Choose a fish");
        if (!r.files.containsKey("image")) return field("image", "Add a photo");
        JsonObject c = o("id", nextId++, "user", myId, "fish", r.i("fish"), "bait", r.i("bait"), "date", new SimpleDateFormat(DATE).parse(r.s("date_caught")).getTime(),
                "created", System.currentTimeMillis(), "latitude", r.d("latitude"), "longitude", r.d("longitude"), "length", r.d("length"),
                "weight", r.d("weight"), "rating", r.i("rating"), "comment", r.s("comment"), "weather", weather(r.s("weather")),
                "tournament_id", Math.max(tid, 0), "challenge_id", Math.max(chid, 0));
        if (tid > 0) {
            if (t == null || !inPlay(t)) return field("tournament_id", "This tournament is not running");
            Double min = allowed(t).get(r.i("fish"));
            if (min == null) return field("fish", "This fish does not count in the tournament");
            if (r.d("length") < min) return field("length", "The fish must be at least " + min + " cm long");
            if (D(t, "km_radius") > 0 && km(D(t, "lat"), D(t, "lon"), r.d("latitude"), r.d("longitude")) > D(t, "km_radius"))
                return field("latitude", "The catch is outside the tournament area");
            if (I(t, "max_entries_count") > 0 && catches.stream().filter(x -> I(x, "tournament_id") == tid && I(x, "user") == myId).count() >= I(t, "max_entries_count"))
                return field("tournament_id", "You have used all your entries");
        }
        JsonObject ch = null, round = null;
        for (JsonObject x : rounds) for (JsonObject y : L(x.get("challenges"))) if (I(y, "id") == chid) { ch = y; round = x; }
        if (chid > 0) {
            if (ch == null || !inPlay(round)) return field("challenge_id", "This challenge is not running");
            if (!ints(ch.get("allowable_fish")).contains(r.i("fish"))) return field("fish", "This fish does not count in the challenge");
        }
        c.addProperty("image", store(r.files.get("image")));
        catches.add(c);
        if (t != null) {
            List<JsonObject> rows = standings(t, me);
            return o("catch", fishCatch(c, me), "tournament_rank", rows.stream().filter(x -> I(x, "id") == myId).mapToInt(x -> I(x, "leaderboard_position")).findFirst().orElse(0));
        }
        if (ch != null) return o("catch", fishCatch(c, me), "challenge_achievements", o("score", (int) Math.round(score(ch, myId)), "prize", prize(ch, myId)));
        return fishCatch(c, me);
    }

    JsonObject comment(JsonObject x, JsonObject me) {
        return o("user", user(byId(users, I(x, "user")), me), "text", S(x, "text"), "date_created", date(x.get("date").getAsLong()));
    }

    /** LadderPage: each angler's best catch (sort 1 length, 2 weight, 3 most catches). */
    JsonObject ladder(StubServer.Req r, JsonObject me, List<JsonObject> pool) {
        String key = r.i("sort") == 2 ? "weight" : "length";
        Map<Integer, List<JsonObject>> by = pool.stream().collect(Collectors.groupingBy(c -> I(c, "user")));
        Comparator<List<JsonObject>> order = Comparator.comparingDouble(l -> -l.stream().mapToDouble(c -> D(c, key)).max().orElse(0));
        List<List<JsonObject>> rows = by.values().stream().sorted(r.i("sort") == 3 ? Comparator.<List<JsonObject>>comparingInt(l -> -l.size()).thenComparing(order) : order)
                .collect(Collectors.toList());
        Function<List<JsonObject>, JsonObject> row = l -> {
            JsonObject u = user(byId(users, I(l.get(0), "user")), me);
            u.addProperty("leaderboard_position", rows.indexOf(l) + 1);
            u.addProperty("leaderboard_catches_count", l.size());
            return o("user", u, "catch", fishCatch(l.stream().max(Comparator.comparingDouble(c -> D(c, key))).get(), me));
        };
        int p = Math.max(r.i("page"), 1);
        JsonObject res = page("user_list", rows.stream().map(row).collect(Collectors.toList()), p, x -> x);
        List<JsonObject> mine = by.get(I(me, "id"));
        int pos = rows.indexOf(mine);
        if (mine != null && (pos < (p - 1) * SIZE || pos >= p * SIZE)) res.add("active_user", row.apply(mine));
        return res;
    }

    // ---- notifications: catches by followed anglers, of followed fish, at followed spots

    JsonObject notifications(StubServer.Req r, JsonObject me) {
        int myId = I(me, "id"), since = r.i("notification_id");
        List<JsonObject> l = new ArrayList<>();
        for (int i = catches.size() - 1; i >= 0; i--) {
            JsonObject c = catches.get(i);
            int id = I(c, "id");
            if (I(c, "user") == myId || (r.b("do_update") ? id <= since : since > 0 && id > since)) continue;
            List<JsonObject> at = spotsNear(c);
            String type = follows(me, "u", I(c, "user")) ? "catch_user" : follows(me, "f", I(c, "fish")) ? "catch_fish"
                    : at.stream().anyMatch(s -> follows(me, "s", I(s, "id"))) ? "catch_spot" : null;
            if (type == null) continue;
            List<JsonObject> before = catches.subList(0, i), sameFish = before.stream().filter(x -> I(x, "fish") == I(c, "fish")).collect(Collectors.toList()),
                    mine = before.stream().filter(x -> I(x, "user") == I(c, "user")).collect(Collectors.toList()),
                    spot = at.isEmpty() ? new ArrayList<>() : before.stream().filter(x -> km(at.get(0), x) <= SPOT_KM).collect(Collectors.toList());
            l.add(o("id", id, "catch", fishCatch(c, me), "date_created", date(c.get("created").getAsLong()), "type", type,
                    "is_new_record_weight", !mine.isEmpty() && record(mine, c, "weight"), "is_new_record_length", !mine.isEmpty() && record(mine, c, "length"),
                    "is_new_record_catches_count", false, "record_fish_weight", record(sameFish, c, "weight"), "record_fish_length", record(sameFish, c, "length"),
                    "record_fish_catches_count", mostCatches(sameFish, c), "record_spot_weight", !at.isEmpty() && record(spot, c, "weight"),
                    "record_spot_length", !at.isEmpty() && record(spot, c, "length"), "record_spot_catches_count", !at.isEmpty() && mostCatches(spot, c)));
        }
        JsonObject res = page("notifications", l, r.i("page"), x -> x);
        JsonObject round = currentRound();
        if (round != null && inPlay(round) && !L(round.get("challenges")).isEmpty()) res.add("challenge", challenge(L(round.get("challenges")).get(0), round, me, me, true));
        return res;
    }

    static boolean record(List<JsonObject> before, JsonObject c, String key) { return before.stream().allMatch(x -> D(x, key) < D(c, key)); }

    static boolean mostCatches(List<JsonObject> before, JsonObject c) {
        Map<Integer, Long> n = before.stream().collect(Collectors.groupingBy(x -> I(x, "user"), Collectors.counting()));
        long mine = n.getOrDefault(I(c, "user"), 0L) + 1;
        return n.values().stream().allMatch(v -> v < mine);
    }

    // ---- weather

    Sky sky(double lat, double lon) {
        JsonObject here = o("latitude", lat, "longitude", lon);
        JsonObject p = places.stream().min(Comparator.comparingDouble(x -> km(x, here))).get();
        return new Sky(p.getAsJsonObject("climate"), lat, lon, base);
    }

    JsonObject wloc(JsonObject w, JsonObject me) {
        JsonObject j = o("id", I(w, "id"), "number", I(w, "number"));
        if (I(w, "spot") > 0) j.add("spot", spot(byId(spots, I(w, "spot")), me));
        else j.add("location", place(byId(places, I(w, "location"))));
        return j;
    }

    // ---- tournaments

    long when(JsonObject x, String days) { return started + (long) (D(x, days) * Sky.DAY); }

    boolean inPlay(JsonObject x) { long now = System.currentTimeMillis(); return when(x, "start_days") <= now && now < when(x, "end_days"); }

    Map<Integer, Double> allowed(JsonObject t) {
        Map<Integer, Double> m = new HashMap<>();
        L(t.get("allowed_fish")).forEach(a -> m.put(I(a, "id"), D(a, "min_length")));
        return m;
    }

    Map<Integer, Double> allowedFish(StubServer.Req r) {
        JsonObject t = byId(tournaments, r.i("tournament_id"));
        if (t != null) return allowed(t);
        for (JsonObject x : rounds) for (JsonObject ch : L(x.get("challenges")))
            if (I(ch, "id") == r.i("challenge_id")) return ints(ch.get("allowable_fish")).stream().collect(Collectors.toMap(i -> i, i -> 0.0));
        return null;
    }

    static List<Integer> ints(JsonElement a) {
        List<Integer> l = new ArrayList<>();
        a.getAsJsonArray().forEach(e -> l.add(e.getAsInt()));
        return l;
    }

    JsonObject tournament(JsonObject t) {
        JsonObject j = t.deepCopy();
        j.remove("start_days");
        j.remove("end_days");
        j.addProperty("start_date", date(when(t, "start_days")));
        j.addProperty("end_date", date(when(t, "end_days")));
        j.addProperty("image_url", url(S(t, "image_url")));
        j.add("allowed_fish", A(L(t.get("allowed_fish")).stream().map(a -> {
            JsonObject f = fish(byId(fish, I(a, "id")), null);
            f.addProperty("min_length", D(a, "min_length"));
            return f;
        })));
        return j;
    }

    /** Rows ranked by type: longest_catch the longest entry, biggest_bag the summed length, game_fish the entry count. */
    List<JsonObject> standings(JsonObject t, JsonObject me) {
        List<JsonObject> rows = users.stream().map(u -> standing(t, u, me, 0)).filter(x -> I(x, "leaderboard_catches_count") > 0)
                .sorted(Comparator.comparingDouble((JsonObject x) -> "game_fish".equals(S(t, "type")) ? -I(x, "leaderboard_catches_count") : 0)
                        .thenComparingDouble(x -> -D(x, "leaderboard_length_caught"))).collect(Collectors.toList());
        for (int i = 0; i < rows.size(); i++) rows.get(i).addProperty("leaderboard_position", i + 1);
        return rows;
    }

    JsonObject standing(JsonObject t, JsonObject u, JsonObject me, int pos) {
        List<JsonObject> e = catches.stream().filter(c -> I(c, "tournament_id") == I(t, "id") && I(c, "user") == I(u, "id")).collect(Collectors.toList());
        double len = "longest_catch".equals(S(t, "type")) ? e.stream().mapToDouble(c -> D(c, "length")).max().orElse(0) : e.stream().mapToDouble(c -> D(c, "length")).sum();
        long last = e.stream().mapToLong(c -> c.get("date").getAsLong()).max().orElse(System.currentTimeMillis());
        return o("id", I(u, "id"), "name", S(u, "name"), "profile_picture", S(u, "profile_picture") == null ? "" : S(u, "profile_picture"),
                "is_following", follows(me, "u", I(u, "id")), "leaderboard_position", pos, "leaderboard_catch_date", date(last),
                "leaderboard_length_caught", len, "leaderboard_catches_count", e.size());
    }

    // ---- challenges: rounds of four challenges, medals from each angler's entries

    JsonObject currentRound() {
        long now = System.currentTimeMillis();
        return rounds.stream().filter(this::inPlay).findFirst()
                .orElse(rounds.stream().filter(x -> when(x, "start_days") <= now).reduce((a, b) -> b).orElse(rounds.isEmpty() ? null : rounds.get(0)));
    }

    List<JsonObject> entries(JsonObject ch, int uid) {
        return catches.stream().filter(c -> I(c, "challenge_id") == I(ch, "id") && I(c, "user") == uid).collect(Collectors.toList());
    }

    double score(JsonObject ch, int uid) {
        List<JsonObject> e = entries(ch, uid);
        switch (S(ch, "type")) {
            case "multi_species_test":
                return e.stream().map(c -> I(c, "fish")).distinct().count();
            case "longest_aggregate_species_length":
                return e.stream().collect(Collectors.groupingBy(c -> I(c, "fish"), Collectors.summarizingDouble(c -> D(c, "length")))).values().stream()
                        .mapToDouble(s -> s.getMax()).sum();
            case "early_bird":
                e.removeIf(c -> { java.util.Calendar k = java.util.Calendar.getInstance(); k.setTimeInMillis(c.get("date").getAsLong()); return k.get(java.util.Calendar.HOUR_OF_DAY) >= 8; });
            default:
                return e.stream().mapToDouble(c -> D(c, "length")).max().orElse(0);
        }
    }

    String prize(JsonObject ch, int uid) {
        if (entries(ch, uid).isEmpty()) return "";
        double s = score(ch, uid);
        return s >= D(ch, "gold") ? "gold" : s >= D(ch, "silver") ? "silver" : s >= D(ch, "bronze") ? "bronze" : "";
    }

    int points(JsonObject round, int uid) {
        return L(round.get("challenges")).stream().mapToInt(ch -> Arrays.asList("", "bronze", "silver", "gold").indexOf(prize(ch, uid))).sum();
    }

    long roundEntries(JsonObject round, int uid) { return L(round.get("challenges")).stream().mapToLong(ch -> entries(ch, uid).size()).sum(); }

    JsonObject round(JsonObject x, JsonObject u, JsonObject me) {
        int uid = I(u, "id"), pts = points(x, uid);
        long ahead = users.stream().filter(v -> roundEntries(x, I(v, "id")) > 0 && points(x, I(v, "id")) > pts).count();
        return o("id", I(x, "id"), "number", I(x, "number"), "prize_img_url", url(S(x, "prize_img_url")), "prize_description", S(x, "prize_description"),
                "how_it_works", x.get("how_it_works"), "points_total", pts, "rank", roundEntries(x, uid) > 0 ? String.valueOf(ahead + 1) : "-",
                "challenges", A(L(x.get("challenges")).stream().map(ch -> challenge(ch, x, u, me, false))));
    }

    /** A challenge as seen by angler u: their medal and entries; withRound adds the round (whose challenges carry none). */
    JsonObject challenge(JsonObject ch, JsonObject round, JsonObject u, JsonObject me, boolean withRound) {
        long now = System.currentTimeMillis();
        JsonObject j = ch.deepCopy();
        j.addProperty("start_date", date(when(round, "start_days")));
        j.addProperty("end_date", date(when(round, "end_days")));
        j.addProperty("is_in_play", inPlay(round));
        j.addProperty("is_future", when(round, "start_days") > now);
        j.add("allowable_fish", A(ints(ch.get("allowable_fish")).stream().map(id -> fish(byId(fish, id), me))));
        j.add("recommended_gear", A(ints(ch.get("recommended_gear")).stream().map(id -> {
            JsonObject g = byId(gear, id);
            return o("name", S(g, "name"), "image_url", url(S(g, "image_url")), "web_link", url(S(g, "web_link")));
        })));
        j.addProperty("user_prize", prize(ch, I(u, "id")));
        j.add("catches", A(entries(ch, I(u, "id")).stream().map(c -> fishCatch(c, me))));
        if (withRound) j.add("round", round(round, u, me));
        return j;
    }
}
