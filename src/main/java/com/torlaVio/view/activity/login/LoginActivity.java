/*
 * Runs one-tap phone-number login through the gateway auth SDK and falls back to
 * PhoneLoginActivity when that route fails. onCreate shows a loader, init registers the token
 * listener on the shared helper, sets the SDK key and checks the environment, configLoginTokenPort
 * styles the auth page, and then a token is requested with a 5000 ms timeout. A token from the
 * listener goes to login, which exchanges it with the server for a session, stores the returned
 * profile in CarPreferences and then signs in to the IM service. loginIM and uploadIMImage end on
 * HomeActivity whether the IM steps succeed or fail. Each async callback stops the loader before
 * it navigates.
 */
package com.torlaVio.view.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.ResultCode;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.cydavel.core.app.ActivityCollector;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.PhoneSystemUtil;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.signature.GenerateTestUserSig;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.HomeActivity;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.util.HashMap;

/**
 * 闪验登录页
 * */
public class LoginActivity extends BaseActivity {
    /**
     * Obtained in init; its listeners and XML config are cleared again in onDestroy.
     */
    private PhoneNumberAuthHelper mAlicomAuthHelper;
    private TokenResultListener   mTokenListener;
    /**
     * Result of checkEnvAvailable; false sends the user to PhoneLoginActivity.
     */
    private boolean               checkRet;
    /**
     * Last token taken from a token result, passed on to login.
     */
    private String                token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loader stays up until a token result, a failure or an auth-page click callback stops
        // it.
        Loader.showLoading(context,getApplication());
        init();
        configLoginTokenPort();
        // Must run after init and configLoginTokenPort, because the helper, its listener and the
        // page style are set there; 5000 is the timeout in milliseconds.
        mAlicomAuthHelper.getLoginToken(context, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is a singleton: it must not keep this screen through its listeners.
        mAlicomAuthHelper.setAuthListener(null);
        mAlicomAuthHelper.setUIClickListener(null);
        // Removes the custom bottom layout that configLoginTokenPort added.
        mAlicomAuthHelper.removeAuthRegisterXmlConfig();
    }

