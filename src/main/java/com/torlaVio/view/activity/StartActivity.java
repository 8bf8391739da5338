/*
 * Runs the launch screen. On a first launch it stores an invite code taken from install data and
 * shows a privacy dialog; on later launches it goes straight to a runtime permission check run
 * through StartActivityPermissionsDispatcher. Once every permission is granted, checkAppVersion
 * asks the server for the newest version. A newer version opens an update dialog; otherwise the
 * countdown starts, after a chat-kit login first when a token is stored. The countdown's end, or a
 * tap on its label, opens the guide, a login screen or home, and mTimer is shared by the
 * countdown, the skip tap and onDestroy, each of which cancels and nulls it.
 */
package com.torlaVio.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.cydavel.core.app.ActivityCollector;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.timer.BaseTimerTask;
import com.cydavel.core.util.timer.ITimerListener;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.MyClickableSpan;
import com.torlaVio.uitl.signature.GenerateTestUserSig;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.update.UpdateManager;
import com.torlaVio.view.activity.login.LoginActivity;
import com.torlaVio.view.activity.login.PhoneLoginActivity;
import com.torlaVio.widget.CarDialogs;
import com.torlaVio.widget.TwoButtonDialogBuilder;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.text.MessageFormat;
import java.util.Timer;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 启动页
 */
@RuntimePermissions
public class StartActivity extends BaseActivity implements ITimerListener, View.OnClickListener {

    /**
     * Countdown label that also works as the skip button; initTimer makes it visible.
     */
    private TextView start_timer;

    //跳过计时
    private Timer mTimer = null;
    /**
     * Seconds shown on the label. onTimer displays it and then decrements it, so the label reads
     * 3, 2, 1, 0, and the screen moves on when the count drops to -1.
     */
    private int mCount = 3;

    private UpdateManager updateManager;
    /**
     * Only set on Android O and later, so on older versions it stays false; the download handler
     * checks the SDK level again for that reason.
     */
    private boolean haveInstallPermission = false;
    private Dialog updateDialog;
    /**
     * Installed version name, or "1.0.0" when the package lookup throws; compared with
     * serviceVersion in isOlder.
     */
    private String appVersion;
    private String serviceVersion;
    private String currentDesc;
    /**
     * Read from the server only when an update is needed; the update dialog and onActivityResult
     * both use it.
     */
    private String apkUrl;

    /**
     * Set when the privacy dialog is shown and nulled by either of its buttons.
     */
    private Dialog privacyDialog;

    /**
     * 启动计时器
     */
    private void initTimer() {
        start_timer.setVisibility(View.VISIBLE);
        mTimer = new Timer();
        // The task is given this activity as its ITimerListener, and onTimer handles each tick.
        BaseTimerTask task = new BaseTimerTask(this);
        // No delay and a 1000 ms period: ticks come at 0, 1, 2 and 3 seconds, showing 3, 2, 1 and
        // 0, so navigation happens on the fourth tick, about three seconds after start.
        mTimer.schedule(task, 0, 1000);
    }

