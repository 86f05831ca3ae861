/*
 * Wraps the app's account and device calls to the remote service. Each public method builds a
 * request, either with OkHttp directly or through OkhttpUtil, and sends it without blocking the
 * caller. The reply is parsed with Gson into a BaseBean, whose status picks the outcome reported
 * to the given RequestBack, mostly as text read from string resources. Endpoint URLs and
 * PRODUCT_ID come from the implemented LocationData interface. Most calls send a caller-supplied
 * cookie or token as the Cookie header, while getCode returns a cookie string built from its
 * reply.
 */
package com.vellenia.junmle.base.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.vellenia.junmle.R;
import com.vellenia.sjtynetworklibrary.bean.base.BaseBean;
import com.vellenia.sjtynetworklibrary.utils.CallBackUtil;
import com.vellenia.sjtynetworklibrary.utils.OkhttpUtil;
import com.vellenia.sjtynetworklibrary.utils.BitmapUtil;
import com.vellenia.sjtynetworklibrary.utils.CharacterStringUtil;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GetNetData implements LocationData {
    /**
     * Read inside the callbacks after each request returns, to fetch message strings and, in
     * userRegister, the stored coordinates.
     */
    private Context mContext;

    public GetNetData(Context context) {
        mContext = context;
    }

    /**
     * Checks a session by POSTing an empty form with the token as the Cookie header. It is the
     * only call here with explicit timeouts: 10 s to connect and 20 s to read. Status 200 or 201
     * reports login_success, any other status reports login_failed, and a transport error reports
     * network_login_fail. OkHttp runs enqueue callbacks on a worker thread, so the RequestBack
     * must not touch views directly.
     */
    public void inspectToken(String token, final RequestBack requestBack) {
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS).build();
        // post() needs a body, so an empty form stands in for one.
        FormBody formBody = new FormBody.Builder()
                .build();
        final Request request = new Request.Builder()
                .addHeader("Cookie", token)
                .url(POST_CHECK_SESSION_URL)
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requestBack.requestErrorBack(mContext.getString(R.string.network_login_fail));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                BaseBean dateBean = gson.fromJson(data, BaseBean.class);
                if (dateBean.getStatus() == 200 || dateBean.getStatus() == 201) {
                    requestBack.requestSuccessBack(mContext.getString(R.string.login_success));
                } else {
                    requestBack.requestErrorBack(mContext.getString(R.string.login_failed));
                }
            }
        });
    }

    /**
     * Logs in with the account and the MD5 string of the password from CharacterStringUtil, never
     * the raw text. On status 200 or 201 the success callback receives the reply's data field
     * rather than a message text. Both failure paths report login-failure strings, and the
     * callbacks run on OkHttp's worker thread.
     */
    public void userLogin(String account, String pwd, final RequestBack requestBack) {
        // A fresh client with OkHttp's default timeouts, unlike the explicit ones in inspectToken.
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("contactKey", account)
                .add("productId", PRODUCT_ID)
                .add("password", CharacterStringUtil.getMD5Str(pwd))
                .build();
        //创建一个Request
        final Request request = new Request.Builder()
                .url(POST_LOG_IN_URL)
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requestBack.requestErrorBack(mContext.getString(R.string.network_login_fail));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                BaseBean<String> dateBean = gson.fromJson(data, BaseBean.class);
                if (dateBean.getStatus() == 200 || dateBean.getStatus() == 201) {
                    requestBack.requestSuccessBack(dateBean.getData());
                } else {
                    requestBack.requestErrorBack(mContext.getString(R.string.login_failed));
                }

            }

        });
    }

    /**
     * Requests a verification code with four form fields, sending an empty language and simulation
     * set to 0. On status 200 or 201 it returns no message text; instead it returns the reply's
     * Cookie header with each '=' replaced by 'ID='.
     */
    public void getCode(String account, final RequestBack requestBack) {
        Map<String, String> params = new HashMap<>();
        params.put("contactKey", account);
        params.put("productId", PRODUCT_ID);
        params.put("language", "");
        params.put("simulation", "0");
        OkhttpUtil.okHttpPost(GET_CODE, params, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                requestBack.requestErrorBack(mContext.getString(R.string.code_send_fail_network));
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String data = Objects.requireNonNull(response.body()).string();
                    Gson gson = new Gson();
                    BaseBean dateBean = gson.fromJson(data, BaseBean.class);
                    if (dateBean.getStatus() == 200 || dateBean.getStatus() == 201) {
                        // Example: a header of S=abc becomes SID=abc, and since replace acts on
                        // every occurrence, a=1; b=2 becomes aID=1; bID=2. A missing header makes
                        // requireNonNull throw, and the catch below turns that into
                        // code_send_fail.
                        String string = Objects.requireNonNull(response.header("Cookie")).replace("=", "ID=");
                        requestBack.requestSuccessBack(string);
                    } else {
                        requestBack.requestErrorBack(mContext.getString(R.string.code_send_fail));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    requestBack.requestErrorBack(mContext.getString(R.string.code_send_fail));
                }
            }
        });
    }

    /**
     * Registers an account by posting a JSON object with the name, address, account, product id,
     * password, code and the stored coordinates, plus the caller's cookie as a header. Status 200
     * or 201 is success, 205 maps to the account-exists message, and any other status maps to
     * sign-up failure.
     */
    public void userRegister(String cookie, final String account, final String pwd, String userName, String code, String address, final RequestBack requestBack) {
        // Both coordinates are read through SharedPreferencesHelper at call time and sent as
        // strings.
        String lng = SharedPreferencesHelper.getLongitude(mContext);
        String lat = SharedPreferencesHelper.getLatitude(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("name", userName);
        params.put("address", address);
        params.put("contactKey", account);
        params.put("productId", PRODUCT_ID);
        params.put("password", pwd);
        params.put("code", code);
        params.put("lng", lng);
        params.put("lat", lat);
        final Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);
        OkhttpUtil.okHttpPostJson(POST_REGIST_URL, new Gson().toJson(params), header, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                requestBack.requestErrorBack(mContext.getString(R.string.sign_up_failed));
                Log.e("logf", e.toString());
            }

            @Override
            public void onResponse(String response) {
                Log.e("logs", response);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                if (baseBean.getStatus() == 200 || baseBean.getStatus() == 201) {
                    requestBack.requestSuccessBack(mContext.getString(R.string.sign_up_successful));
                } else if (baseBean.getStatus() == 205) {
                    requestBack.requestErrorBack(mContext.getString(R.string.account_is_have));
                } else {
                    requestBack.requestErrorBack(mContext.getString(R.string.sign_up_failed));
                }
            }
        });
    }

    /**
     * Resets the password with a verification code by posting a form with the caller's cookie.
     * Only status 200 counts as success here; a 201 that registration would accept goes to the
     * failure text.
     */
    public void passwordReset(String cookieStr, String account, String newPwd, String verifyCode, final RequestBack requestBack) {
        Map<String, String> params = new HashMap<>();
        params.put("contactKey", account);
        params.put("productId", PRODUCT_ID);
        // newPwd goes out exactly as passed; this method applies no MD5 step like the one in
        // userLogin.
        params.put("newPwd", newPwd);
        params.put("code", verifyCode);
        final Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookieStr);
        OkhttpUtil.okHttpPost(POST_RESET_URL, params, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                requestBack.requestErrorBack(mContext.getString(R.string.fail_changepassword_network));
            }

            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                if (baseBean.getStatus() == 200) {
                    requestBack.requestSuccessBack(mContext.getString(R.string.password_change_success));
                } else {
                    requestBack.requestErrorBack(mContext.getString(R.string.fail_change_password));
                }

            }
        });
    }

    /**
     * Updates the name and address by sending a JSON body nested under clientUserInfo through
     * OkhttpUtil.putJson, which is handed the cookie string. Only status 200 reports success;
     * other statuses and transport errors report modify-failure texts.
     */
    public void putUserInfo(final String userName, String address, String cookie, final RequestBack requestBack) {
        // TreeMaps iterate in sorted key order, so Gson writes
        // {"clientUserInfo":{"address":…,"name":…,"productId":…}} with the keys always in that
        // order.
        Map<String, Object> data = new TreeMap<>();
        Map<String, String> userInfo = new TreeMap<>();
        userInfo.put("address", address);
        userInfo.put("name", userName);
        userInfo.put("productId", PRODUCT_ID);
        data.put("clientUserInfo", userInfo);
        OkhttpUtil.putJson(PUT_USER_INFO_URL, new Gson().toJson(data), cookie, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requestBack.requestErrorBack(mContext.getString(R.string.modify_fail_network));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                BaseBean dateBean = gson.fromJson(data, BaseBean.class);
                if (dateBean.getStatus() == 200) {
                    requestBack.requestSuccessBack(mContext.getString(R.string.user_modify_success));
                } else {
                    requestBack.requestErrorBack(mContext.getString(R.string.modify_fail));
                }
            }
        });
    }

    /**
     * Uploads a profile picture. The image at path first goes through BitmapUtil.compressImage,
     * and the file at the returned path is sent as a multipart PUT with a file part, a productId
     * part and the caller's cookie. Only status 200 counts as success, and only then is the
     * compressed file deleted; after any other outcome it stays on disk.
     */
    public void putHead(String path, String cookie, final RequestBack requestBack) {
        OkHttpClient client = new OkHttpClient();
        String url = BitmapUtil.compressImage(path);
        final File file = new File(url);
        // The part is labelled image/jpeg whatever the file's extension.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg; charset=utf-8"), file);
        MultipartBody body = new MultipartBody.Builder()
                .addFormDataPart("file", file.getName(), fileBody)
                .addFormDataPart("productId", PRODUCT_ID)
                .build();
        final Request request = new Request.Builder()
                .addHeader("Cookie", cookie)
                .url(PUT_USER_IMG)
                .put(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("999", e.toString());
                requestBack.requestErrorBack(mContext.getString(R.string.image_fail));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                BaseBean dateBean = gson.fromJson(data, BaseBean.class);
                if (dateBean.getStatus() == 200) {
                    if (file != null) {
                        file.delete();
                    }
                    requestBack.requestSuccessBack(mContext.getString(R.string.image_success));
                } else {
                    requestBack.requestErrorBack(mContext.getString(R.string.image_fail));
                }
            }
        });
    }

    /**
     * Posts feedback text as JSON together with the product id and the cookie header. Status 200
     * gives feedback_success, while any other status or a transport error gives send_faild.
     */
    public void feedBack(String content, String cookie, final RequestBack requestBack) {
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);
        Map<String, String> params = new HashMap<>();
        // The server field is named context, not content, so renaming this key changes what the
        // server receives.
        params.put("context", content);
        params.put("productId", PRODUCT_ID);
        OkhttpUtil.okHttpPostJson(POST_FEED_BACK, new Gson().toJson(params), header, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                requestBack.requestErrorBack(mContext.getString(R.string.send_faild));
            }

            @Override
            public void onResponse(String response) {
                Log.e("success", response);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                if (baseBean.getStatus() == 200) {
                    requestBack.requestSuccessBack(mContext.getString(R.string.feedback_success));
                } else {
                    requestBack.requestErrorBack(mContext.getString(R.string.send_faild));
                }
            }
        });
    }

    /**
     * Renames the devices identified by uuid, which is sent as the form field uuids, with a cookie
     * header. Unlike the other methods it reports fixed English strings (success, failed or failed
     * network), so callers that compare messages see exactly these texts.
     */
    public void reNameEquipment(String cookieStr, String uuid, String name, final RequestBack requestBack) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookieStr);
        Map<String, String> data = new TreeMap<>();
        data.put("uuids", uuid);
        data.put("name", name);
        OkhttpUtil.okHttpPost(POST_NEW_NAME, data, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e("failed", e.toString());
                requestBack.requestErrorBack("failed network");
            }

            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                if (baseBean.getStatus() == 200) {
                    requestBack.requestSuccessBack("success");
                } else {
                    requestBack.requestErrorBack("failed");
                }
            }
        });
    }

    /**
     * Posts a latitude and longitude with a cookie and takes no callback; the result is only
     * logged. If either value is an empty string, both become 0.0: lat "" with lng "113.2" sends
     * 0.0 and 0.0. Null values are not caught by this check and pass through unchanged.
     */
    public void postLngLat(String cookieStr, String lat, String lng) {
        if ("".equals(lat) || "".equals(lng)) {
            lat = "0.0";
            lng = "0.0";
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookieStr);
        Map<String, String> data = new TreeMap<>();
        data.put("lat", lat);
        data.put("lng", lng);
        OkhttpUtil.okHttpPost(POST_LONGITUDE, data, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e("failed", e.toString());
            }

            @Override
            public void onResponse(String response) {
                Log.e("success", response);
            }
        });
    }
}
