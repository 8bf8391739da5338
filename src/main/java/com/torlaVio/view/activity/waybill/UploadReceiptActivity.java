/*
 * Lets a driver attach up to three receipt photos to an order and submit them. On creation it
 * reads the order code from the intent and fetches the order details. Those details fill the order
 * info view, reveal the content area, and supply the consignor's id, shop name and phone for the
 * message and call buttons. Adding a photo goes through the permissions dispatcher to the Matisse
 * picker, and each picked image is compressed with Tiny and stored in photos. Submitting uploads
 * the compressed files one at a time, collects the returned keys and URLs into fileDtos, then
 * posts the receipt as JSON, deletes the compressed files and finishes with result code 10002.
 * photos keeps every picked image until then, so a failed submit can be tapped again.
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
import com.torlaVio.view.activity.MessageActivity;
import com.torlaVio.widget.CarDialogs;
import com.torlaVio.widget.CustomOrderInfo2;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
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
public class UploadReceiptActivity extends BaseActivity implements PhotoAdapter.OnPicItemClickListener {

    /**
     * Taken from the "orderCode" extra; used both to fetch the order details and in the submitted
     * receipt.
     */
    private String orderCode;
    /**
     * The server's "data" object; stays null until getOrderInfo succeeds with a non-empty data
     * field, and is read by the call, message and submit actions.
     */
    private JSONObject orderInfo;
    /**
     * Each entry is a JSON object with originalPath and compressPath. The adapter is given this
     * same array, and uploadFile reads it in order without changing it.
     */
    private JSONArray photos;
    /**
     * Recreated empty on every submit tap and filled in upload order, one entry per successfully
     * uploaded photo.
     */
    private List<ReceiptModel.ImageDto> fileDtos;

    private NavigationBarView upload_receipt_bar;
    private RelativeLayout upload_receipt_content;
    private RecyclerView upload_receipt_photo_rv;
    private PhotoAdapter photoAdapter;
    private CustomOrderInfo2 upload_receipt_order_info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_receipt);
        initView();
        getOrderInfo();
    }

    private void initView() {
        orderCode = getIntent().getStringExtra("orderCode");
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
        photos = new JSONArray();
        // The adapter holds the photos array, and every change to it is followed by setPhotoList
        // so the grid redraws.
        photoAdapter = new PhotoAdapter(photos, context);
        photoAdapter.setOnPicItemClickListener(this);
        upload_receipt_photo_rv = findViewById(R.id.upload_receipt_photo_rv);
        // Photos are shown three per row.
        upload_receipt_photo_rv.setLayoutManager(new GridLayoutManager(context, 3));
        upload_receipt_photo_rv.setAdapter(photoAdapter);
        upload_receipt_order_info = findViewById(R.id.upload_receipt_order_info);
        findViewById(R.id.upload_receipt_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no photo selected only a toast is shown; no request is made.
                if (photos == null || photos.size() == 0) {
                    ToastUtil.showToast(context, "请至少选择一张回单图片");
                    return;
                }
                // The loading indicator stays up across the whole upload chain and is stopped only
                // by a failure, an invalid token or the final receipt result.
                Loader.showLoading(context, getApplication());
                // A fresh list per tap, so keys from an earlier tap are not sent again.
                fileDtos = new ArrayList<>();
                uploadFile();
            }
        });
        findViewById(R.id.upload_receipt_send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConversation();
            }
        });
        findViewById(R.id.upload_receipt_call_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number comes from the nested orderDetail4DriverDto object; an empty number
                // makes the tap do nothing.
                String phone = orderInfo.getJSONObject("orderDetail4DriverDto").getString("consignorMobile");
                if (PyUtils.isEmpty(phone)) {
                    return;
                }
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is involved.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    /**
     * Opens a one-to-one chat whose id is the consignorId prefixed with "c_". The chat is named
     * after the shop name, or after a fixed fallback label when the shop name is empty. This
     * activity finishes once the chat is started.
     */
    public void startConversation() {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(TIMConversationType.C2C);
        chatInfo.setId("c_" + orderInfo.getJSONObject("orderDetail4DriverDto").getString("consignorId"));
        chatInfo.setChatName(!PyUtils.isEmpty(orderInfo.getJSONObject("orderDetail4DriverDto").getString("shopName")) ? orderInfo.getJSONObject("orderDetail4DriverDto").getString("shopName") : "未设置昵称");

        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The result is applied only when "data" is non-empty. Otherwise a toast is shown and
     * orderInfo keeps its previous value.
     */
    private void getOrderInfo() {
        RequestCenter.getOrderInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject obj = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(obj.getString("data"))) {
                    ToastUtil.showToast(context, "data null");
                    return;
                }
                orderInfo = obj.getJSONObject("data");
                // Showing the content area only after orderInfo is set keeps its views hidden
                // until the details exist.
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
                // An invalid token leads to the shared dialog rather than a toast, here and in
                // both upload requests.
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, orderCode);
    }

    @Override
    public void onAddPicItemClick() {
        // Three photos is the limit; at that count the picker is not opened.
        if (photos.size() >= 3) {
            ToastUtil.showToast(context, "最多只能添加3张图片");
            return;
        }
        // The dispatcher opens the picker at once when permissions are held, or otherwise after a
        // rationale or the system prompt.
        UploadReceiptActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
    }

    @Override
    public void onRemovePicItemClick(int position) {
        // The compressed copy is deleted from disk before the entry is removed. The position
        // therefore has to index the same array the adapter displays.
        FileUtils.delete(photos.getJSONObject(position).getString("compressPath"));
        photos.remove(position);
        photoAdapter.setPhotoList(photos);
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        // Only the remaining slots may be picked. For example, with one photo held, maxSelectable
        // is 3 - 1 = 2. Camera capture is allowed, and the result comes back to onActivityResult
        // under request code 10001.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(3 - photos.size())
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.torlaVio.PhotoPicker"))
                .imageEngine(new PicassoEngine())
                .theme(R.style.Matisse_Dracula)
                .forResult(10001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher reacts only to its own request code and ignores any other.
        UploadReceiptActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest request) {
        // The rationale dialog receives the request, so it can either proceed to the system prompt
        // or cancel into deniedPermission.
        CarDialogs.showRequestPermissionAgain(context, request);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context, "您已拒绝示例货主访问你的相册");
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        // Reached when the permissions were denied and the system will no longer prompt, so the
        // user is directed to the app settings instead.
        CarDialogs.showToSettingOpenPermission(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker adds nothing.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            List<Uri> uris = Matisse.obtainResult(data);
            for (int i = 0; i < uris.size(); i++) {
                // The callback runs later, so it needs this iteration's index to look up its own
                // Uri.
                final int finalI = i;
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                // Each picked image is resolved to a file path and compressed with default
                // options. It is added to photos only when its callback reports success.
                Tiny.getInstance().source(FileUtils.getRealFilePath(context, uris.get(i))).asFile().withOptions(options).compress(new FileCallback() {
                    @Override
                    public void callback(boolean success, String outfile, Throwable throwable) {
                        if (success) {
                            JSONObject object = new JSONObject();
                            // Only compressPath is later uploaded or deleted; originalPath is just
                            // kept alongside it.
                            object.put("originalPath", FileUtils.getRealFilePath(context, uris.get(finalI)));
                            object.put("compressPath", outfile);
                            photos.add(object);
                            photoAdapter.setPhotoList(photos);
                        } else {
                            // A failed compression shows a toast and leaves the photo out; the
                            // remaining images are unaffected.
                            ToastUtil.showToast(context, "选择的图片有错,已删除");
                        }
                    }
                });
            }
        }
    }

    /**
     * Uploads the first photo not yet in fileDtos as the "imageFile" part, with imageType
     * "receipt". On success it records the key and URL and calls itself, so requests run strictly
     * one after another. For example, with photos [A, B] it uploads A, then B, then finds every
     * photo uploaded and calls uploadReceipt with fileDtos [A, B].
     */
    private void uploadFile() {
        if (photos.size() > fileDtos.size()) {
            List<Map<String, String>> photoMaps = new ArrayList<>();
            Map<String, String> photoMap = new HashMap<>();
            photoMap.put("filePath", photos.getJSONObject(fileDtos.size()).getString("compressPath"));
            photoMap.put("fileName", "imageFile");
            photoMaps.add(photoMap);
            RequestParams params = new RequestParams();
            params.put("imageType", "receipt");
            RequestCenter.uploadFile(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    JSONObject obj = JSONObject.parseObject(responseObj.toString());
                    // The response must carry a data object with imageKey and imageUrl.
                    String imageKey = obj.getJSONObject("data").getString("imageKey");
                    String imageUrl = obj.getJSONObject("data").getString("imageUrl");
                    ReceiptModel.ImageDto imageDto = new ReceiptModel.ImageDto();
                    imageDto.setImageKey(imageKey);
                    imageDto.setImageUrl(imageUrl);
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
            }, photoMaps, params);
        } else {
            uploadReceipt();
        }
    }

    /**
     * Serialises fileDtos, orderCode and the value under orderInfo's "transporCode" key with Gson,
     * then posts the result. This runs only after every photo has been uploaded.
     */
    private void uploadReceipt() {
        ReceiptModel receiptModel = new ReceiptModel();
        receiptModel.setImageDtos(fileDtos);
        receiptModel.setOrderCode(orderCode);
        receiptModel.setTransportCode(orderInfo.getString("transporCode"));
        RequestCenter.uploadReceipt(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // The receipt is stored, so the compressed copies are no longer needed.
                for (int i = 0; i < photos.size(); i++) {
                    FileUtils.delete(photos.getJSONObject(i).getString("compressPath"));
                }
                Intent intent = new Intent();
                // Success returns result code 10002 with an empty intent to the starting screen,
                // then closes.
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
