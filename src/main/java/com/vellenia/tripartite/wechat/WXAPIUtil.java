/*
 * Starts a WeChat sign-in request from the application context. The app is registered and the
 * request sent only when WeChat is installed; otherwise a long toast is shown and nothing is sent.
 */
package com.vellenia.tripartite.wechat;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.SjtyApplication;
import com.vellenia.junmle.wxapi.WXEntryActivity;

public class WXAPIUtil {

    /** Asks WeChat to sign the user in (the answer comes to WXEntryActivity); says so when WeChat is not installed. */
    public static void viewWXLoginClick() {
        Context context = SjtyApplication.getInstance();
        IWXAPI api = WXAPIFactory.createWXAPI(context, WXEntryActivity.WX_APP_ID, true);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, R.string.no_weichat, Toast.LENGTH_LONG).show();
            return;
        }
        // Registration comes before sendReq so the request goes out under this app id.
        api.registerApp(WXEntryActivity.WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state value travels with the request and can be checked when the answer comes back.
        req.state = "login";
        api.sendReq(req);
    }
}
