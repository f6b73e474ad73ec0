// Stand-in for the Facebook SDK 3 (sign-in service not rebuilt; the served AAR takes only support fragments).
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Response {

    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(JSONObject json, FacebookRequestError error) {
        this.graphObject = json != null ? new Json(json) : null;
        this.error = error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /**
     * A Graph answer read by property name; a user's properties also through the getters.
     */
    static final class Json implements GraphUser {

        private final JSONObject json;

        Json(JSONObject json) {
            this.json = json;
        }

        @Override
        public Object getProperty(String propertyName) {
            return json.opt(propertyName);
        }

        @Override
        public String getId() {
            return json.optString("id", null);
        }

        @Override
        public String getName() {
            return json.optString("name", null);
        }

        @Override
        public String getFirstName() {
            return json.optString("first_name", null);
        }

        @Override
        public String getLastName() {
            return json.optString("last_name", null);
        }

        @Override
        public String getBirthday() {
            return json.optString("birthday", null);
        }
    }
}
