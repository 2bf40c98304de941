package com.landarix.flora.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service's reply envelope: {"success", "result", "page", "errorDesc"}. A reply that is not
 * such a JSON object reads as a failure.
 */
public class HttpResultBean {
    private boolean success;
    private String result;
    private int page;
    private String errorDesc = "";

    public HttpResultBean(String response) {
        try {
            JSONObject json = new JSONObject(response);
            success = json.optBoolean("success");
            if (json.has("result") && !json.isNull("result")) {
                result = json.get("result").toString();
            }
            page = json.optInt("page");
            errorDesc = json.optString("errorDesc");
        } catch (JSONException e) {
            success = false;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public String getResult() {
        return result;
    }

    public int getPage() {
        return page;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
