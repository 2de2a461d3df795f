package com.zalratix.jmg.merchant.bean.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "result" part of every reply: code 1 means success, desc is the server's message.
 */
public class HttpResult {
    private int code;
    private String desc;

    public HttpResult(JSONObject result) throws JSONException {
        code = result.getInt("code");
        desc = result.optString("desc");
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
