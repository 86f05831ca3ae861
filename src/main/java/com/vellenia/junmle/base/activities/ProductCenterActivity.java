/*
 * Shows a product catalogue screen where tapping a series menu changes the title and which product
 * panel is visible, and tapping a product panel opens that device's own activity. On every start
 * it checks three permission groups: Bluetooth, location and storage. While the static flag
 * SjtyApplication.isShow is false, it sets the flag and shows a PermissionDialog listing only the
 * missing groups. Once the flag is set, later starts only update or dismiss a dialog that is
 * already showing. Each dialog row either requests its group with request code 3, 4 or 5 or opens
 * the app's settings page, and onRequestPermissionsResult hides the granted row or dismisses the
 * dialog once all three groups are held.
 */
package com.vellenia.junmle.base.activities;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.junmle.E_200B.activites.MainActivityE200B;
import com.vellenia.junmle.R;
import com.vellenia.junmle.UV_D300.activities.MainActivityUvD300;
import com.vellenia.junmle.base.SjtyApplication;
import com.vellenia.junmle.jiashiqi.ui.activity.JiaShiQiMainActivity;
import com.vellenia.junmle.jiashiqi.utils.DisplayUtils;
import com.vellenia.junmle.jiashiqi.utils.PermissionDialog;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.api.NetDataAd;
import com.vellenia.sjtynetworklibrary.bean.AdBean;
import com.vellenia.sjtynetworklibrary.loadimage.AsyncImageLoader;
import com.vellenia.sjtynetworklibrary.utils.AnalysisDataUtils;

import java.util.List;