    private void init() {
        //获取Token中间结果回调
        mTokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                // The result is handled on the UI thread, where the loader and navigation calls
                // are made.
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Loader.stopLoading();

                        TokenRet tokenRet = null;
                        try {
                            // A parse error leaves tokenRet null, and then nothing happens apart
                            // from stopping the loader.
                            tokenRet = JSON.parseObject(ret, TokenRet.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //获取token成功
                        if (tokenRet != null && !ResultCode.CODE_START_AUTHPAGE_SUCCESS.equals(tokenRet.getCode())) {
                            // A result coded CODE_START_AUTHPAGE_SUCCESS is skipped, so only
                            // results with other codes reach login with their token.
                            token = tokenRet.getToken();
                            login(token);
                        }
                    }
                });
            }

            @Override
            public void onTokenFailed(String s) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Loader.stopLoading();

                        //闪验发生错误，可以改在其他方式登录
                        ActivityCollector.startCleanActivity(new Intent(context,PhoneLoginActivity.class),context);
                    }
                });
            }
        };
        //拿到实例
        mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenListener);
        // The key comes from getKey according to the debuggable flag and is set before the
        // environment check and any token request.
        mAlicomAuthHelper.setAuthSDKInfo(getKey());
        //检测是否终端环境是否支持认证服务。
        checkRet = mAlicomAuthHelper.checkEnvAvailable();
        // The same listener passed to getInstance is also set as the auth listener, which
        // onDestroy clears.
        mAlicomAuthHelper.setAuthListener(mTokenListener);

        // When the environment check fails the user is sent to PhoneLoginActivity; init does not
        // return here, so the setup below still runs.
        if (!checkRet){
            Loader.stopLoading();

            //如果发生错误则引导用户使用其他方式登录
            ActivityCollector.startCleanActivity(new Intent(context,PhoneLoginActivity.class),context);
        }
        //关闭loggin
        mAlicomAuthHelper.setLoggerEnable(false);
        // 监听点击事件;监听左侧导航栏的返回、协议1、2、3，运营商隐私协议的点击事件
        mAlicomAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, JSONObject jsonObject) {
                // Every control click the SDK reports stops the loader; the code and JSON payload
                // are not used.
                Loader.stopLoading();
            }
        });

        //加快拉起授权页的速度；接口调用, 可提升获取Token速度和授权页拉起速度。
        mAlicomAuthHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A successful pre-fetch only hides the loader; the login itself is driven
                        // by mTokenListener.
                        Loader.stopLoading();
                    }
                });
            }

            @Override
            public void onTokenFailed(String s, String s1) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Loader.stopLoading();
                        // A failed pre-fetch also falls back to PhoneLoginActivity.
                        ActivityCollector.startCleanActivity(new Intent(context,PhoneLoginActivity.class),context);
                    }
                });
            }
        });
    }

    /**
     * 登录
     * */
    private void login(String token) {
        // The loader is shown again because the token callback already stopped it.
        Loader.showLoading(context,getApplication());

        // Falls back to "1.0.0" if the package lookup throws.
        String version_name = "1.0.0";
        try {
            version_name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("accessToken", token);
        // The stored recommend code goes up as inviteCode and is cleared after a successful login.
        requestParams.put("inviteCode", CarPreferences.getRecommend());
        requestParams.put("mobileAppVersion", version_name);
        // Brand and model are joined by a comma, so brand B and model M give "B,M".
        requestParams.put("mobileBrandDevice", PhoneSystemUtil.getDeviceBrand() + "," + PhoneSystemUtil.getSystemModel());
        requestParams.put("mobileSystem", "android");
        requestParams.put("mobileSystemVersion", PhoneSystemUtil.getSystemVersion());
        // Sends the JPush registration id of this install with the login.
        requestParams.put("regId", JPushInterface.getRegistrationID(getApplication()));

        RequestCenter.oneKey(new DisposeDataListener() {
            @Override
            public void onSuccess(Object o) {
                //接收用户数据
                JSONObject json = JSONObject.parseObject(o.toString());
                // An empty or missing data field counts as failure: the loader is stopped, a toast
                // is shown and nothing is stored.
                if (PyUtils.isEmpty(json.getString("data"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "token null");
                    return;
                }

                // token, driverId and auditStatus are always written; the optional fields below
                // are written only when non-empty, so an empty value keeps whatever was stored
                // before.
                CarPreferences.setToken(json.getJSONObject("data").getString("token"));
                CarPreferences.setUserID(json.getJSONObject("data").getString("driverId"));
                CarPreferences.setDriverAudit(json.getJSONObject("data").getIntValue("auditStatus"));

                if (!PyUtils.isEmpty(json.getJSONObject("data").getString("headImageUrl"))) {
                    CarPreferences.setHeadImage(json.getJSONObject("data").getString("headImageUrl"));
                }
                if (!PyUtils.isEmpty(json.getJSONObject("data").getString("driverName"))) {
                    CarPreferences.setUserName(json.getJSONObject("data").getString("driverName"));
                }
                if (!PyUtils.isEmpty(json.getJSONObject("data").getString("inviteCode"))) {
                    CarPreferences.setInvitCode(json.getJSONObject("data").getString("inviteCode"));
                }
                if (!PyUtils.isEmpty(json.getJSONObject("data").getString("driverMobile"))) {
                    CarPreferences.setUserPhone(json.getJSONObject("data").getString("driverMobile"));
                }
                if (!PyUtils.isEmpty(json.getJSONObject("data").getString("nickname"))) {
                    CarPreferences.setNikeName(json.getJSONObject("data").getString("nickname"));
                }

                //移除推荐码
                CarPreferences.setRecommend("");

                // Closes the SDK's auth page once the session is stored and before the IM login.
                mAlicomAuthHelper.quitLoginPage();

                // The loader stays shown here; loginIM or uploadIMImage stop it.
                loginIM();
            }

            @Override
            public void onFailure(OkHttpException throwable) {
                Loader.stopLoading();
                ToastUtil.showToast(context, throwable.getEmsg().toString());
                // A server rejection also falls back to PhoneLoginActivity.
                ActivityCollector.startCleanActivity(new Intent(context,PhoneLoginActivity.class),context);
            }

            @Override
            public void onTokenInvald() {
                // An invalid-token callback only stops the loader and does not navigate.
                Loader.stopLoading();
            }
        }, requestParams);
    }

    /**
     * 用于配置授权页面元素显示样式
     * 注：界面适配请仔细测试
     */
    private void configLoginTokenPort() {
        // Existing XML and view configs on the shared helper are cleared before the custom bottom
        // layout is added.
        mAlicomAuthHelper.removeAuthRegisterXmlConfig();
        mAlicomAuthHelper.removeAuthRegisterViewConfig();

        mAlicomAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_login_bottom, new AbstractPnsViewDelegate() {

                    @Override
                    public void onViewCreated(View view) {
                        // The "other login" control opens PhoneLoginActivity, while the WeChat and
                        // QQ controls only show a toast.
                        findViewById(R.id.custom_login_other).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCollector.startCleanActivity(new Intent(context,PhoneLoginActivity.class),context);
                            }
                        });
                        findViewById(R.id.custom_login_wechat).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtil.showToast(context, "微信登录");
                            }
                        });
                        findViewById(R.id.custom_login_qq).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtil.showToast(context, "QQ登录");
                            }
                        });
                    }
                }).build());

        int sdkVersion = Build.VERSION.SDK_INT;
        int orientation;
        // This is an exact match, so only API 26 gets SCREEN_ORIENTATION_BEHIND; every other level
        // gets sensor portrait.
        if(sdkVersion == Build.VERSION_CODES.O){
             orientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;// 8.0要使用当前设置
        }else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT; // 8.0之外用这个
        }

        // The logo (93), number field (240) and login button (291) offsets place them top to
        // bottom in that order; the slogan, navigation bar, switch-account link and agreement
        // checkbox are hidden.
        mAlicomAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                /** 状态栏 **/
                .setStatusBarHidden(true)                                                                //设置状态栏的隐藏
                .setStatusBarColor(Color.TRANSPARENT)                                                    //设置状态栏的颜色
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)                               //状态栏的高度将占用界面的空间
                /**导航栏**/
                .setNavHidden(true)                                                            //导航栏隐藏
                /** logo **/
                .setLogoImgPath("icon_launcher_round")                                                     //设置logo    资源文件返回
                .setLogoOffsetY(93)                                                                     //相对于标题栏下边沿y偏移
                .setLogoHeight(80)                                                                      //设置logo高度
                .setLogoWidth(80)
                /**  应用名称是否隐藏  **/
                .setSloganHidden(true)
                .setSloganTextColor(getResources().getColor(R.color.color666666))                          //应用名称字体色
                .setSloganTextSize(12)                                                                  //应用名称字体大小
                .setSloganOffsetY(188)                                                                  //相对于标题栏下边沿y轴的偏移
                /**  号码栏  **/
                .setNumberColor(getResources().getColor(R.color.color333333))                             //手机号字体色
                .setNumberSize(24)                                                                      //手机号字体大小
                .setNumFieldOffsetY(240)                                                                //相对于标题栏下边沿y轴的偏移
                /**  登录按钮  **/
                .setLogBtnText("本机一键登录")                                                                 //登录按钮文本
                .setLogBtnBackgroundPath("button_background")                                          //登录按钮的背景
                .setLogBtnTextSize(16)                                                                //登录按钮字体大小
                .setLogBtnTextColor(getResources().getColor(R.color.colorFFFFFF))                                    //登录按钮文字颜色
                .setLogBtnOffsetY(291)                                                                //相对于标题栏下边沿y轴的偏移
                /**  切换账户  **/
                .setSwitchAccHidden(true)
                .setAppPrivacyColor(Color.GRAY,Color.parseColor("#FF5000"))
                .setPrivacyTextSize(10)
                .setPrivacyMargin(32)
                .setPrivacyBefore("登录即代表同意")
                .setPrivacyEnd("。")
                .setPrivacyState(false)
                .setPrivacyOffsetY_B(20)
                .setCheckboxHidden(true)//<!--去掉勾选框-->
                .setLightColor(true)//<!-- 接入协议 内两个协议对应颜色 -->
                .setVendorPrivacyPrefix("《")//<!-- 接入协议 内自定义协议名称前缀 -->
                .setVendorPrivacySuffix("》")//<!-- 接入协议 内自定义协议名称后缀 -->
                .setScreenOrientation(orientation)//<!-- 页面展示方向 -->
                .create());
    }

    private void loginIM() {
        // The IM user id is the stored driverId with the prefix d_, so 42 becomes d_42, and its
        // signature is generated on the device by GenerateTestUserSig.
        String userId = "d_" + CarPreferences.getUserID();

        TUIKit.login(userId, GenerateTestUserSig.genTestUserSig(userId), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                uploadIMImage();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // An IM login error still ends on HomeActivity and skips the profile upload.
                Loader.stopLoading();

                ActivityCollector.startCleanActivity(new Intent(context,HomeActivity.class),context);
            }
        });
    }

    private void uploadIMImage() {
        // The nickname is always sent, with 未设置昵称 when none is stored, but the avatar key is added
        // only when an image URL is stored.
        HashMap<String, Object> param = new HashMap<>();

        if (PyUtils.isEmpty(CarPreferences.getNikeName())) {
            param.put("Tag_Profile_IM_Nick", "未设置昵称");
        } else {
            param.put("Tag_Profile_IM_Nick", CarPreferences.getNikeName());
        }
        if (!PyUtils.isEmpty(CarPreferences.getHeadImage())) {
            param.put("Tag_Profile_IM_Image", CarPreferences.getHeadImage());
        }

        TIMFriendshipManager.getInstance().modifySelfProfile(param, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //接口返回了错误码 code 和错误描述 desc，可用于定位请求失败原因

                Loader.stopLoading();

                // A profile update error does not block the user: both outcomes stop the loader
                // and open HomeActivity.
                ActivityCollector.startCleanActivity(new Intent(context,HomeActivity.class),context);
            }

            @Override
            public void onSuccess() {
                Loader.stopLoading();

                ActivityCollector.startCleanActivity(new Intent(context,HomeActivity.class),context);
            }
        });
    }

    /**
     * Picks the auth SDK key by build type, using isDebug on the application flags.
     */
    private String getKey() {
        String KEY;
        //判断是否是debug包
        if (isDebug(context)) {
            //这里是debug包的，appkey
            KEY = "YOUR_DEBUG_AUTH_SDK_KEY";
        } else {
            //这里是正式包的，appkey
            KEY = "YOUR_RELEASE_AUTH_SDK_KEY";
        }
        return KEY;
    }

    /**
     * 是否为对应的debug包
     */
    public boolean isDebug(Context context) {
        //本质是获取 ApplicationInfo 的 flags属性 标记位
        return (context.getApplicationInfo() != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
