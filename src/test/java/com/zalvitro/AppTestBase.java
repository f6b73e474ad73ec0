package com.zalvitro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.volley.RequestQueue;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.volley.VolleyHelper;

import stubserver.StubServer;
import stubserver.TwitterStub;

/**
 * Starts the stub API server and the Twitter stand-in on loopback once, and points the app and
 * twitter4j at them before any of their classes load.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;
	protected static TwitterStub twitter;

	@BeforeClass
	public static void startServers() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("zalvitro.api.path", server.apiPath());
			twitter = TwitterStub.start(0);
			System.getProperties().putAll(TwitterStub.twitter4jProperties(twitter.port()));
		}
	}

	/** Each test starts as a fresh process would: no cached entities, no current user, a new request queue. */
	@Before
	public void freshProcessState() throws Exception {
		for (Class<?> type : new Class<?>[] { EntityCacheSession.class, VolleyHelper.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					Object value = field.get(null);
					if (value instanceof SparseArray) {
						((SparseArray<?>) value).clear();
					} else {
						if (value instanceof RequestQueue) {
							((RequestQueue) value).stop();
						}
						field.set(null, null);
					}
				}
			}
		}
	}

	/**
	 * Lets the requests the test's screens sent finish (at most 5 s) and their delayed posts run, so
	 * no answer of this test reaches the next one.
	 */
	@After
	public void letRequestsFinish() throws Exception {
		for (long end = System.currentTimeMillis() + 5000; requestsPending() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** True while the app's queue holds a request that has not finished. */
	public static boolean requestsPending() {
		final boolean[] pending = {false};
		VolleyHelper.getQueue(RuntimeEnvironment.getApplication()).cancelAll(r -> {
			pending[0] = true;
			return false;
		});
		return pending[0];
	}

	/** Runs the main looper until the condition holds, so Volley's answers from the stub arrive. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The clock moves on as the wait goes, so delayed posts (Volley's image batches) run too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}

	/** The texts a person sees on the activity's screen, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
