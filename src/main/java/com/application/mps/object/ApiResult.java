/*
 * Immutable outcome of one POST: the API name, the HTTP status or a ConstantValue failure code,
 * the parsed JSON body or null, and the request's domain.
 */
package com.application.mps.object;

import org.json.JSONObject;

public class ApiResult {
    private final String apiName;
    private final int responseCode;
    private final JSONObject jsonObj;
    private final String domain;

    public ApiResult(String apiName, int responseCode, JSONObject jsonObj, String domain) {
        this.apiName = apiName;
        this.responseCode = responseCode;
        this.jsonObj = jsonObj;
        this.domain = domain;
    }

    public String getApiName() {
        return apiName;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public JSONObject getJsonObj() {
        return jsonObj;
    }

    public String getDomain() {
        return domain;
    }
}
