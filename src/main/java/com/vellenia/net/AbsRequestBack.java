package com.vellenia.net;

import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vellenia.junmle.base.SjtyApplication;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;
import com.vellenia.sjtynetworklibrary.R;
import com.vellenia.sjtynetworklibrary.utils.CallBackUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callbacks of one server call, run on the main thread. A reply {status, message, data} with status
 * 200 or 201 is a success, {@link #SESSION_EXPIRED} asks to log in again, any other status is a
 * refusal; a call that gets no reply is an error. requestFailAlway follows every failure with its
 * message. The flags: show the server's message as a toast on success (default no) and show
 * failures as a toast (default yes).
 */
public class AbsRequestBack<T> {
    public static final int SESSION_EXPIRED = 401;
    private final boolean showSuccess;
    private final boolean showFail;
    private String message;
    private int status;

    public AbsRequestBack() {
        this(false, true);
    }

    public AbsRequestBack(boolean showSuccess) {
        this(showSuccess, true);
    }

    public AbsRequestBack(boolean showSuccess, boolean showFail) {
        this.showSuccess = showSuccess;
        this.showFail = showFail;
    }

    public void requestSuccessBack(T data) {
        if (showSuccess) {
            toast(message);
        }
    }

    public void requestFailAlway(String message) {
    }

    public void requestErrorBack(String error) {
        if (showFail) {
            toast(error);
        }
    }

    public void requestBussFailBack(String bussError) {
        if (showFail) {
            toast(bussError);
        }
    }

    public void requestReLoginBack() {
        if (showFail) {
            toast(message);
        }
    }

    /**
     * The OkHttp callback that hands the reply to this object; data reaches requestSuccessBack as
     * the given type (String or JsonElement). A "Cookie" header in a reply is the session: it is
     * kept as the login token, which later calls send back.
     */
    public CallBackUtil.CallBackDefault reply(Class<T> type) {
        return new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                String error = SjtyApplication.getInstance().getString(R.string.request_fail);
                requestErrorBack(error);
                requestFailAlway(error);
            }

            @Override
            public void onResponse(Response response) {
                String cookie = response.header("Cookie");
                if (cookie != null) {
                    SharedPreferencesHelper.saveLoginToken(SjtyApplication.getInstance(), cookie.replace("=", "ID="));
                }
                JsonObject body;
                try {
                    body = JsonParser.parseString(response.body().string()).getAsJsonObject();
                } catch (Exception e) {
                    onFailure(null, e);
                    return;
                }
                status = body.get("status").getAsInt();
                message = body.has("message") && !body.get("message").isJsonNull() ? body.get("message").getAsString() : "";
                JsonElement data = body.get("data");
                if (status == 200 || status == 201) {
                    requestSuccessBack(type == String.class
                            ? type.cast(data == null || data.isJsonNull() ? null : data.getAsString()) : type.cast(data));
                    return;
                }
                if (status == SESSION_EXPIRED) {
                    requestReLoginBack();
                } else {
                    requestBussFailBack(message);
                }
                requestFailAlway(message);
            }
        };
    }

    /** The reply's status; 0 until one came. */
    public int getStatus() {
        return status;
    }

    private void toast(String text) {
        if (text != null && !text.isEmpty()) {
            Toast.makeText(SjtyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
