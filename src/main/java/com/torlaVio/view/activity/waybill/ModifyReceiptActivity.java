/*
 * Lets the user edit the receipt photos of an order and resubmit them. Existing images arrive as a
 * JSON string in the launching intent and are marked not new. New images are picked with Matisse
 * once camera and storage permissions are granted, compressed with Tiny and appended as new. On
 * submit, uploadFile walks the list from the front: it uploads each new file and reuses the stored
 * key and URL of each existing one, collecting an ImageDto for every photo. When every photo has
 * its DTO, uploadReceipt posts the DTOs with the order and transport codes, deletes the compressed
 * files, sets a result and finishes. The list is kept until then, so a failed submit can be
 * tapped again.
 */
package com.torlaVio.view.activity.waybill;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.file.FileUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.adapter.PhotoAdapter;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.model.ReceiptModel;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.widget.CarDialogs;
import com.torlaVio.widget.CustomOrderInfo2;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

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

@RuntimePermissions
public class ModifyReceiptActivity extends BaseActivity implements PhotoAdapter.OnPicItemClickListener {

    private RecyclerView upload_receipt_photo_rv;
    private PhotoAdapter photoAdapter;
    private NavigationBarView upload_receipt_bar;
    private RelativeLayout upload_receipt_content;
    private CustomOrderInfo2 upload_receipt_order_info;
    /**
     * Set only when getOrderInfo succeeds; uploadReceipt reads the transport code from it.
     */
    private JSONObject orderInfo;
    /**
     * Working list shared with the adapter, capped at three entries. Images from the intent carry
     * imgKey and imgUrl; picked images carry originalPath and compressPath. Every entry has
     * isNewImage, and uploadFile reads the list in order without changing it.
     */
    private JSONArray photos;
    private String orderCode;
    /**
     * Recreated on every submit and filled in the same order as photos.
     */
    private List<ReceiptModel.ImageDto> fileDtos;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_receipt);
        initView();
        getOrderInfo();
    }

    private void initView() {
        orderCode = getIntent().getStringExtra("orderCode");
        // Each element is later read as an object with imgKey and imgUrl, both in uploadFile and
        // in the isNewImage loop below.
        photos = JSONArray.parseArray(getIntent().getStringExtra("receiptImages"));

        // A false flag tells onRemovePicItemClick not to delete any local file, and tells
        // uploadFile to reuse the stored key instead of uploading.
        for (int i = 0; i < photos.size(); i++) {
            photos.getJSONObject(i).put("isNewImage", false);
        }

        upload_receipt_bar = findViewById(R.id.upload_receipt_bar);
        upload_receipt_bar.setTitle("上传回单");
        upload_receipt_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });

        upload_receipt_content = findViewById(R.id.upload_receipt_content);

        // The adapter is given the same array this class mutates, and each change is pushed again
        // through setPhotoList.
        photoAdapter = new PhotoAdapter(photos, context);
        photoAdapter.setOnPicItemClickListener(this);
        upload_receipt_photo_rv = findViewById(R.id.upload_receipt_photo_rv);
        upload_receipt_photo_rv.setLayoutManager(new GridLayoutManager(context, 3));
        upload_receipt_photo_rv.setAdapter(photoAdapter);

        upload_receipt_order_info = findViewById(R.id.upload_receipt_order_info);

        findViewById(R.id.upload_receipt_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photos == null || photos.size() == 0) {
                    ToastUtil.showToast(context, "请至少选择一张回单图片");
                    return;
                }

                // fileDtos is reset before each attempt so a second submit does not append to an
                // earlier one. The loader is stopped by whichever callback ends the upload chain.
                Loader.showLoading(context, getApplication());
                fileDtos = new ArrayList<>();
                uploadFile();
            }
        });
    }

    /**
     * The content layout is made visible only on success. Empty data shows a toast and leaves
     * orderInfo unset.
     */
    private void getOrderInfo() {
        RequestCenter.getOrderInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    ToastUtil.showToast(context, "data null");
                    return;
                }
                orderInfo = jsonObject.getJSONObject("data");
                upload_receipt_order_info.setOrderInfo(orderInfo);
                upload_receipt_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, orderCode);
    }

    @Override
    public void onAddPicItemClick() {
        // This is the same limit of three used by maxSelectable in needPermission. For example,
        // with one photo already present, at most two more can be chosen.
        if (photos.size() >= 3) {
            ToastUtil.showToast(context, "最多只能添加3张图片");
            return;
        }
        // Goes through the dispatcher, so the picker opens only when all three permissions are
        // held.
        ModifyReceiptActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
    }

    @Override
    public void onRemovePicItemClick(int position) {
        // Only compressed copies made by this screen are deleted; images from the intent have no
        // local file.
        if (photos.getJSONObject(position).getBoolean("isNewImage")) {
            FileUtils.delete(photos.getJSONObject(position).getString("compressPath"));
        }
        photos.remove(position);
        photoAdapter.setPhotoList(photos);
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        // Opens the picker for JPEG and PNG with camera capture enabled; captured files use the
        // given FileProvider authority. The selection comes back in onActivityResult under request
        // code 10001.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(3 - photos.size())
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, "com.torlaVio.PhotoPicker"))
                .imageEngine(new PicassoEngine())
                .theme(R.style.Matisse_Dracula)
                .forResult(10001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher acts only on its own request code and ignores all others.
        ModifyReceiptActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest request) {
        CarDialogs.showRequestPermissionAgain(context, request);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context, "您已拒绝示例应用访问你的相册");
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        CarDialogs.showToSettingOpenPermission(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled picker, leaves photos unchanged.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            List<Uri> uris = Matisse.obtainResult(data);
            for (int i = 0; i < uris.size(); i++) {
                // The anonymous callback can capture only effectively final locals, so the index
                // is copied here.
                final int finalI = i;
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                // Each URI is compressed separately, and a photo is appended only when its
                // callback reports success, in the order the callbacks arrive.
                Tiny.getInstance().source(FileUtils.getRealFilePath(context, uris.get(i))).asFile()
                        .withOptions(options)
                        .compress(new FileCallback() {
                            @Override
                            public void callback(boolean success, String outfile, Throwable t) {
                                if (success) {
                                    JSONObject photo = new JSONObject();
                                    photo.put("originalPath", FileUtils.getRealFilePath(context, uris.get(finalI)));
                                    photo.put("compressPath", outfile);
                                    photo.put("isNewImage", true);
                                    photos.add(photo);
                                    photoAdapter.setPhotoList(photos);
                                } else {
                                    // An image that fails to compress is skipped, and the others
                                    // are still added.
                                    ToastUtil.showToast(context, "选择的图片有错,已删除");
                                }
                            }
                        });
            }
        }
    }

    /**
     * Works recursively, one photo per step: each step reads photos[fileDtos.size()] and appends
     * its DTO, so fileDtos keeps the display order. For [old, new, old], the chain reuses a key,
     * uploads and waits for the response, reuses a key, then calls uploadReceipt with three DTOs.
     */
    private void uploadFile() {
        if (photos.size() > fileDtos.size()) {
            if (photos.getJSONObject(fileDtos.size()).getBoolean("isNewImage")) {

                List<Map<String, String>> fileList = new ArrayList<Map<String, String>>();
                Map<String, String> file = new HashMap<String, String>();
                file.put("filePath", photos.getJSONObject(fileDtos.size()).getString("compressPath"));
                file.put("fileName", "imageFile");
                fileList.add(file);
                RequestParams params = new RequestParams();
                // Tags the upload as a receipt image for the server.
                params.put("imageType", "receipt");
                RequestCenter.uploadFile(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                        String imageKey = jsonObject.getJSONObject("data").getString("imageKey");
                        String imageUrl = jsonObject.getJSONObject("data").getString("imageUrl");
                        ReceiptModel.ImageDto imageDto = new ReceiptModel.ImageDto();
                        imageDto.setImageKey(imageKey);
                        imageDto.setImageUrl(imageUrl);
                        // Moving on only after the server answers keeps uploads strictly one at a
                        // time.
                        fileDtos.add(imageDto);
                        uploadFile();
                    }

                    @Override
                    public void onFailure(OkHttpException reasonObj) {
                        Loader.stopLoading();
                        ToastUtil.showToast(context, reasonObj.getEmsg().toString());
                    }

                    @Override
                    public void onTokenInvald() {
                        Loader.stopLoading();
                        CarDialogs.showTokenInvaldDialog(context);
                    }
                }, fileList, params);
            } else {

                // An existing image is not uploaded again; its stored key and URL are copied
                // straight into the DTO.
                ReceiptModel.ImageDto imageDto = new ReceiptModel.ImageDto();
                imageDto.setImageKey(photos.getJSONObject(fileDtos.size()).getString("imgKey"));
                imageDto.setImageUrl(photos.getJSONObject(fileDtos.size()).getString("imgUrl"));
                fileDtos.add(imageDto);

                uploadFile();
            }
        } else {
            // Every photo has been turned into a DTO.
            uploadReceipt();
        }
    }

    /**
     * Serialises the model with Gson as the request body. On success it returns result code 10002
     * with an empty Intent and closes the screen.
     */
    private void uploadReceipt() {
        ReceiptModel receiptModel = new ReceiptModel();
        receiptModel.setImageDtos(fileDtos);
        receiptModel.setOrderCode(orderCode);
        receiptModel.setTransportCode(orderInfo.getString("transporCode"));
        RequestCenter.modifyReceipt(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // The receipt is stored, so the compressed copies are no longer needed; images
                // from the intent have none.
                for (int i = 0; i < photos.size(); i++) {
                    FileUtils.delete(photos.getJSONObject(i).getString("compressPath"));
                }
                Intent intent = new Intent();
                setResult(10002, intent);
                finish();
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, new Gson().toJson(receiptModel));
    }
}
