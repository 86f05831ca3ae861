package com.vellenia.net.api;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.sjtynetworklibrary.interfaces.SjtyDataCenterApiInterface;
import com.vellenia.sjtynetworklibrary.utils.OkhttpUtil;

import static com.vellenia.sjtynetworklibrary.utils.CharacterStringUtil.getMD5Str;

/**
 * Log-in and the calls made with a code sent by SMS or e-mail. Passwords go as MD5. The code is
 * kept in the session that sending it opened, so the code calls send that session's cookie.
 */
public class NetDataAuth extends NetData {
    static final String UPDATE_CONTACT_URL = SjtyDataCenterApiInterface.FRONT + "sjtyApi/app/clientUser/updateContactByCode";

    public void loginWithPwd(String user, String pwd, AbsRequestBack<String> back) {
        OkhttpUtil.okHttpPost(SjtyDataCenterApiInterface.POST_LOG_IN_URL,
                withProduct("contactKey", user, "password", getMD5Str(pwd)), back.reply(String.class));
    }

    public void getCode(String contactKey, AbsRequestBack<String> back) {
        OkhttpUtil.okHttpPost(SjtyDataCenterApiInterface.GET_CODE,
                withProduct("contactKey", contactKey, "language", "", "simulation", "0"), cookie(), back.reply(String.class));
    }

    public void passwordReset(String contactKey, String newPwd, String code, AbsRequestBack<JsonElement> back) {
        OkhttpUtil.okHttpPost(SjtyDataCenterApiInterface.POST_RESET_URL,
                withProduct("contactKey", contactKey, "newPwd", getMD5Str(newPwd), "code", code), cookie(), back.reply(JsonElement.class));
    }

    /** The same reset by code. */
    public void regPassAndCode(String contactKey, String pwd, String code, AbsRequestBack<JsonElement> back) {
        passwordReset(contactKey, pwd, code, back);
    }

    public void register(String contactKey, String pwd, String code, AbsRequestBack<JsonElement> back) {
        OkhttpUtil.okHttpPostJson(SjtyDataCenterApiInterface.POST_REGIST_URL,
                GSON.toJson(withProduct("contactKey", contactKey, "password", getMD5Str(pwd), "code", code)), cookie(), back.reply(JsonElement.class));
    }

    /** Changes the logged-in user's phone or e-mail (by the value's form) to a contact that got the code. */
    public void updatePhoneEmailByCode(String contactKey, String code, AbsRequestBack<JsonElement> back) {
        OkhttpUtil.okHttpPostJson(UPDATE_CONTACT_URL, GSON.toJson(map("contactKey", contactKey, "code", code)), cookie(), back.reply(JsonElement.class));
    }
}
