/*
 * Shows and edits the driver's profile. On create it fetches the driver info from the server,
 * fills in the avatar, nickname and phone, caches them in CarPreferences and copies the avatar and
 * nickname to the Tencent IM profile. Tapping the avatar row checks permissions, opens a
 * single-image Matisse picker, crops the image 1:1 and uploads it, then fetches the info again.
 * Tapping the name row opens ChangeNickNameActivity. Any change sets isUpdate, so leaving through
 * the bar's back button returns result 10002 to the caller.
 */
package com.torlaVio.view.activity.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.crop.CropImage;
import com.cydavel.core.util.file.FileUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.CircleImageView;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.widget.CarDialogs;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The PermissionsDispatcher annotations route this screen's permission flow through
 * UserInfoActivityPermissionsDispatcher, which calls the annotated methods below, so those methods
 * must not be private.
 */
@RuntimePermissions
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private NavigationBarView user_info_bar;
    /**
     * Made visible only in showView, after the first successful load has filled it.
     */
    private LinearLayout user_info_content_layout;
    private CircleImageView user_info_head_image;
    private TextView user_info_name,user_info_mobile;
    /**
     * The "data" object from the last driver-info response. It is null until a load succeeds, and
     * showView reads every field from it.
     */
    private JSONObject userInfo;
    /**
     * Set after a new avatar or nickname has been saved, so back() can tell the caller to refresh.
     */
    private boolean isUpdate = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
        getDriverInfo();
    }
    private void initView(){
        user_info_bar = findViewById(R.id.user_info_bar);
        user_info_bar.setTitle("基本信息");
        user_info_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                back();
            }

            @Override
            public void onRightClick() {

            }
        });
        user_info_content_layout = findViewById(R.id.user_info_content_layout);

        findViewById(R.id.user_info_head_image_layout).setOnClickListener(this);
        user_info_head_image = findViewById(R.id.user_info_head_image);
        findViewById(R.id.user_info_name_layout).setOnClickListener(this);
        user_info_name = findViewById(R.id.user_info_name);
        findViewById(R.id.user_info_mobile_layout).setOnClickListener(this);
        user_info_mobile = findViewById(R.id.user_info_mobile);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_info_head_image_layout:
                // Goes through the dispatcher, not straight to needPermission, so camera and
                // storage access are granted before the picker opens.
                UserInfoActivityPermissionsDispatcher.needPermissionWithPermissionCheck(UserInfoActivity.this);
                break;
            case R.id.user_info_name_layout:
                Intent i = new Intent(context, ChangeNickNameActivity.class);
                // The picker also uses request code 10001. onActivityResult tells the two apart
                // only by result code: 10002 means the nickname screen, RESULT_OK means the
                // picker.
                startActivityForResult(i,10001);
                break;
        }
    }



    /**
     * Loads the driver profile and hands it to showView. This runs on create and again after every
     * avatar or nickname change, so the screen and the cached preferences always follow the
     * server.
     */
    private void getDriverInfo(){
        RequestCenter.getDriverInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // An empty "data" ends the load here, so userInfo keeps its previous value and
                // showView is not called; the loader shown for an avatar upload is stopped here.
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context,"用户认证信息 null");
                    return;
                }
                userInfo = jsonObject.getJSONObject("data");
                showView();
            }

            @Override
            public void onFailure(OkHttpException e) {
                Loader.stopLoading();
                ToastUtil.showToast(context,e.getEmsg().toString());
                // On a failed load the cached audit status is reset to 0 instead of keeping a
                // stale value.
                CarPreferences.setDriverAudit(0);
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    private void showView(){
        // Collects the Tencent IM profile fields to update. The avatar is added only when the
        // server sends one, but the nickname is always added, with the placeholder text when it is
        // empty.
        HashMap<String, Object> profileMap = new HashMap<>();
        if(!PyUtils.isEmpty(userInfo.getString("headImageUrl"))){
            CarPreferences.setHeadImage(userInfo.getString("headImageUrl"));
            Picasso.with(context).load(userInfo.getString("headImageUrl")).into(user_info_head_image);
            profileMap.put("Tag_Profile_IM_Image",userInfo.getString("headImageUrl"));
        }
        if(!PyUtils.isEmpty(userInfo.getString("driverName"))){
            CarPreferences.setUserName(userInfo.getString("driverName"));
        }
        if(!PyUtils.isEmpty(userInfo.getString("nickname"))){
            CarPreferences.setNikeName(userInfo.getString("nickname"));
            user_info_name.setText(userInfo.getString("nickname"));
            // The value is read back from preferences right after it is stored, so it equals the
            // server's nickname.
            profileMap.put("Tag_Profile_IM_Nick",CarPreferences.getNikeName());
        }else{
            user_info_name.setText("未设置昵称");
            profileMap.put("Tag_Profile_IM_Nick","未设置昵称");
        }
        user_info_mobile.setText(CarPreferences.getUserPhone());
        // Overwrites the cached audit status with the server's value on every successful load.
        CarPreferences.setDriverAudit(userInfo.getInteger("auditStatus"));
        user_info_content_layout.setVisibility(View.VISIBLE);
        // The loader started before an avatar upload is stopped here, once the refreshed info has
        // been shown.
        Loader.stopLoading();
        // The IM profile update runs on every load, even when nothing changed.
        uploadIMImage(profileMap);
    }
    /**
     * Uploads the cropped image as a one-entry file list, with the part name "headImage".
     */
    private void submitHeadImage(String filePath) {
        List<Map<String,String>> filePaths = new ArrayList<>();
        Map<String,String> map = new HashMap<>();
        map.put("filePath",filePath);
        map.put("fileName","headImage");
        filePaths.add(map);
        RequestCenter.submitHeadImage(new DisposeDataListener() {
            @Override
            public void onSuccess(Object o) {
                // The upload response is not used. Fetching the info again brings in the new
                // headImageUrl, and showView then stops the loader.
                getDriverInfo();
                isUpdate = true;
            }

            @Override
            public void onFailure(OkHttpException e) {
                Loader.stopLoading();
                ToastUtil.showToast(context,e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        },filePaths,null);
    }
    /**
     * Pushes the collected fields to the IM profile. Both callbacks are empty, so an error is
     * ignored and never reaches the user.
     */
    private void uploadIMImage(HashMap<String, Object> profileMap){
        TIMFriendshipManager.getInstance().modifySelfProfile(profileMap, new TIMCallBack() {

            @Override
            public void onSuccess() {
            }
            @Override
            public void onError(int code, String desc) {
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The nickname screen returned with its changed flag, so the profile is reloaded and the
        // change is marked for the caller.
        if (requestCode == 10001 && resultCode == 10002) {
            getDriverInfo();
            isUpdate = true;
        }
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            // maxSelectable(1) in needPermission limits the result to one Uri, which is why only
            // index 0 is read.
            List<Uri> mSelected = Matisse.obtainResult(data);
            Uri uri = mSelected.get(0);
            String filePathFromUri = FileUtils.getRealFilePath(context,uri);
            // Crops to a 500 by 500 output with a 1:1 aspect ratio. The result comes back here
            // with UCrop.REQUEST_CROP.
            CropImage cropImage = new CropImage(context, new File(filePathFromUri), 500, 500, 1, 1, true);
            cropImage.onUCrop();
        }
        if(requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK){ // 剪裁
            if (data == null) {
                return;
            }
            Uri resultUri = UCrop.getOutput(data);
            final String filePath = FileUtils.getRealFilePath(context,resultUri);
            // The loader shown here stays up through the upload and the reload that follows. On a
            // failure, submitHeadImage's callbacks stop it.
            Loader.showLoading(context,getApplication());
            submitHeadImage(filePath);
        }
        if(requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR){ //剪裁失败
            ToastUtil.showToast(context,"裁剪失败,请选择重新选择图片");
        }
    }
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        // Runs only once all three permissions are granted. It opens a JPEG/PNG picker with a
        // camera option, and the captured photos are shared through the named file provider
        // authority.
        Matisse.from(context)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .capture(true)//是否使用相机
                .captureStrategy(new CaptureStrategy(true, "com.torlaVio.PhotoPicker")) //第二个参数,对应manifests里面provider的authorities
                .imageEngine(new PicassoEngine())
                .theme(R.style.Matisse_Dracula)
                .forResult(10001); //请求码10001
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the answer to the dispatcher, which matches it to its own request code and calls
        // needPermission or one of the refusal handlers.
        UserInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * An ordinary refusal does nothing. The user can tap the avatar row again to ask once more.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {

    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest request) {
        // Shows an explanation dialog, which is handed the request so it can either ask again or
        // cancel.
        CarDialogs.showRequestPermissionAgain(context,request);
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        // Called once the system will no longer show the prompt, so the user is sent to enable the
        // permissions in settings.
        CarDialogs.showToSettingOpenPermission(context);
    }

    /**
     * Result 10002 is set only when something changed. Otherwise the caller gets the default
     * result.
     */
    private void back(){
        if (isUpdate) {
            setResult(10002,new Intent());
        }
        finish();
    }
}
