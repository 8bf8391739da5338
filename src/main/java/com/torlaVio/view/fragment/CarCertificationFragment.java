/*
 * Collects the vehicle part of a certification: a car type picked in a CarTypeView dialog, a plate
 * number, a vehicle licence photo and an optional trailer photo. These are submitted together with
 * the driver data handed in earlier through setDriverInfo. selectType records which photo slot the
 * picker was opened for, so that setImagePath puts the chosen file into that slot. Submission is
 * two chained requests. checkCar validates the inputs and has the server check the plate, and only
 * on success does submitUserAuditInfo upload the files and form fields. One loading indicator
 * stays up across both requests and is stopped in every callback that ends the chain.
 */
package com.torlaVio.view.fragment;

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

import com.makeramen.roundedimageview.RoundedImageView;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.widget.CarDialogs;
import com.torlaVio.widget.CarTypeView;
import com.torlaVio.widget.SingleButtonDialogBuilder;
import com.squareup.picasso.Picasso;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarCertificationFragment extends BaseFragment implements View.OnClickListener {


    private View mContentView;

    private TextView fg_car_certification_car_type;
    private EditText fg_car_certification_car_number;
    private ImageView fg_car_certification_vehicle_tip;
    private RoundedImageView fg_car_certification_vehicle_image, fg_car_certification_trailer_image;
    private TextView fg_car_certification_trailer_tip;

    /**
     * Both are set together, only by the CarTypeView callback, and an empty carId blocks
     * submission in checkCar.
     */
    private String carId, carName;
    private String driverName;
    private String driverId;
    /**
     * Sent as the first upload entry, under the name "driverLicenseImage", exactly as last passed
     * to setDriverInfo.
     */
    private String driverLicensePath;
    private String vehicleFilePath;
    private String traileFilePath;
    /**
     * -1 until a photo slot is tapped, 1 for the vehicle licence and 2 for the trailer; it keeps
     * the last tapped value until another slot is tapped.
     */
    private int selectType = -1;

    /**
     * These values are only read when submitUserAuditInfo builds its request, so they must be set
     * before the user submits.
     */
    public void setDriverInfo(String driverName, String driverId, String driverLicensePath) {
        this.driverName = driverName;
        this.driverId = driverId;
        this.driverLicensePath = driverLicensePath;
    }

    /**
     * The path is kept for the upload and the Uri is used only for the preview; while selectType
     * is still -1 the call changes nothing.
     */
    public void setImagePath(String filePath, Uri uri) {
        if (selectType == 1) {
            this.vehicleFilePath = filePath;
            Picasso.with(context).load(uri).into(fg_car_certification_vehicle_image);
            fg_car_certification_vehicle_tip.setVisibility(View.GONE);
        } else if (selectType == 2) {
            this.traileFilePath = filePath;
            Picasso.with(context).load(uri).into(fg_car_certification_trailer_image);
            fg_car_certification_trailer_tip.setVisibility(View.GONE);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity is kept in the shared context field, which the picker, dialogs, toasts and
        // loader below all use.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_car_certification, container, false);
        initView();
        return mContentView;
    }

    private void initView() {
        fg_car_certification_car_type = mContentView.findViewById(R.id.fg_car_certification_car_type);
        fg_car_certification_car_type.setOnClickListener(this);

        fg_car_certification_car_number = mContentView.findViewById(R.id.fg_car_certification_car_number);

        mContentView.findViewById(R.id.fg_car_certification_vehicle_layout).setOnClickListener(this);
        fg_car_certification_vehicle_image = mContentView.findViewById(R.id.fg_car_certification_vehicle_image);
        fg_car_certification_vehicle_tip = mContentView.findViewById(R.id.fg_car_certification_vehicle_tip);

        mContentView.findViewById(R.id.fg_car_certification_trailer_layout).setOnClickListener(this);
        fg_car_certification_trailer_image = mContentView.findViewById(R.id.fg_car_certification_trailer_image);
        fg_car_certification_trailer_tip = mContentView.findViewById(R.id.fg_car_certification_trailer_tip);

        mContentView.findViewById(R.id.fg_car_certification_btn).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fg_car_certification_car_type://选择车型
                // The dialog reports the chosen type's name and id; both are stored and the name
                // is shown in place of the prompt.
                new CarTypeView(context, true, false, new CarTypeView.OnCarTypeViewListener() {
                    @Override
                    public void clickSure(String name, String id) {
                        carName = name;
                        carId = id;
                        fg_car_certification_car_type.setText(carName);
                    }
                }).show();
                break;
            case R.id.fg_car_certification_vehicle_layout:
                // The slot is recorded before the picker opens, so the picture chosen next is
                // routed to the vehicle licence by setImagePath.
                selectType = 1;
                openImageSelect();
                break;
            case R.id.fg_car_certification_trailer_layout:
                selectType = 2;
                openImageSelect();
                break;
            case R.id.fg_car_certification_btn:
                checkCar();
                break;
        }
    }

    // 选择图片（可拍照）
    private void openImageSelect() {
        // Allows picking a single JPEG or PNG or taking a photo; Matisse delivers the result to
        // the hosting activity under request code 10001.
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

    /**
     * Checks run in order and stop at the first failure with a toast: car type, then plate, then
     * vehicle licence photo. The trailer photo is optional.
     */
    private void checkCar() {
        if (PyUtils.isEmpty(carId)) {
            ToastUtil.showToast(context, "请选择车型");
            return;
        }

        if (PyUtils.isEmpty(fg_car_certification_car_number.getText().toString())) {
            ToastUtil.showToast(context, "请输入车牌");
            return;
        }

        if (PyUtils.isEmpty(vehicleFilePath)) {
            ToastUtil.showToast(context, "请上传行驶证");
            return;
        }

        // Shown once for both requests; only this chain's failure paths and the callbacks in
        // submitUserAuditInfo stop it.
        Loader.showLoading(context, context.getApplication());
        RequestCenter.checkCarNumber(new DisposeDataListener() {
            @Override
            public void onSuccess(Object o) {
                // The loader is left running because the upload request follows directly.
                submitUserAuditInfo();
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
        }, fg_car_certification_car_number.getText().toString());
    }

    private void submitUserAuditInfo() {
        // Each entry pairs a local filePath with the fileName the server expects. With a trailer
        // photo the list has three entries: driver licence, vehicle licence, trailer. Without one
        // it has two.
        List<Map<String, String>> listData = new ArrayList<>();
        Map<String, String> map1 = new HashMap<>();
        Map<String, String> map2 = new HashMap<>();
        map1.put("filePath", driverLicensePath);
        map1.put("fileName", "driverLicenseImage");
        map2.put("filePath", vehicleFilePath);
        map2.put("fileName", "drivingLicenceImage");
        listData.add(map1);
        listData.add(map2);

        // The trailer entry is added only when a trailer photo was chosen, matching checkCar,
        // which does not require one.
        if (!PyUtils.isEmpty(traileFilePath)) {
            Map<String, String> map3 = new HashMap<>();
            map3.put("filePath", traileFilePath);
            map3.put("fileName", "trailerDrivingLicenceImage");
            listData.add(map3);
        }

        //提交参数
        RequestParams requestParams = new RequestParams();
        // The plate is read from the field again here, and the type and driver values come from
        // the stored fields.
        requestParams.put("carPlateNumber", fg_car_certification_car_number.getText().toString());
        requestParams.put("carTypeId", carId);
        requestParams.put("carTypeName", carName);
        requestParams.put("driverLicenseNumber", driverId);
        requestParams.put("driverName", driverName);


        RequestCenter.submitUserAuditInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object o) {
                Loader.stopLoading();
                // On success a single-button dialog confirms the upload, and pressing its button
                // closes the hosting activity.
                new SingleButtonDialogBuilder(context)
                        .title("提示")
                        .message("您的资料已上传，我们将尽快为您审核，请耐心等待")
                        .sureText("确定")
                        .setSureOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.finish();
                            }
                        })
                        .build().show();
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
        }, listData, requestParams);
    }

}
