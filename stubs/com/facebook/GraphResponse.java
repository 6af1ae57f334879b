// Stand-in for Facebook's SDK class GraphResponse: either an error, or the text the Graph server answered.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {

    private final FacebookRequestError error;
    private final String rawResponse;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
        this.rawResponse = null;
    }

    GraphResponse(String rawResponse) {
        this.error = null;
        this.rawResponse = rawResponse;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /**
     * Null for an error, or for an answer that is not a JSON object.
     */
    public JSONObject getJSONObject() {
        if (rawResponse == null) {
            return null;
        }
        try {
            return new JSONObject(rawResponse);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
