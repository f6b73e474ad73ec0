/*
 * Serves the app's requests from memory. The constructor loads read-only catalogues (fish, baits,
 * gear, challenge rounds, tournaments, places) from seed JSON, while users, catches, spots,
 * comments, weather locations and follow edges live in collections that handlers grow and change.
 * call() maps the session token to the caller, kept in me and my for the rest of the call, rejects
 * non-public names when nobody is signed in, hands the request to route() and stamps shared flags
 * on the result. route() dispatches on the request name to handlers that check input, change the
 * stores and render entities through user(), fish(), spot() and fishCatch(), which recount every
 * total and follow flag on each render. Tournament and round times are offsets from the server's
 * start.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import stubserver.StubServer.Req;

import static java.util.Comparator.*;
import static java.util.stream.Collectors.*;

/** The endpoints: in-memory state, the rules applied to it and the JSON the app reads. Calls are serialized by the caller. */
final class Api {
	/**
	 * Turns plain Java values into JSON trees inside o().
	 */
	static final Gson G = new Gson();
	/**
	 * Page length used by page(); ladder() relies on the same value to tell whether the caller's
	 * row is on the requested page.
	 */
	static final int SIZE = 20;
	/**
	 * REGION_KM bounds lists around a given point; SPOT_KM decides which catches belong to a spot
	 * and which spots a catch is shown at.
	 */
	static final double REGION_KM = 100, SPOT_KM = 1;
	/**
	 * DATE both formats outgoing dates and parses date_caught, using the JVM's default time zone.
	 */
	static final String DATE = "dd-MM-yyyy'T'HH:mm:ss", EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
	/**
	 * Only these request names are answered without a valid session; call() gives every other name
	 * "Not authenticated".
	 */
	static final List<String> PUBLIC = Arrays.asList("auth", "reg", "register_v2", "fb_auth", "fb_auth_v3", "rec_pwd", "get_random_fish", "fish_list");
	/**
	 * Copied only into the caller's own user JSON. The order matters: from index 6 on, the entries
	 * are notification switches, and both register() and user_push_notifications loop from 6 to
	 * reach just those.
	 */
	static final String[] PRIVATE = {"email", "postcode", "date_of_birth", "fishing_experience", "create_page", "is_email_validated",
			"fish_catch_notifications", "spots_catch_notifications", "people_catch_notifications", "spots_follow_notifications",
			"me_follow_notifications", "my_catches_notifications", "my_commented_catches_notifications", "zalvitro_notifications"};

	/**
	 * Prefix that url() puts before "media/"; the constructor leaves it null, so it must be set
	 * before any relative media path is turned into a URL.
	 */
	String base;
	/**
	 * Seed catalogues, filled once by the constructor; rounds carry their challenges in a nested
	 * "challenges" array.
	 */
	final List<JsonObject> fish, baits, gear, rounds, tournaments, places;
	/**
	 * Mutable stores; list order is creation order, which notifications() and catch_comments
	 * depend on.
	 */
	final List<JsonObject> users = new ArrayList<>(), catches = new ArrayList<>(), spots = new ArrayList<>(), comments = new ArrayList<>(), wlocs = new ArrayList<>();
	/**
	 * Edges as "kind:follower:target" strings; the set drops duplicate follows, and removing one
	 * that isn't there does nothing.
	 */
	final Set<String> follows = new LinkedHashSet<>();
	/**
	 * Session token to user id; login() adds entries and nothing here removes them, so each
	 * earlier token stays valid.
	 */
	final Map<String, Integer> sessions = new HashMap<>();
	/**
	 * Uploaded images keyed by their "up/…jpg" path, as made by store().
	 */
	final Map<String, byte[]> media = new ConcurrentHashMap<>();
	/**
	 * Zero point for every start_days and end_days offset, so tournaments and rounds start and end
	 * relative to this server's launch.
	 */
	final long started = System.currentTimeMillis();
	final Random random = new Random();
	/**
	 * One counter numbers users, spots, catches, comments and weather locations, so ids are unique
	 * across kinds and grow with creation time; my is the caller's id, 0 when nobody is signed in.
	 */
	int nextId = 1, my;
	/**
	 * The caller's own user object for the current call, or null; handlers change it in place to
	 * edit the account.
	 */
	JsonObject me;

	Api(String seedJson) {
		// A seed key that is absent gives an empty list through L(null).
		JsonObject seed = JsonParser.parseString(seedJson).getAsJsonObject();
		fish = L(seed.get("fish"));
		baits = L(seed.get("baits"));
		gear = L(seed.get("gear"));
		rounds = L(seed.get("rounds"));
		tournaments = L(seed.get("tournaments"));
		places = L(seed.get("places"));
	}

	// ---- JSON and list helpers

	static JsonObject o(Object... kv) {
		// Pairs are key, value: JsonElements go in as they are, other values (including null,
		// which becomes JSON null) through Gson. Example: o("a", 1, "b", "x") gives
		// {"a":1,"b":"x"}; an odd argument count throws.
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
		return j;
	}

	static int id(JsonObject j) { return I(j, "id"); }

	/**
	 * A missing key or JSON null reads as 0 here and in D(), and as null in S(), which is why
	 * absent ids match nothing in byId().
	 */
	static int I(JsonObject j, String k) { JsonElement e = j.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsInt(); }

	static double D(JsonObject j, String k) { JsonElement e = j.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsDouble(); }

	static String S(JsonObject j, String k) { JsonElement e = j.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }

	/**
	 * Unlike the readers above, the key must be present; stored catches and comments always get a
	 * "date" (and catches a "created") when made.
	 */
	static long T(JsonObject j, String k) { return j.get(k).getAsLong(); }

