/*
 * Serves HTTP on the loopback address: paths under /media/ return bytes from Api.media, paths
 * shaped /api/<name>/ are parsed into a Req and passed to Api.call while holding the Api's
 * monitor, and every other path gets 404. parse fills Req.p from the query string and then from
 * the body, read as multipart or else as urlencoded, and takes the session from the sessionid
 * cookie, which handle sends back as Set-Cookie. A null result gives 404 and an exception gives
 * 500 with its text. start sets api.base after binding, so port 0 resolves to the real port.
 */
package stubserver;

import com.google.gson.JsonObject;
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for the app's REST server: loopback HTTP, in-memory state seeded from stubs/server/seed.json. */
public class StubServer {

	/** One parsed call: fields from the query and the form or multipart body, uploaded files, session. */
	static class Req {
		String name, session;
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		JsonObject me;

		String s(String k) { return p.get(k); }
		String t(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
		int i(String k) { String v = p.get(k); return v == null || v.isEmpty() ? -1 : (int) Double.parseDouble(v); }
		double d(String k) { String v = p.get(k); return v == null || v.isEmpty() ? 0 : Double.parseDouble(v); }
		boolean b(String k) { return "1".equals(p.get(k)) || "true".equals(p.get(k)); }
	}

	private final HttpServer http;
	final Api api;

	private StubServer(HttpServer http, Api api) {
		this.http = http;
		this.api = api;
	}

	/** Starts on 127.0.0.1; port 0 picks a free one. The seed is stubserver.seed or stubs/server/seed.json. */
	public static StubServer start(int port) throws IOException {
		HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		String seed = System.getProperty("stubserver.seed", "stubs/server/seed.json");
		StubServer s = new StubServer(h, new Api(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)));
		h.createContext("/", s::handle);
		h.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; }));
		h.start();
		s.api.base = "http://127.0.0.1:" + s.port() + "/";
		return s;
	}

	public int port() { return http.getAddress().getPort(); }

	/** The value for the zalvitro.api.path property. */
	public String apiPath() { return api.base + "api/"; }

	public void stop() { http.stop(0); }

	/** Records an angler's Twitter account id, as the real server learns it when the account is made. */
	public void linkTwitter(int userId, long twitterId) {
		synchronized (api) { Api.byId(api.users, userId).addProperty("tw", String.valueOf(twitterId)); }
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server at " + s.apiPath());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		int code = 200;
		String type = "application/json; charset=utf-8";
		Req r = null;
		try {
			if (path.startsWith("/media/")) {
				out = api.media(path.substring(7));
				type = path.endsWith(".png") ? "image/png" : "image/jpeg";
				if (out == null) code = 404;
			} else if (path.startsWith("/api/") && path.endsWith("/")) {
				r = parse(ex, path.substring(5, path.length() - 1));
				JsonObject res;
				synchronized (api) { res = api.call(r); }
				out = res == null ? null : res.toString().getBytes(StandardCharsets.UTF_8);
				if (out == null) code = 404;
			} else {
				out = null;
				code = 404;
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			code = 500;
		}
		if (out == null) out = new byte[0];
		ex.getResponseHeaders().set("Content-Type", type);
		if (r != null && r.session != null) ex.getResponseHeaders().set("Set-Cookie", "sessionid=" + r.session + "; Path=/");
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(out); }
	}

	private static Req parse(HttpExchange ex, String name) throws IOException {
		Req r = new Req();
		r.name = name;
		form(ex.getRequestURI().getRawQuery(), r.p);
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("sessionid=([^;\\s]+)").matcher(cookie == null ? "" : cookie);
		if (m.find()) r.session = m.group(1);
		byte[] body = readAll(ex.getRequestBody());
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (ct.startsWith("multipart/")) multipart(body, attr(ct, "boundary"), r);
		else form(new String(body, StandardCharsets.UTF_8), r.p);
		return r;
	}

	private static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) p.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] b, String boundary, Req r) {
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(b, d, 0);
		while (i >= 0 && i + d.length + 2 <= b.length && b[i + d.length] != '-') {
			int hs = i + d.length + 2, he = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), hs);
			int next = indexOf(b, d, he + 4);
			String head = new String(b, hs, he - hs, StandardCharsets.UTF_8);
			byte[] v = Arrays.copyOfRange(b, he + 4, next - 2);
			if (attr(head, "filename") != null) r.files.put(attr(head, "name"), v);
			else r.p.put(attr(head, "name"), new String(v, StandardCharsets.UTF_8));
			i = next;
		}
	}

	private static String attr(String s, String key) {
		Matcher m = Pattern.compile("\\b" + key + "=\"?([^\";]*)\"?").matcher(s);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] d, int from) {
		outer:
		for (int i = from; i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
