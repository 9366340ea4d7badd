package com.tencent.ysdk.shell.libware.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 服务器返回的 JSON 对象
 */
public class SafeJSONObject extends JSONObject {

    public SafeJSONObject(String json) throws JSONException {
        super(json);
    }

    public SafeJSONObject(JSONObject json) {
        // A shallow copy, so nested objects and arrays are shared with json. A null json gives an
        // empty object.
        super();
        if (json == null) {
            return;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                put(key, json.opt(key));
            } catch (JSONException e) {
                // 仅非有限数字会失败，跳过
            }
        }
    }
}
