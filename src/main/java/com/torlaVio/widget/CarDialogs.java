/*
 * Static helpers that screens share for common prompts and navigation. The token-expired dialog is
 * kept in the static tokenDialog so that several concurrent failures show it only once. Its button
 * clears the badge count and stored data, then restarts at a login screen. The certification,
 * permission and settings prompts come from SingleButtonDialogBuilder or TwoButtonDialogBuilder,
 * with DISMISS_ONLY on buttons that need no action. jumpDetails queries the order state over the
 * network, then picks a detail screen from the status and order type, and falls back to the token
 * dialog when the token has expired.
 */
package com.torlaVio.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.app.ActivityCollector;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.BadgesUtils;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.login.LoginActivity;
import com.torlaVio.view.activity.login.PhoneLoginActivity;
import com.torlaVio.view.activity.user.CertificationActivity;
import com.torlaVio.view.activity.waybill.CityWayBillDetailsActivity;
import com.torlaVio.view.activity.waybill.LineWaitConfirmActivity;
import com.torlaVio.view.activity.waybill.LineWayBillDetailsActivity;

import permissions.dispatcher.PermissionRequest;

/**
 * 公共弹窗与跳转：登录失效、认证状态、权限说明、去设置、订单详情分发。
 */
public class CarDialogs {

    //当前显示的登录失效弹窗（多个请求同时失效时只弹一次）
    private static Dialog tokenDialog;

