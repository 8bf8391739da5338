/*
 * Bottom-anchored share sheet that sends a web link, with a title and description, to a WeChat
 * chat, the WeChat timeline or QQ. Callers set url, title and desc through the chainable setters
 * before showing, and each share method reads those fields at click time. show registers the share
 * SDKs and dismiss unregisters the WeChat manager, and every share path ends by dismissing. The
 * two WeChat paths build the same message and differ only in the target scene.
 */
package com.torlaVio.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydavel.core.share.QQShareData;
import com.cydavel.core.share.QQShareManager;
import com.cydavel.core.share.WXShareManager;
import com.cydavel.core.share.WxShareUtil;
import com.torlaVio.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = ShareDialog.class.getSimpleName();

    private Context mContext;
    private Activity mActivity;
    private WXShareManager wxShareManager;
    private TextView custom_share_wechat, custom_share_wechatf, custom_share_qq;
    /**
     * Holds the most recent WeChat request; each share builds a fresh one and overwrites it.
     */
    private SendMessageToWX.Req req;

    /**
     * Fields left unset stay null and are passed into the share messages as they are.
     */
    private String url, title, desc;
    /**
     * Image address handed to QQ as the share picture; the WeChat paths use a bundled icon
     * instead.
     */
    private final String DEFLOGO = "https://cdn.example/app/logo.png";

    private String QQ_ID = "YOUR_QQ_APP_ID";

    public ShareDialog(@NonNull Context context, Activity activity) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.mActivity = activity;
    }

    /**
     * Each setter returns this so calls can be chained, e.g. new ShareDialog(ctx,
     * act).setShareUrl(u).setShareTitle(t).setShareDesc(d).show().
     */
    public ShareDialog setShareUrl(String url) {
        this.url = url;
        return this;
    }

    public ShareDialog setShareTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareDialog setShareDesc(String desc) {
        this.desc = desc;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_share_dialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.PickerAnim);
        // Back press and outside touch cancel the dialog, and cancelling goes through dismiss, so
        // the WeChat manager is unregistered on that path too.
        setCancelable(true);

        custom_share_wechat = findViewById(R.id.custom_share_wechat);
        custom_share_wechatf = findViewById(R.id.custom_share_wechatf);
        custom_share_qq = findViewById(R.id.custom_share_qq);

        custom_share_wechat.setOnClickListener(this);
        custom_share_wechatf.setOnClickListener(this);
        custom_share_qq.setOnClickListener(this);
    }

    /**
     * Runs on every show. It initialises the QQ SDK with the app id, then creates and registers a
     * new WeChat manager, replacing any earlier one.
     */
    private void register(){
        QQShareManager.initSDK(QQ_ID, mContext);

        wxShareManager = new WXShareManager(mContext);
        wxShareManager.register();
    }


    @Override
    public void onClick(View view) {
        // The checks are separate, but each id matches at most one branch, so a click starts one
        // share.
        if (view.getId() == R.id.custom_share_wechat) {
            shareWechat();
        }
        if (view.getId() == R.id.custom_share_wechatf) {
            shareWechatCircle();
        }

        if (view.getId() == R.id.custom_share_qq) {
            shareQQ();
        }
    }

    //微信好友分享
    private void shareWechat() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // The launcher icon is decoded and converted to bytes to serve as the message thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_launcher_round);
        msg.thumbData = WxShareUtil.bmpToByteArray(thumb, true);
        req = new SendMessageToWX.Req();
        // The transaction tag is the fixed prefix plus the current millisecond count, so requests
        // sent at different times get different tags.
        req.transaction = buildTransaction("webpageHaHa");
        req.message = msg;
        // WXSceneSession sends to a chat with a contact; shareWechatCircle sets WXSceneTimeline
        // instead.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // Uses the manager created in show. The buttons can only be tapped after show has
        // returned, so the manager is set by then.
        wxShareManager.share(req);
        dismiss();
    }

    //朋友圈分享
    private void shareWechatCircle() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_launcher_round);
        msg.thumbData = WxShareUtil.bmpToByteArray(thumb, true);
        req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpageHaHa");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        wxShareManager.share(req);
        dismiss();
    }

    private String buildTransaction(final String type) {
        // A null type yields only the timestamp; otherwise the type is prefixed, e.g. type
        // "webpageHaHa" at 12345 ms gives "webpageHaHa12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //QQ分享
    private void shareQQ(){
        final QQShareData shareData = new QQShareData();
        // QQ shares carry the app name and the remote logo image alongside the link fields.
        shareData.setName(mContext.getString(R.string.app_name));
        shareData.setImageUrl(DEFLOGO);
        shareData.setUrl(url);
        shareData.setTitle(title);
        shareData.setDesc(desc);
        // The QQ share call takes the activity passed to the constructor. Its callbacks are empty,
        // so completion, error and cancel are not reported anywhere.
        QQShareManager.getInstance().shareData(shareData, mActivity, new IUiListener() {
            @Override
            public void onComplete(Object o) {
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });

        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Registration runs after the window is shown and before any share button can be tapped.
        register();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The check covers a dismiss that comes before any show, when register has not yet created
        // the manager.
        if (wxShareManager!=null){
            wxShareManager.unregister();
        }
    }
}
