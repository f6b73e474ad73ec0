/*
 * Wraps another HttpStack and, for image requests only, adds a Cache-Control max-age header to
 * responses that lack one, so Volley's cache can keep the image. Responses that already carry the
 * header, and all non-image requests, pass through unchanged.
 */
package com.zalvitro.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.ImageRequest;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;

public class ImageCacheForced implements HttpStack {

    private HttpStack stack;
    private static final String HEADER_CACHE_CONTROL = "Cache-Control";

    public ImageCacheForced(HttpStack stack) {
        this.stack = stack;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        HttpResponse response = stack.performRequest(request, additionalHeaders);
        if (request instanceof ImageRequest && !response.containsHeader(HEADER_CACHE_CONTROL)) {
            response.addHeader(new BasicHeader(HEADER_CACHE_CONTROL, "max-age=2629000"));
        }
        return response;
    }
}
