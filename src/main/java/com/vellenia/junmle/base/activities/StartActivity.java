/*
 * Runs the app's launch screen: on first launch it shows a user-agreement dialog, and after
 * acceptance it checks Bluetooth, location services and runtime permissions in that order. Each
 * branch of that chain ends by posting message 2 to the handler, which drives a one-second
 * countdown that opens ProductCenterActivity. On later launches the agreement status is already
 * stored, so onCreate starts the countdown directly. Meanwhile the start-page ad image is shown
 * from a cached URL and refreshed from the server, and the device is registered with JPush under a
 * city tag. The skip, login and sign-up buttons remove the pending countdown message, which stops
 * the timer.
 */
package com.vellenia.junmle.base.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonElement;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.loginAndRegister.LoginActivity;
import com.vellenia.junmle.base.loginAndRegister.SignUpActivity;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;
import com.vellenia.junmle.jiashiqi.utils.DisplayUtils;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.api.NetDataAd;
import com.vellenia.net.api.NetDataAuth;
import com.vellenia.net.api.NetDataJpush;
import com.vellenia.sjtynetworklibrary.bean.AdBean;
import com.vellenia.sjtynetworklibrary.loadimage.AsyncImageLoader;
import com.vellenia.sjtynetworklibrary.utils.AnalysisDataUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StartActivity extends Activity {

    private TextView adTimeText;
    private ImageView adImageView;

    /**
     * Countdown value in seconds, lowered by one per message 2; navigation happens on the tick
     * that finds it at 1.
     */
    private int adTime = 3;

    /**
     * Request codes let onActivityResult tell the Bluetooth prompt apart from the location
     * settings screen.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2;
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    private Button skipBt;

    // IWXAPI 是第三方app和微信通信的openApi接口
    private IWXAPI api;

    /**
     * Holds the agreement dialog; it stays null until userAgreementDialog first runs and is
     * checked there to avoid showing a second copy.
     */
    private Dialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // When an existing task is brought to the front, this new launch screen closes at once so
        // the running app resumes instead of restarting the splash.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_start);



        int userAgaramentStatus = SharedPreferencesHelper.getInstance(getApplicationContext()).getUserAgarmentStatus();
        // Status 0 means the agreement was never accepted; the countdown is then started only
        // after acceptance, at the end of the permission chain.
        if (userAgaramentStatus == 0) {
            userAgreementDialog();
        } else {

            initView();
            getAdList();
            addJPush();

            // First tick after one second; with adTime at 3 the screen advances after three ticks,
            // about three seconds.
            handler.sendEmptyMessageDelayed(2, 1000);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Created during construction on the main thread, so messages are handled on the UI thread and
     * can touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    int autoLoginStatus = SharedPreferencesHelper.getAutoLogin(getApplication());

                    break;

                case 1:

                    String result = (String) msg.obj;

                    break;

                case 2:
                    // Trace from 3: the first tick sets 2 and shows "2", the second sets 1 and
                    // shows "1", the third sees 1 and leaves for ProductCenterActivity.
                    if (adTime == 1) {
                        Intent intent = new Intent(StartActivity.this, ProductCenterActivity.class);
                        startActivity(intent);
                        StartActivity.this.finish();
                    } else {
                        adTime -= 1;
                        adTimeText.setText("" + adTime);
                        // Each tick schedules the next one, so removing message 2 anywhere stops
                        // the whole countdown.
                        handler.sendEmptyMessageDelayed(2, 1000);

                    }
                    break;
                case 4:
                    // Makes the login and sign-up buttons respond to taps again.
                    Button loginBt = findViewById(R.id.loginBt);
                    loginBt.setClickable(true);
                    Button signBt = findViewById(R.id.signBt);
                    signBt.setClickable(true);
                    break;
            }
        }
    };


    private void initView() {

        adTimeText = findViewById(R.id.adTimeText);
        skipBt = findViewById(R.id.skipBt);
        skipBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the pending tick so the countdown cannot start ProductCenterActivity a
                // second time after this navigation.
                handler.removeMessages(2);

                Intent intent = new Intent(StartActivity.this, ProductCenterActivity.class);
                startActivity(intent);
                StartActivity.this.finish();
            }
        });

        Button loginBt = findViewById(R.id.loginBt);
        loginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(StartActivity.this, LoginActivity.class);
                startActivity(intent);

                // The splash stays underneath LoginActivity, but with the tick removed it no
                // longer advances by itself.
                handler.removeMessages(2);
            }
        });

        Button signBt = (Button) findViewById(R.id.signBt);
        signBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(StartActivity.this, SignUpActivity.class);
                startActivity(intent);

                handler.removeMessages(2);
            }
        });

        adImageView = findViewById(R.id.adImageView);


        // A stored auto-login value of 1 hides both buttons, leaving only the countdown and the
        // skip button.
        int autoLoginStatus = SharedPreferencesHelper.getAutoLogin(getApplication());
        if (autoLoginStatus == 1) {
            loginBt.setVisibility(View.GONE);
            signBt.setVisibility(View.GONE);
        } else {
            loginBt.setVisibility(View.VISIBLE);
            signBt.setVisibility(View.VISIBLE);
        }


    }




    private void openPermission() {
        // The same six permissions are checked and, if any is missing, requested together; the
        // result arrives in onRequestPermissionsResult under MY_PERMISSION_REQUEST_CODE.
        if (checkPermissionAllGranted(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,//读取存储权限
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.WRITE_EXTERNAL_STORAGE

        })) {
            handler.sendEmptyMessageDelayed(2, 1000);
            return;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{//Android6.0后需要动态申请权限
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, MY_PERMISSION_REQUEST_CODE);//权限请求的识别码
        }
    }

    /**
     * Stops at the first permission not granted; an empty array returns true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    /**
     * 调用ActivityCompat.requestPermissions(）实现权限申请
     * @param requestCode 权限请求的识别码
     * @param permissions 申请的权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            // 所有权限都被授予时才继续
            boolean allGranted = true;
            // If the request was interrupted, grantResults can be empty, allGranted stays true,
            // and the countdown starts.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                handler.sendEmptyMessageDelayed(2, 1000);
            }else {
                // Any denied permission shows the explanation dialog instead of requesting again.
                openAppDetails();
            }
        }
    }



    private void openAppDetails() {
        Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Dialog width is the screen width less DisplayUtils.dp2px(40f) pixels, leaving a margin
        // on both sides.
        lp.width = getResources().getDisplayMetrics().widthPixels - DisplayUtils.dp2px(40f);
        lp.horizontalMargin = 0f;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.WHITE);
        // Not cancelable, so only the two buttons can close it; both resume the countdown, so the
        // app proceeds whichever is chosen.
        dialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.item_request_dialog, null, false);

        TextView okTv = view.findViewById(R.id.tv_ok);
        TextView cancelTv = view.findViewById(R.id.tv_cancel);

        okTv.setOnClickListener(v -> {
            dialog.dismiss();
            handler.sendEmptyMessageDelayed(2, 1000);
        });
        cancelTv.setOnClickListener(v -> {
            dialog.dismiss();
            handler.sendEmptyMessageDelayed(2, 1000);
        });

        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than the two above are ignored.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Once Bluetooth is on, the next step is checking location, then the permissions.
                // Refusing to turn Bluetooth on closes the splash screen.
                if (resultCode == RESULT_OK) {

                    boolean locationEnabled = isLocationEnable(this);
                    if (!locationEnabled) {
                        //不可用，打开定位服务
                        setLocationService();
                    } else {
                        openPermission();
                    }

                } else if (resultCode == RESULT_CANCELED) {
                    this.finish();
                }
                break;
            case REQUEST_CODE_LOCATION_SETTINGS:
                // If location is still off on return from settings, the settings screen opens
                // again. It keeps opening until a provider is enabled, then the permissions follow.
                boolean locationEnabled = isLocationEnable(this);
                if (!locationEnabled) {
                    //不可用，打开定位服务
                    setLocationService();
                } else {
                    openPermission();
                }

                break;
        }

    }

    /**
     * The steps run in a fixed order: Bluetooth, then location services, then runtime permissions.
     * A phone without Bluetooth skips the Bluetooth step. Permissions are only requested when
     * running on API 23 or higher; below that the countdown starts at once.
     */
    private void openBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The chain continues in onActivityResult under REQUEST_ENABLE_BT once the system
            // prompt returns.
            startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
        } else {

            boolean locationEnabled = isLocationEnable(this);
            if (!locationEnabled) {
                //不可用，打开定位服务
                setLocationService();
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    openPermission();
                } else {
                    handler.sendEmptyMessageDelayed(2, 1000);
                }
            }
        }
    }

    /**
     * Returns true when either the network or the GPS provider is enabled; with both off, callers
     * open the location settings screen.
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (networkProvider || gpsProvider) {
            return true;
        }
        return false;
    }


    /**
     * 不可用，打开定位服务
     */
    private void setLocationService() {
        Intent locationIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Logs in with the stored user name and password; failure opens LoginActivity without closing
     * the splash, and success posts one countdown tick after a second.
     */
    private void autoLogin() {

        String username = SharedPreferencesHelper.getUserName(getApplication());
        String password = SharedPreferencesHelper.getUserPsw(getApplication());


        NetDataAuth netDataAuth = new NetDataAuth();
        netDataAuth.loginWithPwd(username, password, new AbsRequestBack<String>(false) {

            @Override
            public void requestFailAlway(String message) {
                super.requestFailAlway(message);
                Intent intent = new Intent();
                intent.setClass(StartActivity.this, LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void requestSuccessBack(String result) {
                super.requestSuccessBack(result);
                Message message = new Message();
                message.what = 2;
                handler.sendMessageDelayed(message, 1000);

            }
        });
    }


    /**
     * 获取开屏页广告图
     */
    private void getAdList() {

        // A previously saved ad URL is shown at once, before the server answers.
        String oldAdUrl = SharedPreferencesHelper.getString(StartActivity.this, "startAd", null);
        if (oldAdUrl != null) {
            AdBean bean = new AdBean();
            bean.setImageUrl(oldAdUrl);
            loadStartPageAd(bean);
        }

        NetDataAd netDataList = new NetDataAd();
        // Fetches page 1 with up to 100 ads; only the first ad in the parsed list is used.
        netDataList.page(1, 100, 0, new AbsRequestBack<JsonElement>(false, false) {
            @Override
            public void requestSuccessBack(JsonElement elements) {
                List<AdBean> adList = AnalysisDataUtils.analysisAdList(elements);
                if (adList != null && adList.size() > 0) {
                    String adUrl = adList.get(0).getImageUrl();
                    // The image is saved and reloaded only when the first ad's URL differs from
                    // the cached one; with nothing cached, oldAdUrl is null, so the new URL is
                    // always stored.
                    if (!adUrl.equals(oldAdUrl)) {
                        SharedPreferencesHelper.saveString(StartActivity.this, "startAd", adList.get(0).getImageUrl());

                        loadStartPageAd(adList.get(0));
                    }
                }
            }

            @Override
            public void requestFailAlway(String message) {
                super.requestFailAlway(message);
            }
        });

    }


    /**
     * 开屏页广告图
     *
     * @param adBean
     */
    private void loadStartPageAd(AdBean adBean) {
        // A new loader is made for each call, caching the downloaded file in the app's cache
        // directory.
        final AsyncImageLoader imageLoader = new AsyncImageLoader(
                getApplicationContext());
        imageLoader.setCache2File(true);
        imageLoader.setCachedDir(this.getApplicationContext()
                .getCacheDir().getAbsolutePath());


        String imageUrl = adBean.getImageUrl();
        imageLoader.downloadImage(imageUrl, true,
                new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void onImageLoaded(final Bitmap bitmap, String imageUrl) {

                        // A null bitmap leaves the image view as it was.
                        if (bitmap != null) {

                            adImageView.setImageBitmap(bitmap);
                            adImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });

                        }
                    }
                });
    }




    /**
     * 添加极光推送的标签
     */
    private void addJPush() {
        String loginToken = SharedPreferencesHelper.getLoginToken(this);

        // The device's JPush registration ID is sent with the tag so the server can address this
        // device by city.
        String registrationID = JPushInterface.getRegistrationID(getApplicationContext());

        String city = SharedPreferencesHelper.getAddress(this);
        // The tag is built from the stored address by NetDataJpush.formatTagByCity.
        String tag = NetDataJpush.formatTagByCity(city);
        NetDataJpush netDataJpush = new NetDataJpush();
        netDataJpush.add(registrationID, tag, new AbsRequestBack<JsonElement>(false, false) {
        });

        Set<String> tags = new HashSet<>();
        tags.add(tag);
        // Sets the device's local JPush tags to a set with this single tag, using sequence 0.
        JPushInterface.setTags(this, 0, tags);
    }



    public void userAgreementDialog() {

        // Returns while the dialog is showing so repeated calls do not stack dialogs.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(StartActivity.this);
        View v = inflater.inflate(R.layout.user_agament_dialog, null);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
        loadingDialog = new Dialog(StartActivity.this, R.style.loading_dialog);
        // Fills the screen and, with setCancelable(false), cannot be closed with the back key;
        // only the two buttons close it.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        loadingDialog.setCancelable(false);

        TextView agreementTxt = v.findViewById(R.id.view5);
        // Opens the agreement in WebViewActivity with "url" and "title" extras; the dialog remains
        // open beneath it.
        agreementTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(StartActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://files.example/webHtml/html/pdfjs/web/viewer.html?file=http://files.example/webFile/file/1256460410355527682/1256460513468297218/pdf_xieyi.pdf");
                bundle.putString("title", getString(R.string.user_agreement));
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        TextView privacyPolicyTxt = v.findViewById(R.id.view7);
        // Same as above for the privacy policy page.
        privacyPolicyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(StartActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.brand.example/privacypolicy/071015094941.html");
                bundle.putString("title", getString(R.string.privacy_policy));

                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        Button notUseBt = v.findViewById(R.id.notUseBt);
        // Declining closes the dialog and the launch screen; nothing is saved, so the dialog
        // appears again next launch.
        notUseBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
                StartActivity.this.finish();
            }
        });

        Button okBt = v.findViewById(R.id.okBt);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
                // Storing 1 makes later launches skip this dialog and start the countdown straight
                // from onCreate.
                SharedPreferencesHelper.getInstance(StartActivity.this).saveUserAgarmentStatus(1);

                initView();
                getAdList();
                addJPush();

                // Starts the Bluetooth, location and permission chain; its last step starts the
                // countdown, which onCreate did not start on this path.
                openBluetooth();
            }
        });

        loadingDialog.show();
    }


}
