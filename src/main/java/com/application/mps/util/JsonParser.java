/*
 * Copies a domain array, in order, into the shared VersionInfo list.
 */
package com.application.mps.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    public static void setVersionData(JSONObject versionObject, JSONArray domainArray) throws JSONException {
        List<String> domainsList = Utility.getVersionInfo().getDomainsList();
        // Clearing first makes a second version answer replace the old domains, not add to them.
        domainsList.clear();
        for (int i = 0; i < domainArray.length(); i++) {
            domainsList.add(domainArray.getString(i));
        }
    }
}
