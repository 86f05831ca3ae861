package com.vellenia.net.api;

import com.google.gson.Gson;
import com.vellenia.junmle.base.SjtyApplication;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;
import com.vellenia.sjtynetworklibrary.api.impl.GetNetData;

import java.util.HashMap;
import java.util.Map;

/** What the server calls share: the product id, the session cookie, the maps they send. */
class NetData {
    static final Gson GSON = new Gson();

    static Map<String, String> cookie() {
        return map("Cookie", SharedPreferencesHelper.getLoginToken(SjtyApplication.getInstance()));
    }

    /** The given keys and values, plus productId. */
    static Map<String, String> withProduct(String... keysAndValues) {
        Map<String, String> map = map(keysAndValues);
        map.put("productId", GetNetData.PRODUCT_ID);
        return map;
    }

    static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
