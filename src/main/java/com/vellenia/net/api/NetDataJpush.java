/*
 * Builds push tags from city names and registers a device's push registration id with a tag on the
 * server.
 */
package com.vellenia.net.api;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.sjtynetworklibrary.api.impl.GetNetData;
import com.vellenia.sjtynetworklibrary.interfaces.SjtyDataCenterApiInterface;
import com.vellenia.sjtynetworklibrary.utils.OkhttpUtil;

public class NetDataJpush extends NetData {

    /** The push tag of a city: product id, "_", the city with spaces as "_". */
    public static String formatTagByCity(String city) {
        // Only spaces are replaced, so the city "New York" gives the product id followed by
        // "_New_York"; city must not be null.
        return GetNetData.PRODUCT_ID + "_" + city.replace(" ", "_");
    }

    public void add(String registrationId, String tag, AbsRequestBack<JsonElement> back) {
        OkhttpUtil.okHttpPostJson(SjtyDataCenterApiInterface.POST_PUSH,
                GSON.toJson(withProduct("registrationId", registrationId, "tag", tag)), cookie(), back.reply(JsonElement.class));
    }
}
