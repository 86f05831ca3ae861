/*
 * Calls that read and change the logged-in user's profile, each sending the stored session cookie
 * and handing the reply to an AbsRequestBack as a JsonElement.
 */
package com.vellenia.net.api;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.bean.ClientUser;
import com.vellenia.sjtynetworklibrary.api.impl.GetNetData;
import com.vellenia.sjtynetworklibrary.interfaces.SjtyDataCenterApiInterface;
import com.vellenia.sjtynetworklibrary.utils.OkhttpUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** The logged-in user's own profile. */
public class NetDataClientUser extends NetData {

    public void getUserInfo(AbsRequestBack<JsonElement> back) {
        OkhttpUtil.okHttpGet(SjtyDataCenterApiInterface.GET_USERINFO, null, cookie(), back.reply(JsonElement.class));
    }

    public void putUserInfo(ClientUser user, AbsRequestBack<JsonElement> back) {
        // The user goes as JSON from a plain Gson, which leaves out null fields, so only fields
        // that were set are sent; this call takes the cookie as a bare string.
        OkhttpUtil.putJson(SjtyDataCenterApiInterface.PUT_USER_INFO_URL, GSON.toJson(user), cookie().get("Cookie"), back.reply(JsonElement.class));
    }

    public void putHead(String filePath, AbsRequestBack<JsonElement> back) {
        File file = new File(filePath);
        // A multipart form with the picture as part "file" typed image/jpeg, plus productId, sent
        // by PUT.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .addFormDataPart("productId", GetNetData.PRODUCT_ID)
                .build();
        OkhttpUtil.request("PUT", SjtyDataCenterApiInterface.PUT_USER_IMG, body, cookie(), back.reply(JsonElement.class));
    }
}