public class ProductCenterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ProductCenterActivity";

    private TextView titleText;
    private ImageView backBt;

    private TextView selectProTitleText;

    /**
     * These are the four series menus. The xiangxun and jiashiqi menus also swap the product
     * panel, while the meizhuang and kongjing menus only change selectProTitleText.
     */
    private RelativeLayout xiagnxunProductMenuView;
    private RelativeLayout jiashiqiProductMenuView;
    private RelativeLayout meizhuangProductMenuView;
    private RelativeLayout kongjingProductMenuView;

    /**
     * Only the xiangxun case of onClick changes these: it shows xiagnxunProductMenuViewBg and
     * hides sterilizationProductMenuViewBg.
     */
    private RelativeLayout xiagnxunProductMenuViewBg;
    private RelativeLayout sterilizationProductMenuViewBg;
    private RelativeLayout jiashiqiProductMenuViewBg;
    //选择好产品之后显示该产品的具体信息
    private RelativeLayout uvd300View;
    private RelativeLayout e200BView;

    /**
     * A click on the xiangxun menu or the jiashiqi menu shows one of these panels and hides the
     * other.
     */
    private RelativeLayout xiangxunProView;
    private RelativeLayout jiashiqiProView;

    private RelativeLayout jiashiqi1View;



    /**
     * initDialog must run here, before onStart. The first branch of dialogShow calls
     * mPermissionDialog.show() without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_center);
        initView();
        initDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, including the return from the settings page opened by
        // goSetting, so permissions changed there are checked again.
        dialogShow();
    }

    private void initView(){
        backBt = findViewById(R.id.back);
        backBt.setVisibility(View.GONE);
        titleText = findViewById(R.id.title);
        titleText.setText(getString(R.string.product_center));

        xiagnxunProductMenuView = findViewById(R.id.xiagnxunProductMenuView);
        xiagnxunProductMenuView.setOnClickListener(this);
        jiashiqiProductMenuView = findViewById(R.id.jiashiqiProductMenuView);
        jiashiqiProductMenuView.setOnClickListener(this);
        meizhuangProductMenuView = findViewById(R.id.meizhuangProductMenuView);
        meizhuangProductMenuView.setOnClickListener(this);
        kongjingProductMenuView = findViewById(R.id.kongjingProductMenuView);
        kongjingProductMenuView.setOnClickListener(this);

        sterilizationProductMenuViewBg = findViewById(R.id.sterilizationProductMenuViewBg);
        xiagnxunProductMenuViewBg = findViewById(R.id.xiagnxunProductMenuViewBg);
        jiashiqiProductMenuViewBg = findViewById(R.id.jiashiqiProductMenuViewBg);

        selectProTitleText =  findViewById(R.id.selectProTitleText);

        uvd300View = (RelativeLayout) findViewById(R.id.uvd300View);
        uvd300View.setOnClickListener(this);
        e200BView = (RelativeLayout) findViewById(R.id.e200BView);
        e200BView.setOnClickListener(this);

        xiangxunProView = findViewById(R.id.xiangxunProView);
        jiashiqiProView = findViewById(R.id.jiashiqiProView);

        jiashiqi1View = findViewById(R.id.jiashiqi1View);
        jiashiqi1View.setOnClickListener(this);
    }

    private PermissionDialog mPermissionDialog;
    private void initDialog() {
        mPermissionDialog = new PermissionDialog(this);
        Window window = mPermissionDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Resources.getSystem() reads the device-wide display metrics, not this activity's. The
        // dialog is therefore the full screen width minus DisplayUtils.dp2px(20f) pixels.
        attributes.width = Resources.getSystem().getDisplayMetrics().widthPixels - DisplayUtils.dp2px(20f);
        window.setAttributes(attributes);
        mPermissionDialog.setOnClickListener(new PermissionDialog.OnClickListener() {
            @Override
            public void blueSwitch() {
                // shouldShowRequestPermissionRationale returns false both before any request and
                // after a permanent denial. In both cases this row opens the settings page rather
                // than the system prompt. Request code 3 is matched in onRequestPermissionsResult.
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(ProductCenterActivity.this, permission.BLUETOOTH);
                if (shouldShow) {
                    //去启动权限
                    ActivityCompat.requestPermissions(ProductCenterActivity.this, new String[]{permission.BLUETOOTH,permission.BLUETOOTH_ADMIN}, 3);
                } else {
                    goSetting();
                }
            }

            @Override
            public void locationSwitch() {
                // Same pattern for location: if a rationale is due, both location permissions are
                // requested under code 4; otherwise the settings page opens.
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(ProductCenterActivity.this, permission.ACCESS_FINE_LOCATION);
                if (shouldShow) {
                    //去启动权限
                    ActivityCompat.requestPermissions(ProductCenterActivity.this, new String[]{permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION}, 4);

                } else {
                    goSetting();
                }
            }

            @Override
            public void readWriteSwitch() {
                // Both storage permissions must report a rationale before code 5 is requested. If
                // either one is false, the settings page opens instead.
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(ProductCenterActivity.this, permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(ProductCenterActivity.this, permission.WRITE_EXTERNAL_STORAGE);
                if (shouldShow) {
                    //去启动权限
                    ActivityCompat.requestPermissions(ProductCenterActivity.this, new String[]{permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE}, 5);

                } else {
                   goSetting();
                }
            }
        });
    }




    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * A dialog still showing when the screen goes is dismissed with it, so its window does not
     * outlive the screen.
     */
    @Override
    protected void onDestroy() {
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            mPermissionDialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // The four menu cases only change text and visibility on this screen. The three product
        // cases each start a different device activity and leave this screen on the back stack.
        switch (v.getId()){
            case R.id.xiagnxunProductMenuView:
                selectProTitleText.setText(getString(R.string.xiangxunxilie));
                jiashiqiProView.setVisibility(View.GONE);
                xiangxunProView.setVisibility(View.VISIBLE);
                sterilizationProductMenuViewBg.setVisibility(View.GONE);
                xiagnxunProductMenuViewBg.setVisibility(View.VISIBLE);


                break;
            case R.id.jiashiqiProductMenuView:
                selectProTitleText.setText(getString(R.string.jiashiqixilie));
                xiangxunProView.setVisibility(View.GONE);
                jiashiqiProView.setVisibility(View.VISIBLE);

                break;
            case R.id.meizhuangProductMenuView:
                selectProTitleText.setText(getString(R.string.meizhuangxilie));

                break;
            case R.id.kongjingProductMenuView:
                selectProTitleText.setText(getString(R.string.kongjingxilie));
                break;

            case R.id.uvd300View:
                Intent intent = new Intent();
                intent.setClass(ProductCenterActivity.this, MainActivityUvD300.class);
                startActivity(intent);
                break;

            case R.id.e200BView:
                // The intent variable declared in the uvd300View case is in scope for the whole
                // switch. Each later case assigns it again before use.
                intent = new Intent();
                intent.setClass(ProductCenterActivity.this, MainActivityE200B.class);
                startActivity(intent);
                break;
            case R.id.jiashiqi1View:
                intent = new Intent();
                intent.setClass(ProductCenterActivity.this, JiaShiQiMainActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Requests page 1 with size 100 from NetDataAd.page. Each parsed entry whose type is 2 goes to
     * loadStartPageAd, and a null or empty list does nothing.
     */
    private void getAdList(){
        NetDataAd netDataAd =new NetDataAd();
        netDataAd.page(1, 100, 2, new AbsRequestBack<JsonElement>(false) {

            @Override
            public void requestSuccessBack(JsonElement data) {
                List<AdBean> adList = AnalysisDataUtils.analysisAdList(data);
                if (adList != null && adList.size() > 0) {
                    for (AdBean adBean : adList) {
                        if (adBean.getType() == 2) {
                            loadStartPageAd(adBean);
                        }
                    }
                }

            }
        });

    }



    /**
     * The loader is set to cache to files under the app's cache directory before the download
     * starts. The callback body is empty, so nothing is shown on this screen.
     */
    private void loadStartPageAd(AdBean adBean) {
        AsyncImageLoader asyncImageLoader =new AsyncImageLoader(getApplicationContext());
        asyncImageLoader.setCache2File(true);
        asyncImageLoader.setCachedDir(getApplicationContext().getCacheDir().getAbsolutePath());
        asyncImageLoader.downloadImage(adBean.getImageUrl(), true, new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Connected devices are cleared every time this screen comes to the foreground, including
        // on return from a device activity.
        DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The lifecycle order is onRestart, then onStart, then onResume. A restart therefore
        // clears DeviceConnectedBus here and again in onResume.
        DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
    }



    /**
     * 检查定位权限  true 为开启，false 为没有
     */
    private boolean checkLocation() {
        return checkPermissionAllGranted(new String[]{
                permission.ACCESS_COARSE_LOCATION,
                permission.ACCESS_FINE_LOCATION
        });
    }

    /**
     * 检查文件读写权限  true 为开启，false 为没有
     */
    private boolean checkReadWrite() {
        return checkPermissionAllGranted(new String[]{
                permission.READ_EXTERNAL_STORAGE,
                permission.WRITE_EXTERNAL_STORAGE
        });
    }

    /**
     * 检查蓝牙开关权限  true 为开启，false 为没有
     */
    private boolean checkBle() {
        return checkPermissionAllGranted(new String[]{
                permission.BLUETOOTH,
                permission.BLUETOOTH_ADMIN
        });
    }

    /**
     * 检查多个权限
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * While isShow is false, the flag is set and the dialog opens only if at least one group is
     * missing. Example: Bluetooth and storage are granted but location is not, so only the
     * location row is shown. Once the flag is true, this never opens the dialog again. It only
     * dismisses a showing dialog when all groups are granted, or refreshes its rows otherwise.
     */
    private void dialogShow() {
        if (SjtyApplication.isShow == false) {
            SjtyApplication.isShow = true;
            if (!(checkBle() && checkLocation() && checkReadWrite())) {
                Log.e(TAG, "===onStart:checkBle(): " + checkBle() + " checkLocation(): " + checkLocation() + " checkReadWrite(): " + checkReadWrite());
                // Each row setter receives the negation of its check, so a row is shown exactly
                // when its group is missing.
                mPermissionDialog.show();
                mPermissionDialog.setIsShowLlBlu(!checkBle());
                mPermissionDialog.setIsShowLlLocation(!checkLocation());
                mPermissionDialog.setIsShowLlReadWrite(!checkReadWrite());
            }
        } else {
            // Once the flag is set, a dialog that is not already showing stays closed even if
            // permissions are still missing.
            if (checkBle() && checkLocation() && checkReadWrite()) {
                if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                    mPermissionDialog.dismiss();
                }
            } else {
                if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                    mPermissionDialog.setIsShowLlBlu(!checkBle());
                    mPermissionDialog.setIsShowLlLocation(!checkLocation());
                    mPermissionDialog.setIsShowLlReadWrite(!checkReadWrite());
                }
            }
        }
    }

    /**
     * Each branch reads only grantResults[0]. For these requests that is BLUETOOTH,
     * ACCESS_FINE_LOCATION or READ_EXTERNAL_STORAGE respectively. An empty result array, as on a
     * cancelled request, takes the denied path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 3, 4 and 5 are the ones passed in initDialog for Bluetooth, location and storage.
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (checkLocation() && checkReadWrite()) {
                    if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                        mPermissionDialog.dismiss();
                    }
                } else {
                    if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                        mPermissionDialog.setIsShowLlBlu(false);
                    }
                }
            } else {
                if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                    mPermissionDialog.setIsShowLlBlu(true);
                }
            }
        }
        if (requestCode == 4) {
            // Example: fine location is granted, Bluetooth is held and storage is not. The
            // location row is hidden and the dialog stays open for the storage row. With storage
            // also held, the dialog is dismissed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (checkBle() && checkReadWrite()) {
                    if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                        mPermissionDialog.dismiss();
                    }
                } else {
                    if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                        mPermissionDialog.setIsShowLlLocation(false);
                    }
                }
            } else {
                if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                    mPermissionDialog.setIsShowLlLocation(true);
                }
            }
        }
        if (requestCode == 5) {
            // The storage grant is judged by READ_EXTERNAL_STORAGE alone. The dialog is dismissed
            // only if location and Bluetooth are already held too.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (checkLocation() && checkBle()) {
                    if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                        mPermissionDialog.dismiss();
                    }
                } else {
                    if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                        mPermissionDialog.setIsShowLlReadWrite(false);
                    }
                }
            } else {
                if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                    mPermissionDialog.setIsShowLlReadWrite(true);
                }
            }
        }
    }

    /**
     * Opens this app's own details page in system settings, addressed by a package URI built from
     * getPackageName(). Returning from it triggers onStart and so dialogShow.
     */
    private void goSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
}
