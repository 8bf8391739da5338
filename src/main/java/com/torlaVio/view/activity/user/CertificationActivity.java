/*
 * Runs a two-step verification screen: a driver step, then a car step. Each step is a fragment in
 * certification_content, switched by hiding one and adding or showing the other in a single
 * transaction. The driver fragment calls back through CertificationListener.clickCar with the
 * driver's name, licence number and validity date, which are handed to the car fragment. Image
 * picks (request 10001) go to a crop, and the cropped image goes to whichever step is visible.
 */
package com.torlaVio.view.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.cydavel.core.util.crop.CropImage;
import com.cydavel.core.util.file.FileUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.listener.CertificationListener;
import com.torlaVio.view.fragment.CarCertificationFragment;
import com.torlaVio.view.fragment.DriverCertificationFragment;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.List;

/**
 * 用户认证页面
 */
public class CertificationActivity extends BaseActivity implements CertificationListener {

    /**
     * Arrow and car icons switch between their selected and unselected images to mark the current
     * step.
     */
    private ImageView certification_arrow;
    private ImageView certification_car_image;
    private FragmentManager fm;
    private CarCertificationFragment carFragment;
    private DriverCertificationFragment driverFragment;
    private NavigationBarView certification_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Saved fragments are not restored: clickDriverLayout adds the driver step afresh, as on a
        // first start, which restored ones would overlap.
        super.onCreate(null);
        setContentView(R.layout.activity_certification);
        initView();
        clickDriverLayout();
    }

    /**
     * 初始化View
     */
    private void initView() {
        fm = getSupportFragmentManager();
        certification_bar = findViewById(R.id.certification_bar);
        certification_bar.setTitle("用户认证");
        certification_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                Intent intent = new Intent();
                // Back returns result code 10002 with an empty Intent.
                setResult(10002, intent);
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        certification_arrow = findViewById(R.id.certification_arrow);
        certification_car_image = findViewById(R.id.certification_car_image);
        findViewById(R.id.certification_call_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000-00000000")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    /**
     * 点击司机认证View
     */
    private void clickDriverLayout() {
        // The driver fragment is added once and shown on later calls; the car fragment, if it
        // exists, is hidden in the same commit.
        FragmentTransaction transaction = fm.beginTransaction();
        certification_arrow.setImageResource(R.drawable.icon_certification_arrow_no_select);
        certification_car_image.setImageResource(R.drawable.icon_certification_car_no_select);
        hideFragment(carFragment, transaction);
        if (driverFragment == null) {
            driverFragment = new DriverCertificationFragment();
            transaction.add(R.id.certification_content, driverFragment);
            // Registers this activity so the driver step can move on to the car step through
            // clickCar.
            driverFragment.setCertificationListener(this);
        } else {
            transaction.show(driverFragment);
        }
        transaction.commit();
    }

    /**
     * 点击车辆认证View
     */
    private void clickCarlayout(String driverName, String driverLicenseNumber, String driverLicenseValidityDate) {
        // Driver details reach the car fragment only when it is first created; later calls just
        // show it again, and new arguments are ignored.
        FragmentTransaction transaction = fm.beginTransaction();
        certification_arrow.setImageResource(R.drawable.icon_certification_arrow_select);
        certification_car_image.setImageResource(R.drawable.icon_certification_car_select);
        hideFragment(driverFragment, transaction);
        if (carFragment == null) {
            carFragment = new CarCertificationFragment();
            carFragment.setDriverInfo(driverName, driverLicenseNumber, driverLicenseValidityDate);
            transaction.add(R.id.certification_content, carFragment);
        } else {
            transaction.show(carFragment);
        }
        transaction.commit();
    }

    /**
     * 隐藏fragment
     */
    private void hideFragment(Fragment fragment, FragmentTransaction transaction) {
        // Null means that step's fragment has not been created yet, so there is nothing to hide.
        if (fragment != null)
            transaction.hide(fragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes the first picked URI, turns it into a file path and hands it to CropImage; the
        // crop result is handled by the UCrop.REQUEST_CROP branch below.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            List<Uri> mSelected = Matisse.obtainResult(data);
            String path = FileUtils.getRealFilePath(context, mSelected.get(0));
            new CropImage(
                    context,
                    new File(path),
                    856,
                    540,
                    856,
                    540,
                    false).onUCrop();
        }
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            Uri uri = UCrop.getOutput(data);
            String path = FileUtils.getRealFilePath(context, uri);
            // Routing rule: the car fragment gets the image when the driver fragment does not
            // exist or is hidden. Otherwise the driver fragment gets it.
            if (driverFragment == null) {
                carFragment.setImagePath(path, uri);
            } else if (driverFragment.isHidden()) {
                carFragment.setImagePath(path, uri);
            } else {
                driverFragment.setImagePath(path, uri);
            }
        }
        // Checked against any request code, so any crop error gets this toast.
        if (resultCode == UCrop.RESULT_ERROR) {
            ToastUtil.showToast(context, "裁剪失败,请选择重新选择图片");
        }
    }

    @Override
    public void clickCar(String driverName, String driverLicenseNumber, String driverLicenseValidityDate) {
        clickCarlayout(driverName, driverLicenseNumber, driverLicenseValidityDate);
    }
}
