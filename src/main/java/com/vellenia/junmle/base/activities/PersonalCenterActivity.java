/*
 * Shows the signed-in user's profile and lets the user edit it. On create it fetches the user,
 * fills the name, phone, email and address rows, and each row opens one shared input dialog. Name
 * and address edits send the whole held ClientUser through putUserInfo, while phone and email
 * edits send the typed text through updatePhoneEmailByCode. Every successful update fetches the
 * user again, which replaces clientUser and redraws the rows. A new portrait runs icon tap,
 * permission check, ENTRANCE message, bottom dialog, album or camera, crop, compress and upload,
 * with tempFile and fileUri carrying state between the steps.
 */
package com.vellenia.junmle.base.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.JsonElement;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.SjtyApplication;
import com.vellenia.junmle.base.loginAndRegister.LoginActivity;
import com.vellenia.junmle.base.view.BottomDialog;
import com.vellenia.junmle.base.view.LoadingDialog;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.api.NetDataAuth;
import com.vellenia.net.api.NetDataClientUser;
import com.vellenia.net.bean.ClientUser;
import com.vellenia.net.bean.ClientUserInfo;
import com.vellenia.net.bean.ReBean;
import com.vellenia.sjtynetworklibrary.loadimage.AsyncImageLoader;
import com.vellenia.net.util.StrUtil;
import com.vellenia.sjtynetworklibrary.utils.BitmapUtil;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

/**
 * Implements BottomDialog.SetOnClickListen so the bottom dialog can call back into choosePhoto,
 * takePhoto and cancel.
 */
public class PersonalCenterActivity extends BaseActivity implements BottomDialog.SetOnClickListen {

    /**
     * 照相
     */
    private static final int TOP_BG_CAMERA_REQUEST_CODE = 2;

    /**
     * 相册
     */
    private static final int TOP_BG_ALBUM_REQUEST_CODE = 1;

    /**
     * 剪切
     */
    private static final int TOP_BG_CROP_REQUEST_CODE = 3;

    /**
     * No call in this class starts a request with this code; if a result arrives with it,
     * onActivityResult runs the permission path again.
     */
    private static final int REQUEST_ENABLE_BT = 5;


    /**
     * Message.what value that makes handler show the bottom dialog. It shares the value 1 with
     * TOP_BG_ALBUM_REQUEST_CODE, but messages and activity request codes are separate channels, so
     * the two do not clash.
     */
    private static final int ENTRANCE = 1;

    private static final int MY_PERMISSION_REQUEST_CODE = 10000; // 权限申请的请求码

    /**
     * Filled in initView and read by both checkPermissionAllGranted and requestPermissions, so
     * initView must run before any icon tap.
     */
    private String[] photoPermissions;

    /**
     * UI
     */

    private ImageView backBt;
    private TextView titleText;

    private CircleImageView personalIcon;

    private TextView nameValue;

    private TextView phoneValue;

    private TextView emailValue;

    private TextView addressValue;

    private Button loginOutBt;

    private RelativeLayout nameView;
    private RelativeLayout phoneView;
    private RelativeLayout emailView;
    private RelativeLayout addressView;

    /**
     * Output URI of the last crop request, set in cropPhoto and read when the crop result comes
     * back; it stays null until a crop has been started.
     */
    private Uri fileUri;
    private BottomDialog dialog;
    /**
     * Photo target created by getPicFromCamera and read again when the camera result comes back,
     * so both steps must see the same instance.
     */
    private File tempFile;

    /**
     * Held copy of the user. The edit dialog writes into it, and putUserInfo sends it.
     */
    private ClientUser clientUser;

    /**
     * One Dialog reused for every field edit; its content view is replaced each time it opens.
     */
    Dialog changeInfoDailog;

