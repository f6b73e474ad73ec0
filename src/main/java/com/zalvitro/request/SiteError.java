/*
 * A VolleyError subtype with an optional message, so callers can tell these failures apart by
 * type.
 */
package com.zalvitro.request;

import com.android.volley.VolleyError;

public class SiteError extends VolleyError {

    public SiteError() {}

    public SiteError(String exceptionMessage) {
        super(exceptionMessage);
    }

}
