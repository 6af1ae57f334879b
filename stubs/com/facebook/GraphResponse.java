// Stand-in for Facebook's SDK class GraphResponse: always an error response, with no JSON and no raw text.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return null;
    }

    public String getRawResponse() {
        return null;
    }
}