    private LoadingDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        // An empty user with an empty info object lets a name or address edit write into
        // getClientUserInfo() before the first fetch has returned.
        clientUser = new ClientUser();
        ClientUserInfo clientUserInfo = new ClientUserInfo();
        clientUser.setClientUserInfo(clientUserInfo);
        initView();
        // 获取信息
        getUserInfo();

    }

    /**
     * Bound to the main looper, so the bottom dialog is shown on the UI thread after the current
     * callback returns; the old-SDK path, the already-granted path and the permission callback all
     * go through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ENTRANCE) {
                dialog.show(PersonalCenterActivity.this);
            }

        }
    };


    private void initView() {
        // Both camera and storage permissions must be held before the picker is shown.
        photoPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        dialog = new BottomDialog();
        dialog.setListen(this);
        loadDialog = new LoadingDialog(this);

        backBt = (ImageView) findViewById(R.id.back);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(getString(R.string.personal_information));

        personalIcon = (CircleImageView) findViewById(R.id.personalIcon);
        personalIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker shows once the camera and storage permissions are held.
                openPermissions();
            }
        });


        nameValue = (TextView) findViewById(R.id.nameValue);

        phoneValue = (TextView) findViewById(R.id.phoneValue);

        emailValue = (TextView) findViewById(R.id.emailValue);

        addressValue = (TextView) findViewById(R.id.addressValue);

        nameView = (RelativeLayout) findViewById(R.id.nameView);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeInfoDailog(nameValue, "name");
            }
        });

        phoneView = (RelativeLayout) findViewById(R.id.phoneView);
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeInfoDailog(phoneValue, "phone");
            }
        });

        emailView = (RelativeLayout) findViewById(R.id.emailView);
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeInfoDailog(emailValue, "email");
            }
        });

        addressView = (RelativeLayout) findViewById(R.id.addressView);
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeInfoDailog(addressValue, "address");
            }
        });

        loginOutBt = (Button) findViewById(R.id.loginOutBt);
        loginOutBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout writes 0 for auto login and an empty password, calls exit on the
                // application, starts LoginActivity, then ends the process with System.exit.
                SharedPreferencesHelper.saveAutoLogin(getApplication(), 0);
                SharedPreferencesHelper.saveUserPsw(getApplicationContext(), "");
                SjtyApplication.getInstance().exit();
                Intent intent = new Intent();
                intent.setClass(PersonalCenterActivity.this, LoginActivity.class);
                startActivity(intent);
                System.exit(0);
            }
        });
    }


    /**
     * 个人信息
     *
     * @param textView
     * @param showType
     */
    public void changeInfoDailog(final TextView textView, final String showType) {
        // A second tap while the dialog is already showing does nothing.
        if (changeInfoDailog != null && changeInfoDailog.isShowing()) {
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // A fresh layout is inflated on every open, so the input starts empty and the listeners
        // below bind to the new views.
        final View layout = layoutInflater.inflate(R.layout.change_personal_info_dialog, null);
        RelativeLayout rlError = (RelativeLayout) layout.findViewById(R.id.dialog_view);
        // The Dialog object is created only on the first call and reused after that.
        if (null == changeInfoDailog) {
            changeInfoDailog = new Dialog(this, R.style.loading_dialog);
        }

        changeInfoDailog.setCancelable(false);
        changeInfoDailog.setCanceledOnTouchOutside(true);
        changeInfoDailog.setContentView(rlError, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        changeInfoDailog.show();

        TextView titleText = (TextView) layout.findViewById(R.id.titleText);
        // Only phone, address and email get a built title; for "name" the layout's own title text
        // stays.
        if (showType.equalsIgnoreCase("phone")){
            titleText.setText(getString(R.string.please_input) + getString(R.string.phone));
        } else if (showType.equalsIgnoreCase("address")){
            titleText.setText(getString(R.string.please_input) + getString(R.string.address));
        } else if (showType.equalsIgnoreCase("email")){
            titleText.setText(getString(R.string.please_input) + getString(R.string.email));
        }

        Button cancelBt = (Button) layout.findViewById(R.id.cancelBt);
        final EditText inputExit  = (EditText) layout.findViewById(R.id.inputExit);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeInfoDailog.dismiss();
            }
        });
        Button sureBt = (Button) layout.findViewById(R.id.sureBt);
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input returns without dismissing, so the dialog stays open until text is
                // entered or cancel is pressed.
                final String showStr = inputExit.getText().toString();
                if (showStr.equalsIgnoreCase("")){
                    return;
                }
                if (showType.equalsIgnoreCase("name")) {
                    clientUser.getClientUserInfo().setName(showStr);
                    updateUserInfo();
                } else if (showType.equalsIgnoreCase("phone")){
                    clientUser.setPhone(showStr);
                    updateUserInfo(showStr);
                } else if (showType.equalsIgnoreCase("address")){
                    clientUser.getClientUserInfo().setAddress(showStr);
                    updateUserInfo();
                } else if (showType.equalsIgnoreCase("email")){
                    clientUser.setEmail(showStr);
                    updateUserInfo(showStr);
                }
                // Dismissed as soon as the request starts; the result arrives later and only a
                // success refreshes the rows.
                changeInfoDailog.dismiss();

            }
        });
    }



    /**
     * 获取个人信息
     */
    private void getUserInfo() {
        // Called on create and after each successful update. Only success is handled here; a
        // failure leaves the previous clientUser and rows as they were.
        NetDataClientUser dataClientUser = new NetDataClientUser();
        dataClientUser.getUserInfo(new AbsRequestBack<JsonElement>() {
            @Override
            public void requestSuccessBack(JsonElement reJsonObject) {
                super.requestSuccessBack(reJsonObject);
                // Replaces the held user entirely, so any local edits not yet confirmed by the
                // server are dropped.
                clientUser = ReBean.getBean(reJsonObject, ClientUser.class);
                // Clears the password on the held copy, which is the same object later sent by
                // putUserInfo for name and address edits.
                clientUser.setPassword(null);
                loadPortrait(clientUser);
                setUserInfo(clientUser);
            }
        });
    }


    /**
     * 更新个人信息 (手机、邮箱)
     */
    private void updateUserInfo(String code) {
        NetDataAuth netDataAuth = new NetDataAuth();
        // The typed phone or email is the first argument and a fixed string is the second; on
        // success the user is fetched again so the rows show the server's values.
        netDataAuth.updatePhoneEmailByCode(code, "YOUR_AUTH_CODE", new AbsRequestBack<JsonElement>(true) {
            @Override
            public void requestSuccessBack(JsonElement reJsonObject) {
                super.requestSuccessBack(reJsonObject);
                getUserInfo();
            }

            // These error overrides only call through to the base callback and add no handling of
            // their own.
            @Override
            public void requestErrorBack(String error) {
                super.requestErrorBack(error);
            }

            @Override
            public void requestBussFailBack(String bussError) {
                super.requestBussFailBack(bussError);
            }

            @Override
            public void requestFailAlway(String failError) {
                super.requestFailAlway(failError);
            }
        });
    }


    /**
     * 更新个人信息 (name、地址)
     */
    private void updateUserInfo() {
        NetDataClientUser dataClientUser = new NetDataClientUser();
        // Sends the whole held user, so every field on it goes in the request, not only the edited
        // one.
        dataClientUser.putUserInfo(clientUser, new AbsRequestBack<JsonElement>(true) {
            @Override
            public void requestSuccessBack(JsonElement reJsonObject) {
                super.requestSuccessBack(reJsonObject);
                getUserInfo();
            }

            @Override
            public void requestErrorBack(String error) {
                super.requestErrorBack(error);
            }

            @Override
            public void requestBussFailBack(String bussError) {
                super.requestBussFailBack(bussError);
            }

            @Override
            public void requestFailAlway(String failError) {
                super.requestFailAlway(failError);
            }
        });
    }


    /**
     * 设置个人信息
     *
     * @param clientUser
     */
    private void setUserInfo(ClientUser clientUser) {
        // Each row is set only when its value is non-null and is not the literal text "null" in
        // any case. For example, an email of "NULL" leaves the email row showing its previous
        // text.
        if (clientUser != null) {
            if (clientUser.getClientUserInfo() != null) {
                if (clientUser.getClientUserInfo().getName() != null && !clientUser.getClientUserInfo().getName().equalsIgnoreCase("null")) {
                    nameValue.setText(clientUser.getClientUserInfo().getName());
                }
                if (clientUser.getClientUserInfo().getAddress() != null && !clientUser.getClientUserInfo().getAddress().equalsIgnoreCase("null")) {
                    addressValue.setText(clientUser.getClientUserInfo().getAddress());
                }
            }
            if (clientUser.getEmail() != null && !clientUser.getEmail().equalsIgnoreCase("null")) {
                emailValue.setText(clientUser.getEmail());
            }
            if (clientUser.getPhone() != null && !clientUser.getPhone().equalsIgnoreCase("null")) {
                phoneValue.setText(clientUser.getPhone());
            }

        }
    }

    private void openPermissions() {

        // Runtime permission requests exist from API 23; below that the picker is shown at once.
        if (Build.VERSION.SDK_INT >= 23) {
            openPermission();
        } else {
            handler.sendEmptyMessage(ENTRANCE);
        }

    }


    private void openPermission() {
        // If everything is already granted the dialog is shown right away; otherwise the answer
        // comes back through onRequestPermissionsResult.
        if (checkPermissionAllGranted()) {
            handler.sendEmptyMessage(ENTRANCE);
            return;
        }
        requestPermissions(photoPermissions, MY_PERMISSION_REQUEST_CODE);
    }


    // 权限判断和申请
    public boolean checkPermissionAllGranted() {
        // 这里是一个数组，之前声明了
        for (String permission : photoPermissions) {
            // Checks each permission in turn and returns false at the first one not granted; true
            // means every entry is held.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }


    // 请求权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            // allGranted stays true only if every result is granted. If grantResults is empty, it
            // also stays true and the picker is shown. Any denial shows nothing and gives no message.
            boolean allGranted = true;
            for (int result : grantResults) {
                // Logs each raw result code for debugging.
                Log.d("结果", result + "");
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (allGranted) {
                handler.sendEmptyMessage(ENTRANCE);
            }
        }
    }

    @Override
    public void choosePhoto(Dialog dialog) {
        // Opens the gallery picker; the bottom dialog is dismissed only when the pick returns
        // RESULT_OK.
        getPicFromAlbm();
    }

    @Override
    public void takePhoto(Dialog dialog) {
        // Opens the camera; tempFile is set inside this call before the camera starts.
        getPicFromCamera();
    }

    @Override
    public void cancel(Dialog dialog) {
        // Closes only the bottom dialog that raised the callback.
        dialog.dismiss();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Album and camera results feed cropPhoto, and the crop result uploads the portrait. Each
        // step acts only on RESULT_OK, so a cancelled step leaves the bottom dialog open and stops
        // the chain.
        switch (requestCode) {
            case TOP_BG_ALBUM_REQUEST_CODE://从相册选择后的返回
                if(resultCode == RESULT_OK) {
                    dialog.dismiss();
                    // The picked content URI goes straight to the crop request.
                    cropPhoto(data.getData());
                }
                break;


            case TOP_BG_CAMERA_REQUEST_CODE://拍照后的返回
                if(resultCode == RESULT_OK) {
                    dialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
                        Uri contentUri = FileProvider.getUriForFile(this, "com.vellenia.junmle.fileprovider", tempFile);
                        cropPhoto(contentUri);
                    } else {
                        cropPhoto(Uri.fromFile(tempFile));
                    }

                }
                break;
            case TOP_BG_CROP_REQUEST_CODE://裁剪后的返回，上传头像
                if (resultCode == RESULT_OK) {
                    loadDialog.show();
                    // Compresses the crop output and checks that the returned path exists. The
                    // upload itself is given the crop output path from fileUri.
                    String fileName = BitmapUtil.compressImage(fileUri.getPath());
                    File cropFile = new File(fileName);
                    if (cropFile.exists()) {
                        NetDataClientUser dataClientUser = new NetDataClientUser();
                        // The loading dialog is closed both on success and on fail-always; success
                        // fetches the user again so the new portrait is loaded.
                        dataClientUser.putHead(fileUri.getPath(), new AbsRequestBack<JsonElement>(false) {
                            @Override
                            public void requestSuccessBack(JsonElement reJsonObject) {
                                loadDialog.dismiss();
                                getUserInfo();
                            }

                            @Override
                            public void requestFailAlway(String failError) {
                                super.requestFailAlway(failError);
                                loadDialog.dismiss();
                            }
                        });
                    } else {
                        // If no file was produced, the loading dialog is hidden and nothing is
                        // uploaded.
                        loadDialog.dismiss();
                    }

                }
                break;
            case REQUEST_ENABLE_BT:
                // Runs the same branch as openPermissions, whatever the result code was.
                if (Build.VERSION.SDK_INT >= 23) {
                    openPermission();
                } else {
                    handler.sendEmptyMessage(ENTRANCE);
                }
                break;

            default:
                break;
        }
    }


    /**
     * 从相册获取
     */
    private void getPicFromAlbm() {
        // Picker intent for images only; a pick comes back under TOP_BG_ALBUM_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, TOP_BG_ALBUM_REQUEST_CODE);
    }

    /**
     * 从相机获取
     */
    private void getPicFromCamera() {
        //用于保存调用相机拍照后所生成的文件
        tempFile = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".jpg");
        //跳转到调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
            // Lets the camera app write into the content URI it is handed.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.vellenia.junmle.fileprovider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {    //否则使用Uri.fromFile(file)方法获取Uri
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(intent, TOP_BG_CAMERA_REQUEST_CODE);
    }

    /**
     * 剪切照片
     *
     * @param uri
     */
    private void cropPhoto(Uri uri) {
        // The read grant lets the crop app open the source image, and the write grant lets it save
        // to the output URI.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        //crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        // A 1:1 ratio gives a square crop, and it is scaled to a 1000 by 1000 output below.
        intent.putExtra("aspectY", 1);

        //outputX,outputY :剪裁图片的宽高
        intent.putExtra("outputX", 1000);
        intent.putExtra("outputY", 1000);

        // Stored in fileUri because the crop result handler reads the output path from this field,
        // not from the returned intent.
        fileUri = Uri.parse(SjtyApplication.PHONE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);//去除默认的人脸识别，否则和剪裁匡重叠
        startActivityForResult(intent, TOP_BG_CROP_REQUEST_CODE);
    }


    /**
     * 加载头像
     *
     * @param clientUser
     */
    private void loadPortrait(ClientUser clientUser) {
        // The loader caches to a file under the app cache directory; it is set up even when the
        // blank check below then returns.
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this.getApplicationContext());
        asyncImageLoader.setCache2File(true);
        asyncImageLoader.setCachedDir(this.getApplicationContext().getCacheDir().getAbsolutePath());
        // A blank portrait URL returns and leaves the icon showing whatever it already had.
        if (StrUtil.isBlank(clientUser.getPortrait())) {
            return;
        }
        asyncImageLoader.downloadImagePortrait(clientUser.getPortrait(), true, new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                // A null bitmap, such as from a failed download, leaves the current icon
                // unchanged.
                if (null != bitmap) {
                    personalIcon.setImageBitmap(bitmap);

                }
            }
        });

    }


}
