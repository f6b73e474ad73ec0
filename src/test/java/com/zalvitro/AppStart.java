package com.zalvitro;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The program's start here: the stub server on loopback, then InitialActivity under Robolectric,
 * printing what the screen shows. Run by the README's start command, not by the test suite.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() {
		Activity activity = Robolectric.buildActivity(InitialActivity.class).setup().get();
		System.out.println("API server: " + server.apiPath());
		System.out.println("Screen: " + activity.getClass().getSimpleName()
				+ (activity.getActionBar().isShowing() ? ", title " + activity.getActionBar().getTitle() : ", no action bar"));
		for (String text : visibleTexts(activity)) {
			System.out.println("  " + text);
		}
	}
}
