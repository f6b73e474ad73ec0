package stubserver;

import com.google.gson.JsonObject;

/** Calls the stub's endpoints in-process as another angler's app would, and reads an angler's stored record. */
public final class MainPeopleCalls {

	private MainPeopleCalls() {
	}

	/** kv: form fields; a field "image" is sent as an uploaded file. The reply carries the session under "session". */
	public static JsonObject call(StubServer s, String session, String name, Object... kv) throws Exception {
		StubServer.Req r = new StubServer.Req();
		r.name = name;
		r.session = session;
		for (int i = 0; i < kv.length; i += 2) {
			if ("image".equals(kv[i])) r.files.put("image", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
			else r.p.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		synchronized (s.api) {
			JsonObject res = s.api.call(r);
			res.addProperty("session", r.session);
			return res;
		}
	}

	/** The stored record of the angler with this id (password, gcm_tokens, is_email_validated...). */
	public static JsonObject stored(StubServer s, int id) {
		synchronized (s.api) {
			return Api.byId(s.api.users, id).deepCopy();
		}
	}
}