    /**
     * A listener with an empty body, for buttons that need no action of their own; whether the
     * dialog closes is up to the builders.
     */
    private static final View.OnClickListener DISMISS_ONLY = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * 登录失效：清除本地登录信息，回到登录界面（与设置里的退出登录相同）。
     */
    public static void showTokenInvaldDialog(final Activity activity) {
        // A missing or finishing activity cannot host a dialog, so the call is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only a dialog still on screen blocks a new one; a dialog that is no longer showing is
        // replaced.
        if (tokenDialog != null && tokenDialog.isShowing()) {
            return;
        }
        tokenDialog = new SingleButtonDialogBuilder(activity)
                .title("提示")
                .message("登录已失效，请重新登录")
                .sureText("重新登录")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared first, so a later expiry can open a fresh dialog.
                        tokenDialog = null;
                        BadgesUtils.setBadges(activity, 0);
                        CarPreferences.removeData();
                        // The SIM and mobile checks need a BaseActivity, so any other activity
                        // type goes to PhoneLoginActivity.
                        if (activity instanceof BaseActivity
                                && ((BaseActivity) activity).hasSimCard(activity)
                                && ((BaseActivity) activity).isMobile(activity)) {
                            ActivityCollector.startCleanActivity(new Intent(activity, LoginActivity.class), activity);
                        } else {
                            ActivityCollector.startCleanActivity(new Intent(activity, PhoneLoginActivity.class), activity);
                        }
                    }
                })
                .build();
        tokenDialog.show();
    }

    /**
     * 未通过认证时的提示：冻结、待审核只提示；未认证、被拒绝可去认证。
     */
    public static void showCertificationStateDialog(final Activity activity) {
        // Values -2 and 1 get a single-button notice and 2 shows nothing. Every other value,
        // including -1, gets the two-button prompt to certify.
        switch (CarPreferences.getDriverAudit()) {
            case -2:
                showPromptForSingleButton("提示", "您的账号已被冻结", "确定", activity);
                break;
            case 1:
                showPromptForSingleButton("提示", "您的资料已提交，我们后台工作人员将尽快为您审核，请耐心等待。", "确定", activity);
                break;
            case 2:
                break;
            default:
                new TwoButtonDialogBuilder(activity)
                        .title("提示")
                        .message(CarPreferences.getDriverAudit() == -1
                                ? "您的认证资料未通过审核，请重新提交认证"
                                : "您还未完成实名认证，认证通过后才能使用该功能")
                        .sureText("去认证")
                        .cancelText("取消")
                        .setSureOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.startActivity(new Intent(activity, CertificationActivity.class));
                            }
                        })
                        .setCancelOnClickListener(DISMISS_ONLY)
                        .build().show();
                break;
        }
    }

    /**
     * Shows a single-button prompt whose button has no action of its own, through DISMISS_ONLY.
     */
    public static void showPromptForSingleButton(String title, String message, String buttonText, Activity activity) {
        new SingleButtonDialogBuilder(activity)
                .title(title)
                .message(message)
                .sureText(buttonText)
                .setSureOnClickListener(DISMISS_ONLY)
                .build().show();
    }

    /**
     * 权限说明（@OnShowRationale）：继续则重新申请，取消则按拒绝处理。
     */
    public static void showRequestPermissionAgain(Activity activity, final PermissionRequest request) {
        new TwoButtonDialogBuilder(activity)
                .title("权限申请")
                .message("为保证功能正常使用，需要您授予相关权限，是否继续授权？")
                .sureText("继续")
                .cancelText("取消")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Continue calls proceed to request the permission again, and cancel
                        // treats it as denied, following the PermissionRequest contract.
                        request.proceed();
                    }
                })
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        request.cancel();
                    }
                })
                .build().show();
    }

    /**
     * 权限被拒绝且不再询问（@OnNeverAskAgain）：引导到应用详情设置页手动开启。
     */
    public static void showToSettingOpenPermission(final Activity activity) {
        new TwoButtonDialogBuilder(activity)
                .title("权限申请")
                .message("所需权限已被禁止，请到“设置-应用-权限”中手动开启")
                .sureText("去设置")
                .cancelText("取消")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens this app's details page in system settings, using a package URI
                        // built from the activity's package name.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setCancelOnClickListener(DISMISS_ONLY)
                .build().show();
    }

    /**
     * 订单详情分发：先查订单状态，待确认到达/已完成（6、7）进确认页，其余按类型进干线或城配详情。
     * orderType 为 "L"/"C"/"E" 或 "1"/"2"/"3"；为空时取服务端返回的类型或订单编码首字母。
     */
    public static void jumpDetails(final String orderCode, final String orderType, final Activity activity) {
        // The loading indicator covers the request, and each callback below stops it first.
        Loader.showLoading(activity, activity.getApplication());
        RequestCenter.getOrderState(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // If the response has no data object, applyStatus stays 0 and type stays as the
                // caller passed it.
                JSONObject data = JSONObject.parseObject(responseObj.toString()).getJSONObject("data");
                String type = orderType;
                int applyStatus = 0;
                if (data != null) {
                    applyStatus = data.getIntValue("applyStatus");
                    // The caller's orderType takes priority; the server's type is used only when
                    // the caller's is empty.
                    if (PyUtils.isEmpty(type)) {
                        type = data.getString("orderType");
                    }
                }
                // As a last fallback, type is the first character of the order code, so a code
                // "L123" gives "L".
                if (PyUtils.isEmpty(type) && !PyUtils.isEmpty(orderCode)) {
                    type = orderCode.substring(0, 1);
                }
                Class<?> target;
                // Status 6 or 7 goes to the confirm screen regardless of type, so an unknown type
                // is not rejected in that case.
                if (applyStatus == 6 || applyStatus == 7) {
                    target = LineWaitConfirmActivity.class;
                } else if ("L".equals(type) || "1".equals(type)) {
                    target = LineWayBillDetailsActivity.class;
                } else if ("C".equals(type) || "E".equals(type) || "2".equals(type) || "3".equals(type)) {
                    target = CityWayBillDetailsActivity.class;
                } else {
                    ToastUtil.showToast(activity, "未知的订单类型");
                    return;
                }
                // Only the order code is passed on as the orderCode extra.
                activity.startActivity(new Intent(activity, target).putExtra("orderCode", orderCode));
            }

            @Override
            public void onFailure(OkHttpException e) {
                Loader.stopLoading();
                ToastUtil.showToast(activity, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                // An expired token during the lookup leads to the shared single-instance dialog.
                showTokenInvaldDialog(activity);
            }
        }, orderCode);
    }
}