    @Override
    public void onTimer() {
        if (null != start_timer) {
            // java.util.Timer runs tasks on its own thread, so the label update, the count change
            // and the navigation are posted to the UI thread, and mCount is only touched there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    start_timer.setText(MessageFormat.format("{0}s跳过", mCount));
                    mCount--;
                    if (mCount < 0) {
                        // Cancel and null the timer before navigating so no later tick can start a
                        // second navigation.
                        if (null != mTimer) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        // A first launch goes to the guide. Otherwise, a missing token leads to a
                        // login screen, with LoginActivity chosen only when both hasSimCard and
                        // isMobile are true; a stored token goes straight to home.
                        if (CarPreferences.getIsFirstStart()) {
                            ActivityCollector.startCleanActivity(new Intent(context, GuideActivity.class), context);
                        } else {
                            if (PyUtils.isEmpty(CarPreferences.getToken())) {
                                if (hasSimCard(context) && isMobile(context)) {
                                    ActivityCollector.startCleanActivity(new Intent(context, LoginActivity.class), context);
                                } else {
                                    ActivityCollector.startCleanActivity(new Intent(context, PhoneLoginActivity.class), context);
                                }
                            } else {
                                ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        initView();
    }

    private void initView() {
        start_timer = findViewById(R.id.start_timer);
        start_timer.getBackground().setAlpha(122);
        start_timer.setOnClickListener(this);
        // Install data is only queried on a first launch.
        if (CarPreferences.getIsFirstStart()) {
            OpenInstall.getInstall(new AppInstallAdapter() {
                @Override
                public void onInstall(AppData appData) {
                    //获取渠道数据
                    appData.getChannel();
                    //获取自定义数据
                    String bindData = appData.getData();
                    if (!PyUtils.isEmpty(bindData)) {
                        // The data is parsed as JSON only when it contains the key name, and its
                        // invitCode value is passed to setRecommend.
                        if (bindData.indexOf("invitCode") != -1) {
                            CarPreferences.setRecommend(JSONObject.parseObject(bindData).getString("invitCode"));
                        }
                    }
                }
            });
        }
        // On a first launch the privacy dialog must be agreed to before the permission check runs.
        if (CarPreferences.getIsFirstStart()) {
            showPrivacyPolicyDialog();
        } else {
            StartActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.start_timer) {
            // Stop the countdown first, then take the same route as the countdown's last tick.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (CarPreferences.getIsFirstStart()) {
                ActivityCollector.startCleanActivity(new Intent(context, GuideActivity.class), context);
            } else {
                if (PyUtils.isEmpty(CarPreferences.getToken())) {
                    if (hasSimCard(context) && isMobile(context)) {
                        ActivityCollector.startCleanActivity(new Intent(context, LoginActivity.class), context);
                    } else {
                        ActivityCollector.startCleanActivity(new Intent(context, PhoneLoginActivity.class), context);
                    }
                } else {
                    ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
                }
            }
        }
    }

    private void checkAppVersion() {
        // canRequestPackageInstalls exists only from API 26 (O).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            haveInstallPermission = getPackageManager().canRequestPackageInstalls();
        }
        try {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            appVersion = "1.0.0";
        }
        RequestCenter.requestCheckAppversion(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                // Reads newVersion and updateDesc from the response's data object.
                serviceVersion = result.getJSONObject("data").getString("newVersion");
                currentDesc = result.getJSONObject("data").getString("updateDesc");
                // For example, installed 1.2.9 and server 1.3.0 give true, so the update dialog
                // opens and the countdown is not started on this path.
                if (isOlder(appVersion, serviceVersion)) {
                    apkUrl = result.getJSONObject("data").getString("appUrl");
                    showUpdateInfoDialog();
                } else {
                    // With no update needed, a missing token starts the countdown directly, and a
                    // stored token logs into the chat kit first.
                    if (PyUtils.isEmpty(CarPreferences.getToken())) {
                        initTimer();
                    } else {
                        loginIM();
                    }
                }
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                // A failed request takes the same route as the no-update case, so launch continues
                // without a version answer.
                if (PyUtils.isEmpty(CarPreferences.getToken())) {
                    initTimer();
                } else {
                    loginIM();
                }
            }

            @Override
            public void onTokenInvald() {
            }
        });
    }

