/*
 * Wraps the data-center HTTP endpoints for login, session checks, verification codes,
 * registration, password reset, profile and portrait updates, feedback, tips, ads, device
 * renaming, first-use records, push registration and location upload, and hands each outcome to a
 * RequestBack. Most methods read the stored login token through SharedPreferencesHelper and send
 * it as a Cookie header, then parse the JSON reply into a BaseBean, either with Gson or through
 * AnalysisDataUtils. The status code chooses between requestSuccessBack and requestErrorBack,
 * usually with a localized resource string. getInstance keeps one shared object and starts a
 * location lookup the first time. postLngLat stores the address the server returns, and
 * sjtyPushRequest later reads that address to build its push tag.
 */
package com.vellenia.sjtynetworklibrary.api.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.vellenia.sjtynetworklibrary.R;
import com.vellenia.sjtynetworklibrary.bean.UserInfo;
import com.vellenia.sjtynetworklibrary.bean.base.BaseBean;
import com.vellenia.sjtynetworklibrary.interfaces.RequestBack;
import com.vellenia.sjtynetworklibrary.interfaces.SjtyDataCenterApiInterface;
import com.vellenia.sjtynetworklibrary.utils.AnalysisDataUtils;
import com.vellenia.sjtynetworklibrary.utils.BitmapUtil;
import com.vellenia.sjtynetworklibrary.utils.CallBackUtil;
import com.vellenia.sjtynetworklibrary.utils.CharacterStringUtil;
import com.vellenia.sjtynetworklibrary.utils.GetLocationUtil;
import com.vellenia.sjtynetworklibrary.utils.OkhttpUtil;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call is asynchronous and returns at once; results arrive only through the callbacks, on
 * whatever thread OkHttp or OkhttpUtil delivers them.
 */
public class GetNetData implements SjtyDataCenterApiInterface {

    /**
     * Set by the first getInstance call and never reset, so later calls get this object and the
     * Context it was first built with.
     */
    private static GetNetData getNetData;
    /**
     * Used to resolve string resources for callback messages and to read and write values through
     * SharedPreferencesHelper; it is held for the whole life of the instance.
     */
    private Context mContext;
    /**
     * Public and mutable, and read again on each request, so a new value takes effect on later
     * calls. It is sent as productId by most endpoints and is also the prefix of the push tag in
     * sjtyPushRequest.
     */
    public static String PRODUCT_ID = "YOUR_PRODUCT_ID";

    public static String WEB_VIEW_URL = "http://app.datacenter.example/webHtml/html/";


    /**
     * The constructor is public, so a caller can build an instance directly; that path skips the
     * location lookup that getInstance starts.
     */
    public GetNetData(Context context) {
        this.mContext = context;
    }

    /**
     * The context argument matters only on the first call. Later calls ignore it and return the
     * existing instance without starting another location lookup.
     */
    public static GetNetData getInstance(Context context) {
        if (getNetData == null) {
            getNetData = new GetNetData(context);
            // The lookup is started only when the instance is first created.
            GetLocationUtil getLocationUtil = new GetLocationUtil();
            getLocationUtil.getLocation(context);
        }
        return getNetData;
    }

