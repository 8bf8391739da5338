/*
 * Scans QR codes with the camera view and sends the decoded text to another screen, then closes.
 * The camera and recognition start in onStart, stop in onStop and are released in onDestroy, while
 * the view reports results, brightness changes and camera errors through the delegate methods.
 * Invitation JSON opens the store screen, text starting with http opens a web page, and anything
 * else goes to a plain-text screen.
 */
package com.torlaVio.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;

public class CaptureActivity extends BaseActivity implements QRCodeView.Delegate{

    private ZXingView mZXingView;
    /**
     * Tracks the torch locally so one button can toggle it; it starts false, so the first tap
     * opens the light.
     */
    private boolean isOpenFlashlight = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initView();
    }

    private void initView(){
        mZXingView = (ZXingView)findViewById(R.id.capture_zxingview);
        mZXingView.setDelegate(this);

        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.capture_flashlight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isOpenFlashlight){
                    mZXingView.closeFlashlight();
                    isOpenFlashlight = false;
                }else{
                    mZXingView.openFlashlight();
                    isOpenFlashlight = true;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mZXingView.startCamera();
        mZXingView.startSpotAndShowRect();//显示扫描框，并开始识别
    }

    @Override
    protected void onStop() {
        mZXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // A substring check and a JSON-object check gate the parse: e.g.
        // {"type":"invitation","shopId":"5"} passes, and its shopId goes on as the storeId extra;
        // other text naming both words goes on as a link or text below.
        if(result.indexOf("type") != -1 && result.indexOf("invitation") != -1 && JSON.isValidObject(result)){
            JSONObject json = JSONObject.parseObject(result);
            // A missing type reads as "null" and, like any other type, starts nothing.
            switch (String.valueOf(json.getString("type"))){
                case "invitation":
                    startActivity(new Intent(context,StoreInfoActivity.class).putExtra("storeId",json.getString("shopId")));
                    break;
            }
        }else{
            // Index 0 means the text begins with http, which also covers https.
            if(result.indexOf("http") == 0){
                startActivity(new Intent(context,WebActivity.class).putExtra("title","扫描结果").putExtra("url",result));
            }else{
                startActivity(new Intent(context,OtherQrCodeActivity.class).putExtra("result",result));
            }
        }
        // Runs after every decode, including a JSON type other than invitation that starts
        // nothing.
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = mZXingView.getScanBoxView().getTipText();
        // Shared by the add and remove branches so their checks match exactly.
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Cuts at the hint's first position, so any text after it is dropped too; the
                // contains check above keeps indexOf from being -1 here.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }
}
