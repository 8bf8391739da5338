/*
 * First step of the certification: collects the driver's name, ID number and a licence photo and
 * has the server check the ID number. Only after that check succeeds are the three values passed
 * to the CertificationListener. The photo picker opens only through the generated
 * PermissionsDispatcher check for camera and storage access. The annotated methods below are what
 * that check calls on grant, on a rationale, on permanent refusal and on denial, and
 * onRequestPermissionsResult feeds the system's answer back into it. setImagePath stores the
 * picture chosen in the picker.
 */
package com.torlaVio.view.fragment;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.listener.CertificationListener;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.widget.CarDialogs;
import com.torlaVio.widget.RoundImageView;
import com.squareup.picasso.Picasso;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class DriverCertificationFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "DriverCertificationFrag";

    private View mContentView;
    /**
     * Must be set before a successful check, because onSuccess calls it without a null check.
     */
    private CertificationListener certificationListener;
    private EditText fg_driver_certification_name_et, fg_driver_certification_id_et;
    private RoundImageView fg_driver_certification_image;
    private TextView fg_driver_certification_btn;
    private ImageView fg_driver_certification_tip_image;
    /**
     * Set only by setImagePath; while empty, checkIdNumber refuses to submit.
     */
    private String filePath;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_driver_certification, container, false);
        initView();
        return mContentView;
    }

    public void setCertificationListener(CertificationListener certificationListener) {
        this.certificationListener = certificationListener;
    }

    /**
     * The Uri is used for the preview and the path is kept for handing on; a later call replaces
     * the earlier picture.
     */
    public void setImagePath(String filePath, Uri uri) {
        Picasso.with(context).load(uri).into(fg_driver_certification_image);
        this.filePath = filePath;
        fg_driver_certification_tip_image.setVisibility(View.GONE);
    }

    private void initView() {
        fg_driver_certification_name_et = mContentView.findViewById(R.id.fg_driver_certification_name_et);
        fg_driver_certification_id_et = mContentView.findViewById(R.id.fg_driver_certification_id_et);
        fg_driver_certification_image = mContentView.findViewById(R.id.fg_driver_certification_image);
        fg_driver_certification_tip_image = mContentView.findViewById(R.id.fg_driver_certification_tip_image);
        fg_driver_certification_btn = mContentView.findViewById(R.id.fg_driver_certification_btn);
        fg_driver_certification_btn.setOnClickListener(this);

        mContentView.findViewById(R.id.fg_driver_certification_image_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fg_driver_certification_btn:
                checkIdNumber();
                break;
            case R.id.fg_driver_certification_image_layout:
                //权限申请
                DriverCertificationFragmentPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
        }
    }

    /**
     * Both text fields must be non-empty first, then a photo must be chosen; each failure shows a
     * toast and stops.
     */
    private void checkIdNumber() {
        if (PyUtils.isEmpty(fg_driver_certification_name_et.getText().toString()) ||
                PyUtils.isEmpty(fg_driver_certification_id_et.getText().toString())) {
            ToastUtil.showToast(context, "请输入完整");
            return;
        }

        if (PyUtils.isEmpty(filePath)) {
            ToastUtil.showToast(context, "请选择图片");
            return;
        }

        Loader.showLoading(context, context.getApplication());
        // Only the ID number is sent for checking; the name and photo path are just passed on
        // after success.
        RequestCenter.checkIdNumber(new DisposeDataListener() {
            @Override
            public void onSuccess(Object o) {
                Loader.stopLoading();
                // The name and ID are read from the fields again at reply time and handed on with
                // the stored photo path.
                certificationListener.clickCar(fg_driver_certification_name_et.getText().toString(),
                        fg_driver_certification_id_et.getText().toString(), filePath);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, fg_driver_certification_id_et.getText().toString());
    }


    @NeedsPermission({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        Matisse.from(context)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))// 图片类型
                .countable(true)// true:选中后显示数字;false:选中后显示对号
                .maxSelectable(1)// 可选的最大数
                .restrictOrientation(-1)// 图片显示方向
                .thumbnailScale(0.85f)// 缩放比例
                .capture(true)// 是否可以使用相机
                .captureStrategy(new CaptureStrategy(true, "com.torlaVio.PhotoPicker"))// 文件存储位置 参数1 是否设置照片不共享 参数2 共享位置
                .imageEngine(new PicassoEngine())
                .theme(R.style.Matisse_Dracula)
                .forResult(10001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // NOTE: delegate the permission handling to generated method
        DriverCertificationFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest request) {
        CarDialogs.showRequestPermissionAgain(context, request);
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        CarDialogs.showToSettingOpenPermission(context);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {

    }
}