	static List<JsonObject> L(JsonElement a) {
		List<JsonObject> l = new ArrayList<>();
		// Null gives an empty list; every element must be an object.
		if (a != null) a.getAsJsonArray().forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	static List<Integer> ints(JsonElement a) {
		List<Integer> l = new ArrayList<>();
		// Unlike L(), the array must be present.
		a.getAsJsonArray().forEach(e -> l.add(e.getAsInt()));
		return l;
	}

	static JsonArray A(Stream<? extends JsonElement> s) {
		JsonArray a = new JsonArray();
		s.forEach(a::add);
		return a;
	}

	static JsonArray map(List<JsonObject> l, Function<JsonObject, JsonElement> f) { return A(l.stream().map(f)); }

	static List<JsonObject> where(List<JsonObject> l, Predicate<JsonObject> p) { return l.stream().filter(p).collect(toList()); }

	static JsonObject one(List<JsonObject> l, Predicate<JsonObject> p) { return l.stream().filter(p).findFirst().orElse(null); }

	static JsonObject byId(List<JsonObject> l, int id) { return one(l, x -> id(x) == id); }

	/**
	 * message may be a string or an object; field() nests {name: text} so the error is tied to the
	 * named input.
	 */
	static JsonObject fail(Object message) { return o("status", false, "message", message); }

	static JsonObject field(String name, String text) { return fail(o(name, text)); }

	static String date(long t) { return new SimpleDateFormat(DATE).format(t); }

	static long parse(String s, String pattern) throws ParseException { return new SimpleDateFormat(pattern).parse(s).getTime(); }

	static double km(double la1, double lo1, double la2, double lo2) {
		// Haversine: a is the squared half-chord between the points. Example: 1° of latitude apart
		// on one meridian gives a ≈ 7.6e-5, sqrt ≈ 0.00873, so about 111 km.
		double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
				+ Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
		// 12742 km is twice the Earth's mean radius; min(1, a) keeps rounding above 1 from turning
		// asin into NaN.
		return 12742 * Math.asin(Math.sqrt(Math.min(1, a)));
	}

	static double km(JsonObject a, JsonObject b) { return km(D(a, "latitude"), D(a, "longitude"), D(b, "latitude"), D(b, "longitude")); }

	static JsonObject at(double lat, double lon) { return o("latitude", lat, "longitude", lon); }

	/**
	 * Null, empty and absolute http(s) values pass through unchanged; "up/x.jpg" becomes base +
	 * "media/up/x.jpg".
	 */
	String url(String path) { return path == null || path.isEmpty() || path.startsWith("http") ? path : base + "media/" + path; }

	/**
	 * Seed and weather images are drawn by Sky.png on each request; any other path is an upload
	 * and gives null when unknown.
	 */
	byte[] media(String path) { return path.startsWith("seed/") || path.startsWith("wx/") ? Sky.png(path) : media.get(path); }

	String store(byte[] image) {
		String p = "up/" + UUID.randomUUID() + ".jpg";
		media.put(p, image);
		// Returns the full URL, so stored image fields hold URLs, and report_image_url is compared
		// against these.
		return url(p);
	}

	JsonObject page(String key, List<JsonObject> l, int page, Function<JsonObject, JsonElement> f) {
		// Pages are 1-based and a page below 1 counts as 1. Example with 45 items: page 2 gives
		// 20..39 and next_page 3; page 3 gives 40..44 and next_page -1; page 5 clamps to an empty
		// slice with -1.
		int p = Math.max(page, 1), from = Math.min(l.size(), (p - 1) * SIZE), to = Math.min(l.size(), from + SIZE);
		return o(key, map(l.subList(from, to), f), "next_page", to < l.size() ? p + 1 : -1);
	}

	/**
	 * Whole list at once, so next_page is always -1.
	 */
	JsonObject all(String key, List<JsonObject> l, Function<JsonObject, JsonElement> f) { return o(key, map(l, f), "next_page", -1); }

	// ---- relations: follows are "kind:follower:target", kind u(ser), f(ish) or s(pot)

	List<Integer> edges(String kind, int id, boolean followers) {
		// followers true gives who follows id; false gives what id follows. Example: edge "u:3:7"
		// yields 3 for edges("u", 7, true) and 7 for edges("u", 3, false).
		return follows.stream().map(f -> f.split(":")).filter(f -> f[0].equals(kind) && Integer.parseInt(f[followers ? 2 : 1]) == id)
				.map(f -> Integer.parseInt(f[followers ? 1 : 2])).collect(toList());
	}

	/**
	 * False whenever nobody is signed in, so anonymous renders show nothing followed.
	 */
	boolean follows(String kind, int id) { return me != null && follows.contains(kind + ":" + my + ":" + id); }

	/**
	 * Inclusive: a catch exactly SPOT_KM away still counts.
	 */
	List<JsonObject> near(List<JsonObject> l, JsonObject p, double km) { return where(l, x -> km(x, p) <= km); }

	List<Integer> spotFish(JsonObject s) {
		// Declared fish first, then each species caught within SPOT_KM, without repeats; removing
		// a declared fish does not hide it while such a catch exists.
		Set<Integer> ids = new LinkedHashSet<>(ints(s.get("fish")));
		near(catches, s, SPOT_KM).forEach(c -> ids.add(I(c, "fish")));
		return new ArrayList<>(ids);
	}

	// ---- entities as the app reads them

	JsonObject user(JsonObject u) {
		// Every count is recomputed by scanning catches, spots and follows on each call.
		int id = id(u);
		List<JsonObject> cs = where(catches, c -> I(c, "user") == id);
		JsonObject j = o("id", id, "name", S(u, "name"), "profile_picture", S(u, "profile_picture"), "thumbnail", S(u, "profile_picture"),
				"is_following", follows("u", id), "followers_count", edges("u", id, true).size(), "following_count", edges("u", id, false).size(),
				"spots_following_count", edges("s", id, false).size(), "spots_created_count", where(spots, s -> I(s, "user") == id).size(),
				"catches_count", cs.size(), "total_weight_caught", cs.stream().mapToDouble(c -> D(c, "weight")).sum());
		if (id == my) {
			// Only for the caller's own profile; a key the account lacks is written as JSON null.
			for (String k : PRIVATE) j.add(k, u.get(k));
			// favourite_fish 0 or an unknown id matches nothing, so the key is left out.
			JsonObject fav = byId(fish, I(u, "favourite_fish"));
			if (fav != null) j.add("favourite_fish", fish(fav));
		}
		return j;
	}

	JsonObject fish(JsonObject f) {
		int id = id(f);
		JsonArray images = new JsonArray();
		// Seed image paths become URLs; thumbnail takes the first, so a fish needs at least one
		// image.
		f.getAsJsonArray("images").forEach(x -> images.add(url(x.getAsString())));
		return o("id", id, "name", S(f, "name"), "new_name", S(f, "new_name"), "scientific_name", S(f, "scientific_name"), "images", images,
				"thumbnail", images.get(0), "is_following", follows("f", id), "catches_count", where(catches, c -> I(c, "fish") == id).size(),
				"followers_count", edges("f", id, true).size(), "spots_count", where(spots, s -> spotFish(s).contains(id)).size());
	}

	/**
	 * Null in, null out, because a catch's bait id may be 0 or unknown.
	 */
	JsonObject bait(JsonObject b) { return b == null ? null : o("id", id(b), "name", S(b, "name"), "thumbnail", url(S(b, "image")), "image", url(S(b, "image"))); }

	JsonObject spot(JsonObject s) {
		// A spot without image is sent as an empty string, not null.
		String image = S(s, "image") == null ? "" : S(s, "image");
		// catches_count counts every catch within SPOT_KM, of any angler or fish.
		return o("id", id(s), "name", S(s, "name"), "comment", S(s, "comment"), "image", image, "thumbnail", image,
				"latitude", D(s, "latitude"), "longitude", D(s, "longitude"), "is_following", follows("s", id(s)),
				"followers_count", edges("s", id(s), true).size(), "catches_count", near(catches, s, SPOT_KM).size(), "user", user(byId(users, I(s, "user"))));
	}

	JsonObject fishCatch(JsonObject c) {
		// spots lists every spot within SPOT_KM of the catch, so one catch can show under several
		// spots; date_caught is the stored millisecond time formatted with DATE.
		return o("id", id(c), "fish", fish(byId(fish, I(c, "fish"))), "bait", bait(byId(baits, I(c, "bait"))), "user", user(byId(users, I(c, "user"))),
				"spots", map(near(spots, c, SPOT_KM), this::spot), "weather", c.get("weather"), "date_caught", date(T(c, "date")),
				"latitude", D(c, "latitude"), "longitude", D(c, "longitude"), "length", D(c, "length"), "weight", D(c, "weight"),
				"rating", I(c, "rating"), "image", S(c, "image"), "thumbnail", S(c, "image"), "comment", S(c, "comment"));
	}

	JsonObject place(JsonObject p) {
		// Works on a copy so the seed place keeps the climate that sky() reads.
		JsonObject j = p.deepCopy();
		j.remove("climate");
		return j;
	}

	JsonObject profile(JsonObject u) {
		List<JsonObject> cs = where(catches, c -> I(c, "user") == id(u));
		// Negated date gives newest first.
		cs.sort(comparingLong((JsonObject c) -> -T(c, "date")));
		// Best catch by length or by weight; with no catches each record is an empty object, not
		// null.
		Function<String, JsonObject> best = k -> cs.stream().max(comparingDouble(c -> D(c, k))).map(this::fishCatch).orElse(new JsonObject());
		return o("user", user(u), "records", o("biggest", best.apply("length"), "heaviest", best.apply("weight")),
				"catches", o("catches", map(cs, this::fishCatch)), "user_spots_enabled", true);
	}

	JsonObject comment(JsonObject x) { return o("user", user(byId(users, I(x, "user"))), "text", S(x, "text"), "date_created", date(T(x, "date"))); }

	// ---- dispatch

	JsonObject call(Req r) throws ParseException {
		// An absent or unknown token leaves me null and my 0.
		Integer uid = r.session == null ? null : sessions.get(r.session);
		me = uid == null ? null : byId(users, uid);
		my = me == null ? 0 : id(me);
		// Cleared so that, unless this call logs in, no unknown token is carried on the request.
		if (me == null) r.session = null;
		// The check runs before route(), so protected handlers may use me without a null check.
		JsonObject res = me == null && !PUBLIC.contains(r.name) ? fail("Not authenticated") : route(r);
		// Only route()'s default case gives null, for an unknown request name.
		if (res == null) return null;
		// Handlers leave status out on success; fail() sets it false.
		if (!res.has("status")) res.addProperty("status", true);
		res.addProperty("tutorial_spots_enabled", !spots.isEmpty());
		// These flags are added to failures too; they assume the caller's account holds
		// is_email_validated, which register() always sets.
		res.addProperty("request_email_validate", me != null && !me.get("is_email_validated").getAsBoolean());
		res.addProperty("request_picture_upload", me != null && S(me, "profile_picture") == null);
		res.addProperty("Ad", false);
		return res;
	}

	JsonObject route(Req r) throws ParseException {
		// Lower-cased query shared by the search cases; r.t must give a non-null string here,
		// since it is called for every request.
		String q = r.t("query").toLowerCase();
		switch (r.name) {
			case "auth": {
				// Email matched regardless of case; the password must match exactly.
				JsonObject u = one(users, x -> S(x, "email").equalsIgnoreCase(r.t("email")));
				if (u == null) return field("email", "No account with this email");
				return S(u, "password").equals(r.s("password")) ? login(r, u) : field("password", "Wrong password");
			}
			case "reg":
			case "register_v2":
				return register(r);
			case "fb_auth":
			case "fb_auth_v3": {
				JsonObject u = one(users, x -> fbUser(r.t("access_token")).equals(S(x, "fb")));
				// An unknown Facebook user gets status true, no session, registered false and
				// additional_fields_required true.
				JsonObject res = u == null ? o() : login(r, u);
				res.addProperty("registered", u != null);
				res.addProperty("additional_fields_required", u == null);
				return res;
			}
			case "rec_pwd":
				// Only checks that the email exists; no account data changes.
				return one(users, x -> S(x, "email").equalsIgnoreCase(r.t("email"))) != null ? o() : field("email", "No account with this email");
			case "token_create":
				// Adds the push token once, however often it is sent.
				if (!me.getAsJsonArray("gcm_tokens").contains(new JsonPrimitive(r.s("token")))) me.getAsJsonArray("gcm_tokens").add(r.s("token"));
				return o();
			case "user_edit": {
				String email = r.t("email");
				if (!email.matches(EMAIL)) return field("email", "Enter a valid email");
				// The email may belong to no other account; the caller's own is skipped by
				// identity.
				if (one(users, x -> x != me && S(x, "email").equalsIgnoreCase(email)) != null) return field("email", "This email is already registered");
				if (r.t("first_name").isEmpty()) return field("first_name", "Enter your name");
				// Validation resets only for a different address; a change of case keeps it.
				if (!email.equalsIgnoreCase(S(me, "email"))) me.addProperty("is_email_validated", false);
				me.addProperty("email", email);
				me.addProperty("name", r.t("first_name"));
				return o("user", user(me));
			}
			case "user_edit_pwd":
				if (!S(me, "password").equals(r.s("old_password"))) return field("old_password", "Wrong password");
				if (r.t("new_password").length() < 6) return field("new_password", "Use at least 6 characters");
				me.addProperty("password", r.s("new_password"));
				return o("user", user(me));
			case "user_push_notifications":
				// Only notification switches (index 6 on); a switch left out of the request keeps
				// its value.
				for (int i = 6; i < PRIVATE.length; i++) if (r.s(PRIVATE[i]) != null) me.addProperty(PRIVATE[i], r.b(PRIVATE[i]));
				return o("user", user(me));
			case "set_create_page":
				me.addProperty("create_page", r.b("create_page"));
				return o("create_page", r.b("create_page"));
			case "user_set_fav_fish":
				if (byId(fish, r.i("fish_id")) == null) return field("fish_id", "Unknown fish");
				me.addProperty("favourite_fish", r.i("fish_id"));
				return o("user", user(me));
			case "user_edit_img":
				// First match wins: report the profile picture, then report a catch picture by
				// URL, then delete, then upload; with none of them the request fails.
				if (r.b("report")) me.addProperty("picture_reported", true);
				else if (r.s("report_image_url") != null) {
					// Compared against stored image URLs as written by store().
					JsonObject c = one(catches, x -> r.s("report_image_url").equals(S(x, "image")));
					if (c == null) return fail("Unknown picture");
					c.addProperty("reported", true);
				} else if (r.b("delete")) me.add("profile_picture", null);
				else if (r.files.containsKey("image")) me.addProperty("profile_picture", store(r.files.get("image")));
				else return field("image", "Choose a picture");
				return profile(me);
			case "email_validate_resend":
				if (!S(me, "email").equalsIgnoreCase(r.t("email"))) return field("email", "This is not your email");
				// Matching the account's email marks it validated at once.
				me.addProperty("is_email_validated", true);
				return o();
			case "user_profile": {
				JsonObject u = byId(users, r.i("user_id"));
				return u == null ? fail("Unknown user") : profile(u);
			}
			case "user_follow":
			case "user_unfollow":
				// The caller can't follow or unfollow themselves or an unknown user.
				return r.i("user_id") == my || byId(users, r.i("user_id")) == null ? field("user_id", "You can't follow this user") : follow(r, "u", r.i("user_id"));
			case "fish_follow":
			case "fish_unfollow":
				return byId(fish, r.i("fish_id")) == null ? field("fish_id", "Unknown fish") : follow(r, "f", r.i("fish_id"));
			case "spot_follow":
			case "spot_unfollow":
				return byId(spots, r.i("spot_id")) == null ? field("spot_id", "Unknown spot") : follow(r, "s", r.i("spot_id"));
			case "fish_follow_all":
				// The set skips fish already followed.
				fish.forEach(f -> follows.add("f:" + my + ":" + id(f)));
				return o();
			case "get_random_fish":
				// Needs at least one seed fish.
				return o("fish", fish(fish.get(random.nextInt(fish.size()))));
			case "fish_list": {
				// Null means no tournament or challenge filter; otherwise fish id to minimum
				// length.
				Map<Integer, Double> allowed = allowedFish(r);
				// favorites 1 keeps only followed fish.
				List<JsonObject> l = where(fish, f -> (allowed == null || allowed.containsKey(id(f))) && (r.i("favorites") != 1 || follows("f", id(f))));
				// sort 2 is most followers first; any other value sorts by name.
				l.sort(r.i("sort") == 2 ? comparingInt(f -> -edges("f", id(f), true).size()) : comparing(f -> S(f, "name")));
				return page("fish_list", l, r.i("page"), f -> {
					JsonObject j = fish(f);
					// min_length is sent only when a tournament or challenge narrowed the list;
					// challenges give 0.0.
					if (allowed != null) j.addProperty("min_length", allowed.get(id(f)));
					return j;
				});
			}
			case "fish_profile": {
				JsonObject f = byId(fish, r.i("fish_id")), round = currentRound();
				if (f == null) return fail("Unknown fish");
				// habitat is copied so rewriting map_image below leaves the seed unchanged.
				JsonObject info = fish(f), habitat = f.getAsJsonObject("habitat").deepCopy();
				List<JsonObject> of = where(catches, c -> I(c, "fish") == id(f));
				info.add("biggest_catch", of.stream().max(comparingDouble(c -> D(c, "length"))).map(this::fishCatch).orElse(null));
				info.add("heaviest_catch", of.stream().max(comparingDouble(c -> D(c, "weight"))).map(this::fishCatch).orElse(null));
				// The first challenge of the current round that counts this fish, and only while
				// that round is in play.
				JsonObject ch = round == null || !inPlay(round) ? null : one(L(round.get("challenges")), x -> ints(x.get("allowable_fish")).contains(id(f)));
				info.add("challenge", ch == null ? null : challenge(ch, round, me, true));
				habitat.addProperty("map_image", url(S(habitat, "map_image")));
				return o("fish", info, "habitat", habitat, "bag_limits", f.get("bag_limits"), "is_email_validated", me.get("is_email_validated"));
			}
			case "fish_leaderboard":
				return ladder(r, where(catches, c -> I(c, "fish") == r.i("fish_id")));
			case "spot_leaderboard": {
				JsonObject s = byId(spots, r.i("spot_id"));
				return s == null ? fail("Unknown spot") : ladder(r, near(catches, s, SPOT_KM));
			}
			case "fish_spots":
				// Spots that declare the fish or had it caught within SPOT_KM.
				return page("spots", where(spots, s -> spotFish(s).contains(r.i("fish_id"))), r.i("page"), this::spot);
			case "spot_list": {
				JsonObject here = at(r.d("latitude"), r.d("longitude"));
				// favorites 1 means followed spots at any distance; otherwise spots within
				// REGION_KM of the given point. fish_id 0 or below applies no fish filter.
				List<JsonObject> l = where(spots, s -> (r.i("favorites") == 1 ? follows("s", id(s)) : km(s, here) <= REGION_KM)
						&& (r.i("fish_id") <= 0 || spotFish(s).contains(r.i("fish_id"))));
				// Nearest first, also for followed spots.
				l.sort(comparingDouble(s -> km(s, here)));
				return all("spots", l, this::spot);
			}
			case "user_spot_list": {
				int uid = r.i("user_id");
				// created (without favorites 1) gives spots the user made; following or favorites
				// 1 gives spots the user follows; a spot qualifies by either.
				return all("spots", where(spots, s -> ((r.b("created") && r.i("favorites") != 1 && I(s, "user") == uid)
						|| ((r.b("following") || r.i("favorites") == 1) && edges("s", uid, false).contains(id(s))))
						&& (r.i("fish_id") <= 0 || spotFish(s).contains(r.i("fish_id")))), this::spot);
			}
			case "spot_search":
				// An empty query matches every spot by name but no locations, since places() needs
				// a non-empty query.
				return o("spots", map(where(spots, s -> S(s, "name").toLowerCase().contains(q)), this::spot), "locations", map(places(q), this::place));
			case "catch_search":
				return all("locations", places(q), this::place);
			case "spot_create": {
				if (r.t("name").isEmpty()) return field("name", "Enter a name for the spot");
				// Parts of fish_ids that are not plain digits are dropped: "3,5,x" stores [3, 5],
				// and " 5" with a space is dropped too.
				JsonObject s = o("id", nextId++, "user", my, "name", r.t("name"), "comment", r.s("comment"), "latitude", r.d("latitude"), "longitude", r.d("longitude"),
						"image", r.files.containsKey("image") ? store(r.files.get("image")) : null,
						"fish", A(Arrays.stream(r.t("fish_ids").split(",")).filter(x -> x.matches("\\d+")).map(x -> G.toJsonTree(Integer.parseInt(x)))));
				spots.add(s);
				return o("spot", spot(s));
			}
			case "spot_edit":
			case "spot_edit_img":
			case "spot_delete":
			case "spot_fish_delete": {
				JsonObject s = byId(spots, r.i("spot_id"));
				// Unknown spot and not-owner fail with different messages on the same field.
				if (s == null || I(s, "user") != my) return field("spot_id", s == null ? "Unknown spot" : "Only the spot's creator can change it");
				if (r.name.equals("spot_delete")) {
					spots.remove(s);
					// Drops every follow of this spot: for spot 7, "s:3:7" goes but "s:3:17"
					// stays, because the colon is part of the suffix.
					follows.removeIf(f -> f.startsWith("s:") && f.endsWith(":" + id(s)));
					// Weather locations pinned to the spot go with it.
					wlocs.removeIf(w -> I(w, "spot") == id(s));
					return o();
				}
				if (r.name.equals("spot_fish_delete")) {
					// Removes the first stored id equal to fish_id; fish caught near the spot
					// still show through spotFish().
					s.getAsJsonArray("fish").remove(G.toJsonTree(r.i("fish_id")));
					return o();
				}
				if (r.name.equals("spot_edit")) {
					if (r.t("name").isEmpty()) return field("name", "Enter a name for the spot");
					s.addProperty("name", r.t("name"));
					s.addProperty("comment", r.s("comment"));
				} else if (r.b("delete") || r.files.containsKey("image")) s.addProperty("image", r.b("delete") ? null : store(r.files.get("image")));
				return o("spot", spot(s));
			}
			case "spot_fish": {
				JsonObject s = byId(spots, r.i("spot_id"));
				if (s == null) return fail("Unknown spot");
				List<JsonObject> there = near(catches, s, SPOT_KM);
				return page("fish_list", spotFish(s).stream().map(id -> byId(fish, id)).collect(toList()), r.i("page"), f -> {
					JsonObject j = fish(f);
					// Per fish, how many of the catches near this spot are of it.
					j.addProperty("spot_catches_count", where(there, c -> I(c, "fish") == id(f)).size());
					return j;
				});
			}
			case "bait_list":
				return all("bait_list", baits, this::bait);
			case "catch_list":
				// Every catch within REGION_KM of the given point.
				return catchPage(r, near(catches, at(r.d("latitude"), r.d("longitude")), REGION_KM));
			case "user_catches":
				return catchPage(r, where(catches, c -> I(c, "user") == r.i("user_id")));
			case "fish_catches":
				return catchPage(r, where(catches, c -> I(c, "fish") == r.i("fish_id")));
			case "spot_catches": {
				JsonObject s = byId(spots, r.i("spot_id"));
				return s == null ? fail("Unknown spot") : catchPage(r, near(catches, s, SPOT_KM));
			}
			case "catch_create":
				return catchCreate(r);
			case "catch_edit":
			case "catch_edit_img":
			case "catch_delete": {
				JsonObject c = byId(catches, r.i("catch_id"));
				// Only the catch's angler may change it; unknown and foreign catches fail with
				// different messages.
				if (c == null || I(c, "user") != my) return field("catch_id", c == null ? "Unknown catch" : "Only the angler can change this catch");
				if (r.name.equals("catch_delete")) {
					catches.remove(c);
					// The catch's comments go with it.
					comments.removeIf(x -> I(x, "catch") == id(c));
					return o();
				}
				if (r.name.equals("catch_edit_img")) {
					if (!r.files.containsKey("image")) return field("image", "Add a photo");
					c.addProperty("image", store(r.files.get("image")));
				} else {
					if (byId(fish, r.i("fish_id")) == null) return field("fish_id", "Choose a fish");
					c.addProperty("fish", r.i("fish_id"));
					c.addProperty("bait", r.i("bait_id"));
					// A date_caught not in DATE format throws ParseException out of call().
					c.addProperty("date", parse(r.s("date_caught"), DATE));
					for (String k : new String[]{"latitude", "longitude", "length", "weight"}) c.addProperty(k, r.d(k));
					// Invalid or missing weather JSON is stored as null.
					c.add("weather", weather(r.s("weather")));
				}
				return fishCatch(c);
			}
			case "catch_comments": {
				// Comments are stored oldest first, so reversing gives newest first.
				List<JsonObject> newestFirst = where(comments, x -> I(x, "catch") == r.i("catch_id"));
				Collections.reverse(newestFirst);
				return page("comments", newestFirst, r.i("page"), this::comment);
			}
			case "comment_create": {
				if (byId(catches, r.i("catch_id")) == null) return field("catch_id", "Unknown catch");
				if (r.t("text").isEmpty()) return field("text", "Write a comment");
				JsonObject x = o("id", nextId++, "catch", r.i("catch_id"), "user", my, "text", r.t("text"), "date", System.currentTimeMillis());
				comments.add(x);
				return o("comment", comment(x));
			}
			case "user_list": {
				int uid = r.i("user_id");
				List<Integer> fol = edges("u", uid, false), ers = edges("u", uid, true);
				String type = r.t("type");
				// following and followers list those edges; any other type lists everyone except
				// the user and those they already follow. sort popular means most followers,
				// otherwise by name.
				return page("users", people(where(users, u -> type.equals("following") ? fol.contains(id(u)) : type.equals("followers") ? ers.contains(id(u))
						: id(u) != uid && !fol.contains(id(u))), r.t("sort").equals("popular") ? 2 : 1), r.i("page"), this::user);
			}
			case "user_search":
				return page("users", people(where(users, u -> S(u, "name").toLowerCase().contains(q)), 1), r.i("page"), this::user);
			case "followers":
			case "followers_search": {
				// type 1 is fish, 3 spot, anything else user. Fish and spots always list their
				// followers; for users the followers flag picks followers or those followed.
				String kind = r.i("type") == 1 ? "f" : r.i("type") == 3 ? "s" : "u";
				List<Integer> ids = edges(kind, r.i("id"), !kind.equals("u") || r.b("followers"));
				return all("users", people(where(users, u -> ids.contains(id(u)) && S(u, "name").toLowerCase().contains(q)), r.i("sort")), this::user);
			}
			case "contact_friends":
				return friends(r.s("emails"), "email");
			case "facebook_friends":
				return friends(r.s("fb_friends"), "fb");
			case "twitter_friends":
				return friends(r.s("tw_friends"), "tw");
			case "notification_feed_v2":
				return notifications(r);
			case "weather_location_list":
				return all("weather_location_list", where(wlocs, w -> I(w, "user") == r.i("user_id")), this::wloc);
			case "weather_location_add": {
				JsonObject s = byId(spots, r.i("spot_id")), p = byId(places, r.i("location_id"));
				// The error names spot_id when that parameter was sent, else location_id.
				if (s == null && p == null) return field(r.s("spot_id") != null ? "spot_id" : "location_id", "Unknown place");
				// id and number take the same value: with nextId 12 both are 12 and nextId becomes
				// 13.
				JsonObject w = o("id", nextId, "user", my, "number", nextId++,
						"spot", s == null ? 0 : id(s), "location", p == null ? 0 : id(p));
				wlocs.add(w);
				return o("weather_location", wloc(w));
			}
			case "weather_location_remove":
				// Only the caller's own locations can be removed.
				return wlocs.removeIf(w -> id(w) == r.i("weather_location_id") && I(w, "user") == my) ? o() : field("weather_location_id", "Unknown weather location");
			case "weather_location_details": {
				JsonObject p = at(r.d("latitude"), r.d("longitude"));
				if (r.i("weather_location_id") > 0) {
					// Looked up by number among the caller's locations; a pinned spot wins over a
					// place.
					JsonObject w = one(wlocs, x -> I(x, "user") == my && I(x, "number") == r.i("weather_location_id"));
					if (w == null) return field("weather_location_id", "Unknown weather location");
					p = I(w, "spot") > 0 ? byId(spots, I(w, "spot")) : byId(places, I(w, "location"));
				}
				// Forecast for the given point unless a stored location replaced it.
				return sky(D(p, "latitude"), D(p, "longitude")).details(System.currentTimeMillis());
			}
			case "weather_past": {
				// q must be "lat,lon" and date "yyyy-MM-dd"; other shapes throw.
				String[] ll = r.t("q").split(",");
				return sky(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])).past(parse(r.s("date"), "yyyy-MM-dd"));
			}
			case "tournaments":
				return o("tournaments", map(tournaments, this::tournament));
			case "tournament_leaderboard": {
				JsonObject t = byId(tournaments, r.i("tournament_id"));
				if (t == null) return fail("Unknown tournament");
				List<JsonObject> rows = standings(t);
				// rows are full standings, so positions count across pages.
				JsonObject res = page("users", rows, r.i("page"), x -> x), mine = byId(rows, my);
				// An angler without entries still gets a row, with position 0.
				res.add("active_user", mine != null ? mine : standing(t, me));
				return res;
			}
			case "tournament_entry_details":
				// Entries of any user, not only the caller.
				return o("entries", map(where(catches, c -> I(c, "tournament_id") == r.i("tournament_id") && I(c, "user") == r.i("user_id")), this::fishCatch));
			case "shimano_challenge_round": {
				// round_id 0 or below picks currentRound().
				JsonObject round = r.i("round_id") > 0 ? byId(rounds, r.i("round_id")) : currentRound();
				return round == null ? fail("Unknown round") : o("round", round(round, me), "rounds", map(rounds, x -> round(x, me)));
			}
			case "shimano_challenge_summary": {
				// One prize per challenge in every round, "" where none was won, so achievements
				// are the non-empty ones.
				List<String> won = rounds.stream().flatMap(x -> L(x.get("challenges")).stream()).map(ch -> prize(ch, my)).collect(toList());
				Function<String, Integer> n = p -> Collections.frequency(won, p);
				return o("rounds", map(rounds, x -> round(x, me)), "achievements_count", won.size() - n.apply(""), "gold_count", n.apply("gold"),
						"silver_count", n.apply("silver"), "bronze_count", n.apply("bronze"));
			}
			case "shimano_round_leaderboard": {
				JsonObject round = byId(rounds, r.i("round_id"));
				if (round == null) return fail("Unknown round");
				// Only users with at least one entry in the round.
				List<JsonObject> ranked = where(users, u -> entered(round, id(u)));
				// Most points first; the sort is stable, so ties keep the order of users.
				ranked.sort(comparingInt(u -> -points(round, id(u))));
				Function<JsonObject, JsonElement> row = u -> {
					JsonObject j = user(u);
					// Ties get different positions; a user outside ranked gets indexOf -1, so
					// position 0.
					j.addProperty("leaderboard_position", ranked.indexOf(u) + 1);
					j.addProperty("points_total", points(round, id(u)));
					j.add("challenges", map(L(round.get("challenges")), ch -> challenge(ch, round, u, false)));
					return j;
				};
				JsonObject res = page("users", ranked, r.i("page"), row);
				// Always the caller, even without entries: position 0 and 0 points.
				res.add("active_user", row.apply(me));
				return res;
			}
			case "shimano_round_leaderboard_entry": {
				JsonObject round = byId(rounds, r.i("round_id")), u = byId(users, r.i("user_id"));
				return round == null || u == null ? fail("Unknown round or user") : o("challenges", map(L(round.get("challenges")), ch -> challenge(ch, round, u, false)));
			}
			case "shamano_challenge_entries":
				return o("catches", map(where(catches, c -> I(c, "challenge_id") == r.i("challenge_id") && I(c, "user") == my), this::fishCatch));
			default:
				// call() passes this null on.
				return null;
		}
	}

	// ---- accounts and people

	JsonObject login(Req r, JsonObject u) {
		// A new 32-hex-digit token; earlier tokens of the same user stay in sessions.
		r.session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(r.session, id(u));
		// me and my are set here so call()'s later flags describe the user who just logged in.
		me = u;
		my = id(u);
		return o("user", user(u));
	}

	JsonObject register(Req r) {
		// fb is null when no access_token was sent, and then a password is required.
		String email = r.t("email"), fb = fbUser(r.s("access_token"));
		if (!email.matches(EMAIL)) return field("email", "Enter a valid email");
		if (one(users, x -> S(x, "email").equalsIgnoreCase(email)) != null) return field("email", "This email is already registered");
		if (r.t("name").isEmpty()) return field("name", "Enter your name");
		// Facebook sign-ups may leave the password empty.
		if (fb == null && r.t("password").length() < 6) return field("password", "Use at least 6 characters");
		if (fb != null && one(users, x -> fb.equals(S(x, "fb"))) != null) return field("access_token", "This Facebook account is already registered");
		// favourite_fish 0 when none was chosen, which user() then leaves out.
		JsonObject u = o("id", nextId++, "name", r.t("name"), "email", email, "password", r.t("password"), "postcode", r.s("postcode"),
				"date_of_birth", r.s("date_of_birth"), "fishing_experience", r.s("fishing_experience"), "favourite_fish", r.i("favourite_fish_id"),
				"fb", fb, "create_page", false, "is_email_validated", false, "gcm_tokens", new JsonArray());
		// Every notification switch starts on.
		for (int i = 6; i < PRIVATE.length; i++) u.addProperty(PRIVATE[i], true);
		users.add(u);
		return login(r, u);
	}

	/** The Facebook user behind an access token: the Facebook stand-in's tokens are "fb-" and the user's id (a real server asks Graph's /me). */
	static String fbUser(String token) { return token == null ? null : token.replaceFirst("^fb-", ""); }

	JsonObject follow(Req r, String kind, int id) {
		String key = kind + ":" + my + ":" + id;
		// Any name containing "unfollow" removes; others add, and both ignore repeats.
		if (r.name.contains("unfollow")) follows.remove(key);
		else follows.add(key);
		return o();
	}

	JsonObject friends(String list, String key) {
		// Comma list, lower-cased and trimmed; a null list becomes the string "null".
		Set<String> ids = Arrays.stream(String.valueOf(list).toLowerCase().split(",")).map(String::trim).collect(toSet());
		// Compared without case to the user's email, fb or tw value; the caller and users without
		// that value are left out.
		return all("users", where(users, u -> u != me && S(u, key) != null && ids.contains(S(u, key).toLowerCase())), this::user);
	}

	/** sort: 1 by name, 2 most followers, 3 most catches, 4 heaviest total. */
	List<JsonObject> people(List<JsonObject> l, int sort) {
		// Negated so larger counts sort first. Example with sort 3: 2 catches give -2, 5 give -5,
		// so the angler with 5 comes first. Sort 1, and any other value under 3 but 2, keys every
		// user 0; values above 4 act as 4.
		Function<JsonObject, Double> key = u -> sort == 2 ? -edges("u", id(u), true).size() : sort < 3 ? 0.0
				: -where(catches, c -> I(c, "user") == id(u)).stream().mapToDouble(c -> sort == 3 ? 1 : D(c, "weight")).sum();
		// Ties fall back to the name without case; the given list is sorted in place.
		l.sort(comparing(key).thenComparing(u -> S(u, "name").toLowerCase()));
		return l;
	}

	List<JsonObject> places(String q) {
		// An empty query matches no place; the query is searched in "name admin_name".
		return where(places, p -> !q.isEmpty() && (S(p, "name") + " " + S(p, "admin_name")).toLowerCase().contains(q));
	}

	// ---- catches

	/** sort: 1 latest, 2 heaviest, 3 longest; sort_fish_id narrows to one fish. */
	JsonObject catchPage(Req r, List<JsonObject> l) {
		// Any sort other than 2 or 3 orders by date.
		String key = r.i("sort") == 2 ? "weight" : r.i("sort") == 3 ? "length" : "date";
		// Filters the given list in place; every caller passes a fresh list from where() or
		// near().
		l.removeIf(c -> r.i("sort_fish_id") > 0 && I(c, "fish") != r.i("sort_fish_id"));
		// Highest value first; ties put the higher, newer id first.
		l.sort(comparingDouble((JsonObject c) -> -D(c, key)).thenComparingInt(c -> -id(c)));
		return page("catch_list", l, r.i("page"), this::fishCatch);
	}

	static JsonElement weather(String json) {
		try {
			// Any failure, such as null, bad syntax or a non-object, gives null instead of an
			// error.
			return JsonParser.parseString(json).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
	}

	JsonObject catchCreate(Req r) throws ParseException {
		int tid = r.i("tournament_id"), chid = r.i("challenge_id");
		JsonObject t = byId(tournaments, tid), ch = null, round = null;
		// If several rounds hold this challenge id, the last one wins.
		for (JsonObject x : rounds) for (JsonObject y : L(x.get("challenges"))) if (id(y) == chid) { ch = y; round = x; }
		// Checks run in order: fish, photo, tournament, then challenge, and the first failure is
		// returned.
		if (byId(fish, r.i("fish")) == null) return field("fish", "Choose a fish");
		if (!r.files.containsKey("image")) return field("image", "Add a photo");
		if (tid > 0) {
			if (t == null || !inPlay(t)) return field("tournament_id", "This tournament is not running");
			// Fish absent from the tournament's allowed list have no minimum and are refused.
			Double min = allowed(t).get(r.i("fish"));
			if (min == null) return field("fish", "This fish does not count in the tournament");
			if (r.d("length") < min) return field("length", "The fish must be at least " + min + " cm long");
			// km_radius 0 or below means no area limit.
			if (D(t, "km_radius") > 0 && km(D(t, "lat"), D(t, "lon"), r.d("latitude"), r.d("longitude")) > D(t, "km_radius"))
				return field("latitude", "The catch is outside the tournament area");
			// max_entries_count 0 or below means no limit.
			if (I(t, "max_entries_count") > 0 && where(catches, x -> I(x, "tournament_id") == tid && I(x, "user") == my).size() >= I(t, "max_entries_count"))
				return field("tournament_id", "You have used all your entries");
		}
		if (chid > 0 && (ch == null || !inPlay(round))) return field("challenge_id", "This challenge is not running");
		if (chid > 0 && !ints(ch.get("allowable_fish")).contains(r.i("fish"))) return field("fish", "This fish does not count in the challenge");
		// Negative tournament or challenge ids are stored as 0 so they match nothing later.
		JsonObject c = o("id", nextId++, "user", my, "fish", r.i("fish"), "bait", r.i("bait"), "date", parse(r.s("date_caught"), DATE), "created", System.currentTimeMillis(),
				"latitude", r.d("latitude"), "longitude", r.d("longitude"), "length", r.d("length"), "weight", r.d("weight"), "rating", r.i("rating"),
				"comment", r.s("comment"), "weather", weather(r.s("weather")), "tournament_id", Math.max(tid, 0), "challenge_id", Math.max(chid, 0),
				"image", store(r.files.get("image")));
		catches.add(c);
		// The caller's rank with this catch counted; they now have an entry, so their row exists.
		if (t != null) return o("catch", fishCatch(c), "tournament_rank", I(byId(standings(t), my), "leaderboard_position"));
		// A challenge entry reports its score rounded and the medal it now reaches.
		if (ch != null) return o("catch", fishCatch(c), "challenge_achievements", o("score", (int) Math.round(score(ch, my)), "prize", prize(ch, my)));
		return fishCatch(c);
	}

	/** LadderPage: each angler's best catch (sort 1 length, 2 weight, 3 most catches). */
	JsonObject ladder(Req r, List<JsonObject> pool) {
		// sort 3 ranks by count but still picks and breaks ties on length.
		String key = r.i("sort") == 2 ? "weight" : "length";
		// One group per angler.
		List<List<JsonObject>> rows = new ArrayList<>(pool.stream().collect(groupingBy(c -> I(c, "user"))).values());
		// The best catch comes first in each group.
		rows.forEach(l -> l.sort(comparingDouble(c -> -D(c, key))));
		rows.sort(comparingInt((List<JsonObject> l) -> r.i("sort") == 3 ? -l.size() : 0).thenComparingDouble(l -> -D(l.get(0), key)));
		Function<List<JsonObject>, JsonObject> row = l -> {
			JsonObject u = user(byId(users, I(l.get(0), "user")));
			u.addProperty("leaderboard_position", rows.indexOf(l) + 1);
			u.addProperty("leaderboard_catches_count", l.size());
			return o("user", u, "catch", fishCatch(l.get(0)));
		};
		int p = Math.max(r.i("page"), 1), pos = -1;
		// Every row is built before paging.
		JsonObject res = page("user_list", rows.stream().map(row).collect(toList()), p, x -> x);
		// The caller's row index, or -1 if the pool has none of their catches.
		for (int i = 0; i < rows.size(); i++) if (I(rows.get(i).get(0), "user") == my) pos = i;
		// Added only when the caller's row falls off the requested page: on page 2 (indexes 20–39)
		// a caller at index 5 is appended.
		if (pos >= 0 && (pos < (p - 1) * SIZE || pos >= p * SIZE)) res.add("active_user", row.apply(rows.get(pos)));
		return res;
	}

	// ---- notifications: catches by followed anglers, of followed fish, at followed spots, with the records they set

	JsonObject notifications(Req r) {
		int since = r.i("notification_id");
		List<JsonObject> l = new ArrayList<>();
		// Newest first, since catches are stored in creation order.
		for (int i = catches.size() - 1; i >= 0; i--) {
			JsonObject c = catches.get(i);
			// before holds only catches made earlier, so records are judged as of this catch.
			List<JsonObject> at = near(spots, c, SPOT_KM), before = catches.subList(0, i);
			String type = follows("u", I(c, "user")) ? "catch_user" : follows("f", I(c, "fish")) ? "catch_fish"
					: one(at, s -> follows("s", id(s))) != null ? "catch_spot" : null;
			// The caller's own catches never show. With do_update only ids above notification_id
			// are kept (with 40, ids 41 on); otherwise a positive notification_id keeps ids up to
			// it, for older pages.
			if (type == null || I(c, "user") == my || (r.b("do_update") ? id(c) <= since : since > 0 && id(c) > since)) continue;
			List<JsonObject> mine = where(before, x -> I(x, "user") == I(c, "user")), kind = where(before, x -> I(x, "fish") == I(c, "fish")),
					spot = at.isEmpty() ? null : near(before, at.get(0), SPOT_KM);
			l.add(o("id", id(c), "catch", fishCatch(c), "date_created", date(T(c, "created")), "type", type,
					"is_new_record_weight", !mine.isEmpty() && record(mine, c, "weight"), "is_new_record_length", !mine.isEmpty() && record(mine, c, "length"),
					"is_new_record_catches_count", false, "record_fish_weight", record(kind, c, "weight"), "record_fish_length", record(kind, c, "length"),
					"record_fish_catches_count", mostCatches(kind, c), "record_spot_weight", spot != null && record(spot, c, "weight"),
					"record_spot_length", spot != null && record(spot, c, "length"), "record_spot_catches_count", spot != null && mostCatches(spot, c)));
		}
		JsonObject res = page("notifications", l, r.i("page"), x -> x), round = currentRound();
		// Always the first challenge of the in-play round.
		if (round != null && inPlay(round)) res.add("challenge", challenge(L(round.get("challenges")).get(0), round, me, true));
		return res;
	}

	/**
	 * Strictly above every earlier value; an empty list gives true.
	 */
	static boolean record(List<JsonObject> before, JsonObject c, String key) { return before.stream().allMatch(x -> D(x, key) < D(c, key)); }

	static boolean mostCatches(List<JsonObject> before, JsonObject c) {
		Map<Integer, Long> n = before.stream().collect(groupingBy(x -> I(x, "user"), counting()));
		// Counts this catch too. Example: earlier {A: 2, B: 3} and a catch by A gives 3, and B's 3
		// is not less, so false.
		long mine = n.getOrDefault(I(c, "user"), 0L) + 1;
		return n.values().stream().allMatch(v -> v < mine);
	}

	// ---- weather: computed from the nearest seed place's climate

	Sky sky(double lat, double lon) {
		JsonObject here = at(lat, lon);
		// Climate of the nearest seed place; places must not be empty.
		return new Sky(places.stream().min(comparingDouble(x -> km(x, here))).get().getAsJsonObject("climate"), lat, lon, base);
	}

	JsonObject wloc(JsonObject w) {
		// A weather location shows its spot when it has one, otherwise its place.
		return I(w, "spot") > 0 ? o("id", id(w), "number", I(w, "number"), "spot", spot(byId(spots, I(w, "spot"))))
				: o("id", id(w), "number", I(w, "number"), "location", place(byId(places, I(w, "location"))));
	}

	// ---- tournaments and challenge rounds run relative to the server's start (start_days, end_days)

	long when(JsonObject x, String days) { return started + (long) (D(x, days) * Sky.DAY); }

	/**
	 * Half-open: live from the start instant until just before the end.
	 */
	boolean inPlay(JsonObject x) { long now = System.currentTimeMillis(); return when(x, "start_days") <= now && now < when(x, "end_days"); }

	/**
	 * Fish id to minimum length; a repeated fish id throws from toMap.
	 */
	Map<Integer, Double> allowed(JsonObject t) { return L(t.get("allowed_fish")).stream().collect(toMap(Api::id, a -> D(a, "min_length"))); }

	Map<Integer, Double> allowedFish(Req r) {
		// A known tournament wins; else a challenge's fish, all with minimum 0.0; else null for no
		// filter.
		JsonObject t = byId(tournaments, r.i("tournament_id"));
		if (t != null) return allowed(t);
		for (JsonObject x : rounds) for (JsonObject ch : L(x.get("challenges")))
			if (id(ch) == r.i("challenge_id")) return ints(ch.get("allowable_fish")).stream().collect(toMap(i -> i, i -> 0.0));
		return null;
	}

	JsonObject tournament(JsonObject t) {
		// Works on a copy; the seed's allowed_fish entries are replaced by full fish objects with
		// their minimum length.
		JsonObject j = t.deepCopy();
		j.addProperty("start_date", date(when(t, "start_days")));
		j.addProperty("end_date", date(when(t, "end_days")));
		j.addProperty("image_url", url(S(t, "image_url")));
		j.add("allowed_fish", map(L(t.get("allowed_fish")), a -> {
			JsonObject f = fish(byId(fish, id(a)));
			f.add("min_length", a.get("min_length"));
			return f;
		}));
		return j;
	}

	/** Ranked by type: longest_catch the longest entry, biggest_bag the summed length, game_fish the entry count then length. */
	List<JsonObject> standings(JsonObject t) {
		// Only anglers with entries.
		List<JsonObject> rows = users.stream().map(u -> standing(t, u)).filter(x -> I(x, "leaderboard_catches_count") > 0).collect(toList());
		// game_fish ranks by entry count, then by length; other types by length alone.
		rows.sort(comparingInt((JsonObject x) -> "game_fish".equals(S(t, "type")) ? -I(x, "leaderboard_catches_count") : 0)
				.thenComparingDouble(x -> -D(x, "leaderboard_length_caught")));
		// Positions follow the sorted order, so ties get different numbers.
		for (int i = 0; i < rows.size(); i++) rows.get(i).addProperty("leaderboard_position", i + 1);
		return rows;
	}

	JsonObject standing(JsonObject t, JsonObject u) {
		List<JsonObject> e = where(catches, c -> I(c, "tournament_id") == id(t) && I(c, "user") == id(u));
		// longest_catch takes the longest entry; any other type sums the lengths.
		double len = "longest_catch".equals(S(t, "type")) ? e.stream().mapToDouble(c -> D(c, "length")).max().orElse(0) : e.stream().mapToDouble(c -> D(c, "length")).sum();
		// Latest entry's date, or now when there is none.
		return o("id", id(u), "name", S(u, "name"), "profile_picture", S(u, "profile_picture") == null ? "" : S(u, "profile_picture"), "is_following", follows("u", id(u)),
				"leaderboard_position", 0, "leaderboard_catch_date", date(e.stream().mapToLong(c -> T(c, "date")).max().orElse(System.currentTimeMillis())),
				"leaderboard_length_caught", len, "leaderboard_catches_count", e.size());
	}

	JsonObject currentRound() {
		JsonObject now = one(rounds, this::inPlay);
		// An in-play round first; else the last round in list order that has started; else the
		// first round, so rounds must not be empty.
		return now != null ? now : rounds.stream().filter(x -> when(x, "start_days") <= System.currentTimeMillis()).reduce((a, b) -> b).orElse(rounds.get(0));
	}

	List<JsonObject> entries(JsonObject ch, int uid) { return where(catches, c -> I(c, "challenge_id") == id(ch) && I(c, "user") == uid); }

	/**
	 * True when any challenge of the round has an entry by the user.
	 */
	boolean entered(JsonObject round, int uid) { return L(round.get("challenges")).stream().anyMatch(ch -> !entries(ch, uid).isEmpty()); }

	/** By type: species count, summed longest length per species, longest before 8 am, or the longest fish. */
	double score(JsonObject ch, int uid) {
		List<JsonObject> e = entries(ch, uid);
		// Example for longest_aggregate_species_length: lengths 30 and 40 of one fish and 25 of
		// another give 40 + 25 = 65.
		switch (S(ch, "type")) {
			case "multi_species_test":
				return e.stream().map(c -> I(c, "fish")).distinct().count();
			case "longest_aggregate_species_length":
				return e.stream().collect(groupingBy(c -> I(c, "fish"), summarizingDouble(c -> D(c, "length")))).values().stream().mapToDouble(s -> s.getMax()).sum();
			case "early_bird":
				// No break: early_bird drops catches made at 8:00 or later in the default time
				// zone, then falls through to the longest remaining; no entries give 0.
				e.removeIf(c -> Sky.cal(T(c, "date"), TimeZone.getDefault()).get(Calendar.HOUR_OF_DAY) >= 8);
			default:
				return e.stream().mapToDouble(c -> D(c, "length")).max().orElse(0);
		}
	}

	String prize(JsonObject ch, int uid) {
		double s = score(ch, uid);
		// No entries means no medal, whatever the thresholds.
		return entries(ch, uid).isEmpty() ? "" : s >= D(ch, "gold") ? "gold" : s >= D(ch, "silver") ? "silver" : s >= D(ch, "bronze") ? "bronze" : "";
	}

	/**
	 * The medal's index gives its points: none 0, bronze 1, silver 2, gold 3.
	 */
	int points(JsonObject round, int uid) { return L(round.get("challenges")).stream().mapToInt(ch -> Arrays.asList("", "bronze", "silver", "gold").indexOf(prize(ch, uid))).sum(); }

	/** A round as seen by angler u: points, rank among those who entered, and each challenge's medal. */
	JsonObject round(JsonObject x, JsonObject u) {
		int pts = points(x, id(u));
		// Rank is one plus those who entered with more points, so ties share a rank: points 5, 3,
		// 3 rank 1, 2, 2.
		long ahead = where(users, v -> entered(x, id(v)) && points(x, id(v)) > pts).size();
		return o("id", id(x), "number", I(x, "number"), "prize_img_url", url(S(x, "prize_img_url")), "prize_description", S(x, "prize_description"),
				"how_it_works", x.get("how_it_works"), "points_total", pts, "rank", entered(x, id(u)) ? String.valueOf(ahead + 1) : "-",
				"challenges", map(L(x.get("challenges")), ch -> challenge(ch, x, u, false)));
	}

	/** A challenge as seen by angler u: medal and entries; withRound adds the round, whose challenges carry none. */
	JsonObject challenge(JsonObject ch, JsonObject round, JsonObject u, boolean withRound) {
		// Works on a copy; the fish and gear ids are replaced by objects below.
		JsonObject j = ch.deepCopy();
		j.addProperty("start_date", date(when(round, "start_days")));
		j.addProperty("end_date", date(when(round, "end_days")));
		j.addProperty("is_in_play", inPlay(round));
		// True only before the round starts; after it ends both this and is_in_play are false.
		j.addProperty("is_future", when(round, "start_days") > System.currentTimeMillis());
		j.add("allowable_fish", A(ints(ch.get("allowable_fish")).stream().map(id -> fish(byId(fish, id)))));
		j.add("recommended_gear", A(ints(ch.get("recommended_gear")).stream().map(id -> byId(gear, id)).map(g -> o("name", S(g, "name"),
				"image_url", url(S(g, "image_url")), "web_link", url(S(g, "web_link"))))));
		j.addProperty("user_prize", prize(ch, id(u)));
		j.add("catches", map(entries(ch, id(u)), this::fishCatch));
		// round() renders its challenges with withRound false, so this does not recurse.
		if (withRound) j.add("round", round(round, u));
		return j;
	}
}
