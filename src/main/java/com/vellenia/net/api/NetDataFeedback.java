/*
 * Sends a feedback text and fetches the user's sent feedback, both with the session cookie.
 */
package com.vellenia.net.api;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.sjtynetworklibrary.interfaces.SjtyDataCenterApiInterface;
import com.vellenia.sjtynetworklibrary.utils.OkhttpUtil;

public class NetDataFeedback extends NetData {

    public void add(String content, AbsRequestBack<JsonElement> back) {
        // The text travels under the key "context", beside productId, in a JSON body.
        OkhttpUtil.okHttpPostJson(SjtyDataCenterApiInterface.POST_FEED_BACK, GSON.toJson(withProduct("context", content)), cookie(), back.reply(JsonElement.class));
    }

    public void getList(AbsRequestBack<JsonElement> back) {
        OkhttpUtil.okHttpGet(SjtyDataCenterApiInterface.GET_FEEDBACK_LIST, null, cookie(), back.reply(JsonElement.class));
    }
}
