/*
 * Wraps caller JSON content into the nested form {"operation": {"Details": content}}, building
 * both outer objects fresh on each call.
 */
package com.calvodex.pam360.sdk.util;

import org.json.JSONObject;

public class SDKHelper {
    public static JSONObject buildInputData(JSONObject content) {
        JSONObject details = new JSONObject();
        details.put("Details", content);
        JSONObject input_data = new JSONObject();
        input_data.put("operation", details);
        return input_data;
    }
}