    /** Whether version a is older than b, comparing the dot-separated parts as numbers (1.0.0 < 1.0.10). */
    private static boolean isOlder(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            // Missing parts count as 0, so 1.2 and 1.2.0 are equal, and 2.0 against 1.9.9 returns
            // false at the first part. A part that is not a plain integer makes Integer.parseInt
            // throw NumberFormatException.
            int x = i < as.length ? Integer.parseInt(as[i]) : 0;
            int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private void loginIM(){
        // The chat id is "d_" followed by the stored user ID, and the signature is generated for
        // that same id.
        String userId = "d_" + CarPreferences.getUserID();
        TUIKit.login(userId, GenerateTestUserSig.genTestUserSig(userId), new IUIKitCallBack() {
            // Both callbacks start the countdown, so a failed chat login does not hold up the
            // launch.
            @Override
            public void onSuccess(Object data) {
                initTimer();
            }

            @Override
            public void onError(String module, final int errCode, final String errMsg) {
                initTimer();
            }
        });
    }

    private void showUpdateInfoDialog() {
        updateDialog = new Dialog(context);
        View dialogContentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_update_info, null);
        TextView textView = (TextView) dialogContentView
                .findViewById(R.id.dialog_update_info_content);
        if (!PyUtils.isEmpty(currentDesc)) {
            // The server description uses ';' as a line break, so "a;b" is shown on two lines.
            textView.setText(currentDesc.replace(";", "\n"));
        }
        dialogContentView.findViewById(R.id.dialog_update_info_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button hands apkUrl to whichever app handles ACTION_VIEW, then closes the
                // dialog.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(apkUrl);
                intent.setData(content_url);
                startActivity(intent);
                updateDialog.cancel();
            }
        });
        dialogContentView
                .findViewById(R.id.dialog_update_info_download)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With install permission the download starts here. On O and later without
                        // it, the per-app unknown-sources setting opens and onActivityResult
                        // continues with code 1012. Below O there is no such per-app setting, so
                        // the download starts directly.
                        if (haveInstallPermission) {
                            updateManager = new UpdateManager(context, apkUrl);
                            updateManager.showDownloadProgres();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Uri packageURI = Uri.parse("package:com.torlaVio");
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                startActivityForResult(intent, 1012);
                            } else {
                                updateManager = new UpdateManager(context, apkUrl);
                                updateManager.showDownloadProgres();
                            }
                        }
                        updateDialog.cancel();
                    }
                });
        // The dialog cannot be dismissed by back or outside taps, so one of its two buttons must
        // be used. The width is set to the display width after show, and the content view is set
        // last.
        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = updateDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        updateDialog.getWindow().setAttributes(p);
        updateDialog.getWindow().setContentView(dialogContentView);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1012 is the code used by the download button and by the retry dialog below.
        if (requestCode == 1012) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            }
            // If the permission is still off, the dialog's open button reopens the setting with
            // the same code, so this method runs again, and its cancel button finishes the
            // activity.
            if (!haveInstallPermission) {
                new TwoButtonDialogBuilder(context)
                        .title("提示")
                        .message("请打开安装未知来源应用的权限")
                        .sureText("打开")
                        .cancelText("取消")
                        .setSureOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri packageURI = Uri.parse("package:com.torlaVio");
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                startActivityForResult(intent, 1012);
                            }
                        }).setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build().show();
            } else {
                // The permission is now granted, so the download starts as the dialog would have
                // started it.
                updateManager = new UpdateManager(context, apkUrl);
                updateManager.showDownloadProgres();
            }
        }
    }

    private void showPrivacyPolicyDialog() {
        privacyDialog = new Dialog(context);
        View dialogContentView = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null);
        TextView titleTxt = (TextView) dialogContentView.findViewById(R.id.privacy_tv);
        SpannableString agreementText = new SpannableString("《示例服务协议》");
        SpannableString privacyText = new SpannableString("《隐私政策》");
        // Each link span covers its whole bracketed text; the two spans differ only in their text
        // and in the last argument, 0 or 1.
        MyClickableSpan agreementSpan = new MyClickableSpan(this, "《示例服务协议》", 0);
        agreementText.setSpan(agreementSpan, 0, agreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        MyClickableSpan privacySpan = new MyClickableSpan(this, "《隐私政策》", 1);
        privacyText.setSpan(privacySpan, 0, privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleTxt.setText("为保障您自身的权益，在使用示例货主服务前，请您务必认真阅读");
        titleTxt.append(agreementText);
        titleTxt.append("和");
        titleTxt.append(privacyText);
        titleTxt.append("后再点击同意。点击同意即表示您阅读并同意上述协议条款。");
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        titleTxt.setMovementMethod(LinkMovementMethod.getInstance());
        // Refusing closes the dialog and finishes the activity, so the app does not go past the
        // launch screen.
        dialogContentView.findViewById(R.id.privacy_no_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyDialog.cancel();
                privacyDialog = null;
                finish();
            }
        });
        // Agreeing leads into the same permission check that later launches run directly.
        dialogContentView.findViewById(R.id.privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyDialog.cancel();
                privacyDialog = null;
                StartActivityPermissionsDispatcher.needPermissionWithPermissionCheck(StartActivity.this);
            }
        });
        privacyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        privacyDialog.setCancelable(false);
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.show();
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = privacyDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        privacyDialog.getWindow().setAttributes(p);
        privacyDialog.getWindow().setContentView(dialogContentView);
        // After the content is set, the window is stretched to fill the screen in both directions,
        // replacing the width set just above.
        privacyDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Called only by the dispatcher once every listed permission is granted; it is package-private
     * so that class can call it.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    void needPermission() {
        checkAppVersion();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        StartActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Shows a dialog holding the request: proceed asks the system again and cancel leads to
     * deniedPermission.
     */
    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    void whyPermission(PermissionRequest request) {
        CarDialogs.showRequestPermissionAgain(context, request);
    }

    /**
     * A denial closes the launch screen.
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    void deniedPermission() {
        finish();
    }

    /**
     * After a "don't ask again" denial the user is sent toward the app settings, and the launch
     * flow does not continue from here.
     */
    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    void againPermission() {
        CarDialogs.showToSettingOpenPermission(context);
    }

    @Override
    protected void onDestroy() {
        // Stops any remaining ticks so no navigation runs after the activity is destroyed.
        super.onDestroy();
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
