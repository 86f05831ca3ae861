package com.vellenia.net.api;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.sjtynetworklibrary.interfaces.SjtyDataCenterApiInterface;
import com.vellenia.sjtynetworklibrary.utils.OkhttpUtil;

public class NetDataAd extends NetData {

    /** One page of the ads of a type (0 start page, 2 products, 3 messages); data is {list, total}. */
    public void page(int page, int size, int type, AbsRequestBack<JsonElement> back) {
        OkhttpUtil.okHttpGet(SjtyDataCenterApiInterface.AD_PUT_PRODUCT,
                map("page", String.valueOf(page), "size", String.valueOf(size), "type", String.valueOf(type)), cookie(), back.reply(JsonElement.class));
    }
}