    //检查登录状态是否有效
    @Override
    public void inspectToken(RequestBack requestBack) {
        // The stored token is sent unchanged as the whole Cookie header value.
        String cookie = SharedPreferencesHelper.getLoginToken(mContext);
        // A new client is built on each call with a 10 second connect timeout and a 20 second read
        // timeout. The other direct-client methods use OkHttp's defaults instead.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        // The body is empty, because the session check relies only on the cookie; OkHttp's post()
        // still needs a body object.
        FormBody formBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .addHeader("Cookie", cookie)
                .url("https://app.datacenter.example/sjtyApi/app/checkSession")
                .post(formBody)
                .build();
        // enqueue returns at once, and both callback methods run on an OkHttp background thread,
        // not the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure and a rejected session give the same login-failure message,
                // so the caller cannot tell them apart.
                requestBack.requestErrorBack(mContext.getString(R.string.network_login_fail));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once; requireNonNull throws if the response has no
                // body. Status 200 and 201 both count as a valid session.
                String responseData = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(responseData, BaseBean.class);
                if (baseBean.getStatus() == 200 || baseBean.getStatus() == 201) {
                    requestBack.requestSuccessBack(mContext.getString(R.string.login_success));
                } else {
                    requestBack.requestErrorBack(mContext.getString(R.string.network_login_fail));
                }
            }
        });
    }

    //登录接口
    @Override
    public void userLogin(String account, String passWord, RequestBack requestBack) {
        // Uses a default client with no custom timeouts.
        OkHttpClient okHttpClient = new OkHttpClient();
        // Only the output of CharacterStringUtil.getMD5Str is sent. userRegister and passwordReset
        // apply the same transform, so a stored credential must match it on every path.
        String password = CharacterStringUtil.getMD5Str(passWord);
        FormBody formBody = new FormBody.Builder()
                .add("contactKey", account)
                .add("productId", PRODUCT_ID)
                .add("password", password)
                .build();
        Request request = new Request.Builder()
                .url("https://app.datacenter.example/sjtyApi/app/login")
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requestBack.requestErrorBack(mContext.getString(R.string.network_login_fail));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(responseData, BaseBean.class);
                if (baseBean.getStatus() == 200 || baseBean.getStatus() == 201) {
                    // On success the caller receives the BaseBean data payload itself rather than
                    // a message; on failure it receives the server's message text.
                    requestBack.requestSuccessBack(baseBean.getData());
                } else {
                    requestBack.requestErrorBack(baseBean.getMessage());
                }

            }
        });
    }

    @Override
    public void getCode(String contactKey, RequestBack requestBack) {
        // simulation is "0" here while passwordReset sends "1"; language is sent empty.
        Map<String, String> params = new HashMap<>();
        params.put("contactKey", contactKey);
        params.put("productId", PRODUCT_ID);
        params.put("language", "");
        params.put("simulation", "0");
        String url = "https://app.datacenter.example/sjtyApi/app/sendCode_1";
        // No header map is passed, so this request carries no login cookie. CallBackDefault hands
        // over the raw Response so that its headers can be read.
        OkhttpUtil.okHttpPost(url, params, new CallBackUtil.CallBackDefault() {

            @Override
            public void onFailure(Call call, Exception e) {
                requestBack.requestErrorBack(mContext.getString(R.string.code_send_fail_network));
            }

            @Override
            public void onResponse(Response response) {
                // The catch covers the body read, the JSON parse and a missing header, and reports
                // each of them as the same code-send failure.
                try {
                    String responseData = Objects.requireNonNull(response.body()).string();
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson(responseData, BaseBean.class);
                    if (baseBean.getStatus() != 200 && baseBean.getStatus() != 201) {
                        requestBack.requestErrorBack(mContext.getString(R.string.code_send_fail));
                    } else {
                        // Every "=" in the Cookie response header is replaced with "ID=", so
                        // "SESSION=abc1" becomes "SESSIONID=abc1". If the header is missing,
                        // cookie is null and replace throws, and the catch below reports the
                        // failure.
                        String cookie = response.header("Cookie");
                        String sessionCookie = cookie.replace("=", "ID=");
                        requestBack.requestSuccessBack(sessionCookie);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    requestBack.requestErrorBack(mContext.getString(R.string.code_send_fail));
                }
            }

        });
    }

    @Override
    public void userRegister(String contactKey, String password, String name, String code, String address, RequestBack requestBack) {

        // The coordinates come from preferences as stored earlier and are sent as lng and lat in
        // the JSON body.
        String longitude = SharedPreferencesHelper.getLongitude(mContext);
        String latitude = SharedPreferencesHelper.getLatitude(mContext);
        String passwordStr = CharacterStringUtil.getMD5Str(password);

        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("address", address);
        params.put("contactKey", contactKey);
        params.put("productId", PRODUCT_ID);
        params.put("password", passwordStr);
        params.put("code", code);
        params.put("lng", longitude);
        params.put("lat", latitude);
        // The request carries the stored login token even though the user is only registering.
        String cookie = SharedPreferencesHelper.getLoginToken(mContext);


        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);
        String registerUrl = "https://app.datacenter.example/sjtyApi/app/registerWithAll";
        // Gson turns the map into one flat JSON object. A null value in the map, for example an
        // unset coordinate, is left out of the JSON by Gson's default settings.
        OkhttpUtil.okHttpPostJson(registerUrl, new Gson().toJson(params), header, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                requestBack.requestErrorBack(mContext.getString(R.string.sign_up_failed));
                Log.e("logf", e.toString());
            }

            @Override
            public void onResponse(String response) {
                // The full response body is logged at error level.
                Log.e("logs", response);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                int status = baseBean.getStatus();
                // 200 and 201 mean success and 205 means the account already exists; any other
                // status is a generic sign-up failure.
                if (status == 200 || status == 201) {
                    requestBack.requestSuccessBack(mContext.getString(R.string.sign_up_successful));
                } else if (status == 205) {
                    requestBack.requestErrorBack(mContext.getString(R.string.account_is_have));
                } else {
                    requestBack.requestErrorBack(mContext.getString(R.string.sign_up_failed));
                }
            }
        });
    }

    //获取用户信息
    @Override
    public void getUserInfo(RequestBack requestBack) {
        String cookie = SharedPreferencesHelper.getLoginToken(mContext);
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);

        // The request is a GET with no query parameters, and the cookie alone identifies the user.
        String getInfoUrl = "https://app.datacenter.example//sjtyApi/app/clientUser/getSelfInfo";
        OkhttpUtil.okHttpGet(getInfoUrl, null, header, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                requestBack.requestErrorBack(mContext.getString(R.string.request_fail));
            }

            @Override
            public void onResponse(String response) {
                Log.e("suc", response);
                // Parsing is done by AnalysisDataUtils. Only status 200 counts as success here,
                // unlike the login calls, which also accept 201.
                UserInfo userInfo = AnalysisDataUtils.analysisUserInfo(response);
                if (userInfo.getStatus() == 200) {
                    // On success the caller receives the parsed UserInfo object, not a string.
                    requestBack.requestSuccessBack(userInfo);
                } else {
                    requestBack.requestErrorBack(mContext.getString(R.string.request_fail));
                }
            }
        });
    }

    //密码重置接口
    @Override
    public void passwordReset(String cookie, String userName, String passWord, String code, RequestBack requestBack) {
        // This method uses the cookie passed by the caller, not the stored login token.
        Map<String, String> params = new HashMap<>();

        String password = CharacterStringUtil.getMD5Str(passWord);
        params.put("contactKey", userName);
        params.put("productId", GetNetData.PRODUCT_ID);
        params.put("newPwd", password);
        // simulation is "1" here, while getCode sends "0".
        params.put("simulation", "1");
        params.put("code", code);

        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);

        String getInfoUrl = "https://app.datacenter.example/sjtyApi/app/updatePwdByCode";
        // The parameters are sent form-encoded together with the caller's cookie header.
        OkhttpUtil.okHttpPost(getInfoUrl, params, header, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                requestBack.requestErrorBack(mContext.getString(R.string.fail_changepassword_network));
            }

            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                int status = baseBean.getStatus();
                // Only status 200 counts as success; any other status, 201 included, is reported
                // as a failed change.
                if (status == 200) {
                    requestBack.requestSuccessBack(mContext.getString(R.string.password_change_success));
                } else {
                    requestBack.requestErrorBack(mContext.getString(R.string.fail_change_password));
                }
            }
        });
    }
    //修改用户信息接口
    @Override
    public void putUserInfo(String userName, String emailaddr, String numberaddr, String addresstext, String cookie, RequestBack requestBack) {
        // Builds nested JSON in the form {"email","phone","clientUserInfo":{"address","name"}}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", emailaddr);
            jsonObject.put("phone", numberaddr);
            JSONObject clientUserInfo = new JSONObject();
            clientUserInfo.put("address", addresstext);
            clientUserInfo.put("name", userName);
            jsonObject.put("clientUserInfo", clientUserInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);
        // putJson takes the cookie string itself plus a raw OkHttp Callback, so the body is read
        // and parsed here rather than inside OkhttpUtil.
        OkhttpUtil.putJson("https://app.datacenter.example/sjtyApi/app/clientUser/update",
                jsonObject.toString(), cookie, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        requestBack.requestErrorBack(mContext.getString(R.string.modify_fail_network));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseData = Objects.requireNonNull(response.body()).string();
                        Gson gson = new Gson();
                        BaseBean baseBean = gson.fromJson(responseData, BaseBean.class);
                        int status = baseBean.getStatus();
                        if (status == 200) {
                            requestBack.requestSuccessBack(mContext.getString(R.string.user_modify_success));
                        } else {
                            requestBack.requestErrorBack(mContext.getString(R.string.modify_fail));
                        }
                    }
                });
    }

    @Override
    public void putHead(String fileStr, RequestBack requestBack) {
        // The image is compressed first, and the file at the returned path is uploaded with a PUT
        // request as multipart part "file" together with productId.
        String cookie = SharedPreferencesHelper.getLoginToken(mContext);
        OkHttpClient okHttpClient = new OkHttpClient();
        String filePath = BitmapUtil.compressImage(fileStr);
        File file = new File(filePath);
        // The part is labelled image/jpeg whatever format compressImage produced.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg; charset=utf-8"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .addFormDataPart("file", file.getName(), fileBody)
                .addFormDataPart("productId", GetNetData.PRODUCT_ID)
                .build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("Cookie", cookie)
                .url("https://app.datacenter.example/sjtyApi/app/clientUser/updatePortrait")
                .put(requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requestBack.requestErrorBack(mContext.getString(R.string.image_fail));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(responseData, BaseBean.class);
                int status = baseBean.getStatus();
                // The compressed file is deleted only after status 200. On a network failure or
                // any other status it stays on disk.
                if (status == 200) {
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

    //意见反馈
    @Override
    public void feedBack(String content, RequestBack requestBack) {
        // The feedback text is sent as JSON under the key "context" together with productId, using
        // the stored login cookie.
        String cookie = SharedPreferencesHelper.getLoginToken(mContext);
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);
        Map<String, String> params = new HashMap<>();
        params.put("context", content);
        params.put("productId", GetNetData.PRODUCT_ID);
        String url = "https://app.datacenter.example/sjtyApi/app/feedback/add";
        OkhttpUtil.okHttpPostJson(url, new Gson().toJson(params), header, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                requestBack.requestErrorBack(mContext.getString(R.string.send_faild));
            }

            @Override
            public void onResponse(String response) {
                Log.e("success", response);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                int status = baseBean.getStatus();
                // Only status 200 counts as success.
                if (status == 200) {
                    requestBack.requestSuccessBack(mContext.getString(R.string.feedback_success));
                } else {
                    requestBack.requestErrorBack(mContext.getString(R.string.send_faild));
                }
            }
        });
    }

    //设备重命名
    @Override
    public void reNameEquipment(String sn, String name, RequestBack requestBack) {
        String cookie = SharedPreferencesHelper.getLoginToken(mContext);
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);
        // A TreeMap sorts the form fields by key, so name is sent before uuids. sn is sent as the
        // value of uuids.
        final Map<String, String> params = new TreeMap<>();
        params.put("uuids", sn);
        params.put("name", name);

        String url = "https://app.datacenter.example//sjtyApi/app/upsData/updateNameWithUuids";
        OkhttpUtil.okHttpPost(url, params, header, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e("failed", e.toString());
                // This method returns fixed English strings rather than resource strings, so its
                // messages are not localized.
                requestBack.requestErrorBack("failed network");
            }

            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                int status = baseBean.getStatus();
                if (status == 200) {
                    requestBack.requestSuccessBack("success");
                } else {
                    requestBack.requestErrorBack("failed");
                }
            }
        });
    }

    //获取提示列表
    @Override
    public void getTipsList(int size, RequestBack requestBack) {
        // size becomes the limit string, so 10 is sent as "10". The TreeMap sends limit before
        // productId.
        Map<String, String> params = new TreeMap<>();
        String limit = size + "";
        params.put("limit", limit);
        params.put("productId", GetNetData.PRODUCT_ID);

        String cookie = SharedPreferencesHelper.getLoginToken(mContext);
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);

        String getInfoUrl = "https://app.datacenter.example//sjtyApi/app/tips/getTipsList";
        OkhttpUtil.okHttpGet(getInfoUrl, params, header, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                requestBack.requestErrorBack(mContext.getString(R.string.request_fail));
            }

            @Override
            public void onResponse(String response) {
                Log.e("suc", response);
                BaseBean baseBean = new BaseBean<>();
                // The BaseBean built by analysisTipsList replaces the new one created on the line
                // above; the whole bean goes to the caller on status 200.
                baseBean = AnalysisDataUtils.analysisTipsList(response);
                if (baseBean.getStatus() == 200) {
                    requestBack.requestSuccessBack(baseBean);
                } else {
                    requestBack.requestErrorBack(mContext.getString(R.string.request_fail));
                }
            }
        });
    }

    //获取意见反馈列表
    @Override
    public void getfeedbackList(RequestBack requestBack) {
        String cookie = SharedPreferencesHelper.getLoginToken(mContext);
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);
        String getInfoUrl = "https://app.datacenter.example/sjtyApi/app/feedback/getList";
        OkhttpUtil.okHttpGet(getInfoUrl, null, header, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                requestBack.requestErrorBack(mContext.getString(R.string.request_fail));
            }

            @Override
            public void onResponse(String response) {
                Log.e("suc", response);
                // The whole parsed BaseBean is passed to the caller rather than only its data.
                BaseBean myFeedBack = AnalysisDataUtils.analysisFeedbackList(response);
                if (myFeedBack.getStatus() == 200) {
                    requestBack.requestSuccessBack(myFeedBack);
                } else {
                    requestBack.requestErrorBack(mContext.getString(R.string.request_fail));
                }
            }

        });
    }

    //AD接口
    @Override
    public void getAdPutProductByType(int type, int pageNumber, RequestBack requestBack) {
        String cookie = SharedPreferencesHelper.getLoginToken(mContext);
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);
        // type and pageNumber are turned into strings, and the page number is sent under the key
        // page.
        final Map<String, String> params = new TreeMap<>();
        params.put("type", type + "");
        params.put("page", pageNumber + "");

        String getInfoUrl = "https://app.datacenter.example//sjtyApi/app/adPutProduct/page";
        OkhttpUtil.okHttpGet(getInfoUrl, params, header, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                requestBack.requestErrorBack(mContext.getString(R.string.request_fail));
            }

            @Override
            public void onResponse(String response) {
                Log.e("suc", response);
                // Parsing is done by analysisAdList, and only status 200 counts as success.
                BaseBean baseBean = AnalysisDataUtils.analysisAdList(response);
                if (baseBean.getStatus() == 200) {
                    requestBack.requestSuccessBack(baseBean);
                } else {
                    requestBack.requestErrorBack(mContext.getString(R.string.request_fail));
                }
            }
        });
    }

    //上报设备首次使用
    public void fristUsedTime(String mac, RequestBack requestBack) {
        // Reports the first use of the device identified by mac, using the stored login cookie.
        String cookie = SharedPreferencesHelper.getLoginToken(mContext);
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);
        Map<String, String> params = new HashMap<>();
        String result = "";
        try {
            // The mac is URL-decoded for the JSON body, so "AA%3ABB" becomes "AA:BB". A malformed
            // escape such as a lone "%" throws IllegalArgumentException, which this catch does not
            // handle.
            result = URLDecoder.decode(mac, "UTF-8");
            params.put("mac", result);

        } catch (UnsupportedEncodingException e) {
            // If the mac is not added, the body serializes to an empty JSON object.
            e.printStackTrace();
        }
        // The query string carries the mac exactly as passed in, still encoded, while the body
        // carries the decoded form.
        String url = "https://app.datacenter.example//sjtyApi/app/distributorMac/fisrtUsed?mac=" + mac;
        OkhttpUtil.okHttpPostJson(url, new Gson().toJson(params), header, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                requestBack.requestErrorBack(mContext.getString(R.string.send_faild));
            }

            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                int status = baseBean.getStatus();
                if (status == 200) {
                    // Success reuses the feedback success string as its message.
                    requestBack.requestSuccessBack(mContext.getString(R.string.feedback_success));
                } else {
                    requestBack.requestErrorBack(mContext.getString(R.string.send_faild));
                }
            }
        });
    }

    //获取设备首次使用时间
    public void getfristUsedTime(String mac, RequestBack reqestBack) {
        // Follows the same decode steps as fristUsedTime, but sends the decoded mac as a GET
        // parameter.
        String cookie = SharedPreferencesHelper.getLoginToken(mContext);
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);
        Map<String, String> params = new HashMap<>();
        String result = "";
        try {
            result = URLDecoder.decode(mac, "UTF-8");
            params.put("mac", result);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "https://app.datacenter.example//sjtyApi/app/distributorMac/getFisrtUsed";
        OkhttpUtil.okHttpGet(url, params, header, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                reqestBack.requestErrorBack(mContext.getString(R.string.request_fail));
            }

            @Override
            public void onResponse(String response) {
                Log.e("suc", response);
                // analysisFristTime builds the BaseBean, and on status 200 the whole bean is
                // passed to the caller.
                BaseBean baseBean = AnalysisDataUtils.analysisFristTime(response);
                if (baseBean.getStatus() == 200) {
                    reqestBack.requestSuccessBack(baseBean);
                } else {
                    reqestBack.requestErrorBack(mContext.getString(R.string.request_fail));
                }

            }
        });
    }

    /**
     * Registers a push registration id under a tag made from the product and the stored address.
     * No RequestBack is taken, and the outcome is only logged.
     */
    public void sjtyPushRequest(String cookie, String registrationIdStr) {
        String address = SharedPreferencesHelper.getAddress(mContext);
        // Without a stored, non-empty address nothing is sent and the call returns silently, so
        // postLngLat must have saved an address first.
        if (address != null && !address.equalsIgnoreCase("")) {
            Map<String, String> header = new HashMap<>();
            header.put("Cookie", cookie);
            Map<String, String> params = new TreeMap<>();
            params.put("registrationId", registrationIdStr);
            // Spaces become underscores, so product id "P1" with address "New Town" gives the tag
            // "P1_New_Town".
            String addresstag = PRODUCT_ID + "_" + address.replace(" ", "_");
            params.put("tag", addresstag);
            params.put("productId", GetNetData.PRODUCT_ID);
            String url = "https://app.datacenter.example//sjtyApi/app/jpush/add";
            OkhttpUtil.okHttpPostJson(url, new Gson().toJson(params), header, new CallBackUtil.CallBackString() {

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

    //上传用户经纬度
    public void postLngLat(String lat, String lon) {
        // Uploads coordinates and, on status 200, saves the address the server returns.
        String cookie = SharedPreferencesHelper.getLoginToken(mContext);
        // If either value is empty, both are replaced with "0.0", even a valid one. A null value
        // is not caught by this check and passes through unchanged.
        if ("".equals(lat) || "".equals(lon)) {
            lat = "0.0";
            lon = "0.0";
        }

        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);
        // The TreeMap sends lat before lng.
        final Map<String, String> params = new TreeMap<>();
        params.put("lat", lat);
        params.put("lng", lon);
        String getInfoUrl = "https://app.datacenter.example//sjtyApi/app/clientUser/setLngLat";
        OkhttpUtil.okHttpPost(getInfoUrl, params, header, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                Log.e("failed", e.toString());

            }

            @Override
            public void onResponse(String response) {
                Log.e("success", response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    // getInt throws JSONException when status is missing, and so does a body that
                    // is not JSON; the catch logs it and nothing is saved.
                    int status = object.getInt("status");
                    if (status == 200) {
                        String address = object.getString("data");
                        // The stored address is what sjtyPushRequest reads to decide whether to
                        // send and to build its tag.
                        SharedPreferencesHelper.saveAddress(mContext, address);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

}
