/*
 * Parses server replies with one Gson. The String forms read the whole envelope into a BaseBean
 * and then replace its data with a typed list; the JsonElement forms start from the data alone.
 * Each list comes from list(), so missing or JSON-null data yields null rather than an empty list.
 */
package com.vellenia.sjtynetworklibrary.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.vellenia.sjtynetworklibrary.bean.AdBean;
import com.vellenia.sjtynetworklibrary.bean.FadebackListItemBean;
import com.vellenia.sjtynetworklibrary.bean.TipsBean;
import com.vellenia.sjtynetworklibrary.bean.UserInfo;
import com.vellenia.sjtynetworklibrary.bean.base.BaseBean;

import java.util.List;

/**
 * Turns replies into beans. The JsonElement forms take the reply's data: the ad page
 * {"list":[...], "total":n} or the tips list.
 */
public class AnalysisDataUtils {
    private static final Gson GSON = new Gson();

    public static List<AdBean> analysisAdList(JsonElement page) {
        // For {"list":[{...}],"total":1} this gives one AdBean; total is not read.
        return list(page == null || page.isJsonNull() ? null : page.getAsJsonObject().get("list"), AdBean.class);
    }

    public static List<TipsBean> analysisTipsList(JsonElement data) {
        return list(data, TipsBean.class);
    }

    public static BaseBean analysisAdList(String json) {
        BaseBean bean = envelope(json);
        // The raw BaseBean lets data change in place from a JsonElement to a List<AdBean>.
        bean.setData(analysisAdList((JsonElement) bean.getData()));
        return bean;
    }

    public static BaseBean analysisTipsList(String json) {
        BaseBean bean = envelope(json);
        bean.setData(analysisTipsList((JsonElement) bean.getData()));
        return bean;
    }

    public static BaseBean analysisFeedbackList(String json) {
        BaseBean bean = envelope(json);
        bean.setData(list((JsonElement) bean.getData(), FadebackListItemBean.class));
        return bean;
    }

    /**
     * Leaves data as the raw JsonElement.
     */
    public static BaseBean analysisFristTime(String json) {
        return envelope(json);
    }

    public static UserInfo analysisUserInfo(String json) {
        // Only status is read from the whole reply.
        return GSON.fromJson(json, UserInfo.class);
    }

    private static BaseBean<JsonElement> envelope(String json) {
        return GSON.fromJson(json, new TypeToken<BaseBean<JsonElement>>() { }.getType());
    }

    private static <T> List<T> list(JsonElement array, Class<T> type) {
        // TypeToken.getParameterized builds List<type> at run time, which Gson needs to make
        // elements of that class rather than maps.
        return array == null || array.isJsonNull() ? null
                : GSON.fromJson(array, TypeToken.getParameterized(List.class, type).getType());
    }
}
