/*
 * Base for the app's Volley requests. Subclasses supply form fields through getRequestBody and
 * turn a successful JSON object into a result through parseResponse. parseNetworkResponse saves
 * any session cookie and stores several server-driven flags. It then splits on the "status"
 * member: success goes to parseResponse, failure becomes a SiteError with a readable message.
 * getHeaders attaches the stored session to every request, getBody form-encodes the fields in
 * UTF-8, and deliverError replaces unreadable errors with a generic text.
 */
package com.zalvitro.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalvitro.R;
import com.zalvitro.fragment.AccountSettingsFragment;
import com.zalvitro.util.CookieHelper;
import com.zalvitro.util.SharedPreferenceHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public abstract class BaseRequest<T> extends Request<T> {

    /**
     * Static, so one value is shared by all requests. It holds false until a response carries the
     * key, then keeps the most recent value.
     */
    public static boolean TUTORIAL_SPOTS_ENABLED;

    private static final String PROTOCOL_CHARSET = "utf-8";
    private final Response.Listener<T> mListener;
    private static final String TAG = BaseRequest.class.getSimpleName();

    /**
     * The application context is kept so that a queued request never holds on to an Activity.
     */
    private Context appContext;

    public BaseRequest(Context context, int method, String url,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        appContext = context.getApplicationContext();
        // All subclasses share this tag, so queue.cancelAll(BaseRequest.class) cancels every
        // pending request of this family.
        setTag(BaseRequest.class);
        // Sets a 30 000 ms initial timeout and keeps Volley's default retry count and backoff
        // multiplier.
        setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    protected abstract T parseResponse(JsonObject jsonObject);

    /**
     * May return null for no body. It is called for the body and again when mapping error
     * messages, so each call should yield the same fields.
     */
    protected abstract List<NameValuePair> getRequestBody();

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> parsed;
        try {
            // Volley falls back to ISO-8859-1 when the Content-Type header names no charset.
            String charset = HttpHeaderParser.parseCharset(response.headers);
            String session = CookieHelper.parseSession(response.headers);
            // The session is saved before the status check, so failed replies also refresh it.
            if (session != null) {
                SharedPreferenceHelper.saveSession(appContext, session);
            }

            String jsonString = new String(response.data, charset);
            JsonObject jsonObject = new JsonParser().parse(jsonString)
                    .getAsJsonObject();

            // A reply with no "status" member counts as success.
            boolean status = true;
            if (jsonObject.has("status")) {
                status = jsonObject.get("status").getAsBoolean();
            }

            if (jsonObject.has("tutorial_spots_enabled")) {
                TUTORIAL_SPOTS_ENABLED = jsonObject.get(
                        "tutorial_spots_enabled").getAsBoolean();
            }
            if (jsonObject.has("request_email_validate")) {
                boolean requestEmailValidation = jsonObject.get(
                        "request_email_validate").getAsBoolean();
                SharedPreferenceHelper.saveRequestEmailValidate(appContext,
                        requestEmailValidation);
            }
            if (jsonObject.has("request_picture_upload")) {
                boolean requestPictureUpload = jsonObject.get(
                        "request_picture_upload").getAsBoolean();
                SharedPreferenceHelper.savePictureUpload(appContext,
                        requestPictureUpload);
            }
            if (jsonObject.has("Ad")) {
                boolean loadAd = jsonObject.get("Ad").getAsBoolean();
                SharedPreferenceHelper.saveLoadAd(appContext, loadAd);
            }
            if (jsonObject.has("android_ad_token")) {
                String adToken = jsonObject.get("android_ad_token")
                        .getAsString();
                SharedPreferenceHelper.saveAdToken(appContext, adToken);
            }

            // This flag takes precedence over any "message" the server sends.
            boolean additionalFieldsRequired = false;
            if (jsonObject.has("additional_fields_required")) {
                additionalFieldsRequired = jsonObject.get(
                        "additional_fields_required").getAsBoolean();
            }

            if (!status) {
                String errorMessage = null;
                if (additionalFieldsRequired) {
                    errorMessage = appContext
                            .getString(R.string.error_fb_registration_continue);
                } else {
                    JsonElement message = jsonObject.get("message");
                    errorMessage = getErrorMessage(message);
                }
                // Covers a missing, null or empty message, and an error object with no key
                // matching a posted field.
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = appContext
                            .getString(R.string.error_server_unknown);
                }
                // Requires an exact, case-sensitive match on the message text; the user is then
                // logged out before the error is delivered.
                if ("Not authenticated".equals(errorMessage)) {
                    AccountSettingsFragment.logout(appContext);
                }

                parsed = Response.error(new SiteError(errorMessage));
            } else {
                T result = parseResponse(jsonObject);
                parsed = Response.success(result,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            // Carries a cause, so deliverError replaces its text with the generic unknown-error
            // message.
            parsed = Response.error(new ParseError(e));
        }
        return parsed;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Volley's default headers are an immutable empty map. A fresh HashMap is needed so
        // setSession can add the cookie.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        CookieHelper.setSession(headers,
                SharedPreferenceHelper.getSession(appContext));
        return headers;
    }

    /**
     * Example: {"message":"Bad"} gives "Bad", while {"message":{"text":"Too short"}} is passed to
     * parseErrorMessage.
     */
    private String getErrorMessage(JsonElement message) {
        String errorMessage;
        if (message == null || message.isJsonNull()) {
            errorMessage = null;
        } else if (message.isJsonPrimitive()) {
            errorMessage = message.getAsString();
        } else {
            errorMessage = parseErrorMessage(message.getAsJsonObject());
        }
        return errorMessage;
    }

    // Returns the first error message keyed by one of the posted field names
    private String parseErrorMessage(JsonObject errors) {
        String errorMessage = null;
        List<NameValuePair> post = getRequestBody();
        if (post == null) {
            return errorMessage;
        }
        for (NameValuePair nameValuePair : post) {
            JsonElement message = errors.get(nameValuePair.getName());
            if (message != null) {
                errorMessage = message.getAsString();
                break;
            }
        }
        return errorMessage;
    }

    @Override
    protected void deliverResponse(T response) {
        // With a null listener, a successful result is dropped without notice.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Network and parse failures carry a cause and are replaced with the generic text. A
        // VolleyError that has a message and no cause passes through unchanged.
        if ((error.getCause() != null) || (error.getMessage() == null)) {
            // Do not send some exceptions to user, they are not readable
            error = new VolleyError(appContext.getString(R.string.error_unknown), error.getCause());
            Log.e(TAG, "Error during request:" + error.getMessage());
        }
        super.deliverError(error);
    }

    @Override
    public String getPostBodyContentType() {
        // The legacy POST methods delegate to getBody, so both paths send the same bytes.
        return getBodyContentType();
    }

    @Override
    public byte[] getPostBody() {
        return getBody();
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Example: catch_id=5 and text "Nice fish" encode as catch_id=5&text=Nice+fish, followed by
     * any version pairs. A null field list gives a null body, so no body is sent.
     */
    @Override
    public byte[] getBody() {
        byte[] body = null;
        String bodyStr = null;
        List<NameValuePair> post = getRequestBody();
        if (post != null) {
            bodyStr = URLEncodedUtils.format(post, PROTOCOL_CHARSET);
        }
        try {
            body = bodyStr == null ? null : bodyStr
                    .getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            // Only logs; the body stays null.
            VolleyLog.wtf(
                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                    bodyStr, PROTOCOL_CHARSET);
        }

        return body;
    }
}
