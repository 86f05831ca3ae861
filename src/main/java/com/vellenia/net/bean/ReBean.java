package com.vellenia.net.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** A reply's data as a bean or a list of beans. */
public class ReBean {
    private static final Gson GSON = new Gson();

    public static <T> T getBean(JsonElement data, Class<T> type) {
        return GSON.fromJson(data, type);
    }

    public static <T> List<T> getList(JsonElement data, Class<T> type) {
        return GSON.fromJson(data, TypeToken.getParameterized(List.class, type).getType());
    }
}
