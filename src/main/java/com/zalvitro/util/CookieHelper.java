/*
 * Reads and writes the sessionid cookie in HTTP header maps. parseSession pulls the value out of a
 * Set-Cookie header that begins with sessionid. setSession puts sessionid=value in front of any
 * existing Cookie header.
 */
package com.zalvitro.util;

import android.text.TextUtils;

import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class CookieHelper {

    private CookieHelper() {}

    public static String parseSession(Map<String, String> headers) {
        String session = null;
        String c = headers.get("Set-Cookie");
        if (c != null) {
            if (c.startsWith("sessionid")) {
                // For "sessionid=abc; Path=/", the first split keeps "sessionid=abc" and the
                // second yields "abc". Headers not starting with sessionid yield null.
                session = c.split(";")[0].split("=")[1];
            }
        }
        return session;
    }

    public static void setSession(Map<String, String> headers, String session) {
        if (!TextUtils.isEmpty(session)) {
            String cookie = headers.get("Cookie");
            String param = new BasicNameValuePair("sessionid", session).toString();
            if (!TextUtils.isEmpty(cookie)) {
                // Existing cookies are kept after the session, for example "sessionid=abc;
                // lang=en".
                param = param + "; " + cookie;
            }
            headers.put("Cookie", param);
        }
    }

}
