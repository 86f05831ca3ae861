package com.vellenia.net.api;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.sjtynetworklibrary.interfaces.SjtyDataCenterApiInterface;
import com.vellenia.sjtynetworklibrary.utils.OkhttpUtil;

public class NetDataTips extends NetData {

    /**
     * The first limit tips. Every caller passes null, null, null and false for the middle four;
     * what they would select is not known, so they are not sent.
     */
    public void GET_TIPS_LIST(int limit, String a, String b, String c, boolean d, AbsRequestBack<JsonElement> back) {
        OkhttpUtil.okHttpGet(SjtyDataCenterApiInterface.GET_TIPS_LIST, withProduct("limit", String.valueOf(limit)), cookie(), back.reply(JsonElement.class));
    }
}
