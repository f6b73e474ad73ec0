package com.zalvitro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookieHelperTest {

	@Test
	public void sessionCookieIsReadAndSentFirst() {
		Map<String, String> response = new HashMap<String, String>();
		response.put("Set-Cookie", "sessionid=abc123; Path=/");
		String session = CookieHelper.parseSession(response);
		assertEquals("abc123", session);

		Map<String, String> request = new HashMap<String, String>();
		request.put("Cookie", "lang=en");
		CookieHelper.setSession(request, session);
		assertEquals("sessionid=abc123; lang=en", request.get("Cookie"));

		response.put("Set-Cookie", "csrftoken=x; Path=/");
		assertNull(CookieHelper.parseSession(response));
	}
}
