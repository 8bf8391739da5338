/*
 * Static helpers that turn each driver-side backend endpoint into one HTTP call. Five private
 * helpers differ only in HTTP method and body form: form params, a raw string, or a file list plus
 * params. Each one wraps the caller's listener in a DisposeDataHandle inside a CommonJsonCallback
 * and passes the request to CommonOkHttpClient.sendRequest. Every public method fixes the URL,
 * builds or forwards the parameters, and chooses either no token or the token read from
 * CarPreferences at call time. Results reach the caller only through the listener, and the class
 * holds no state between calls.
 */
package com.torlaVio.net;

import com.cydavel.core.http.CommonOkHttpClient;
import com.cydavel.core.http.listener.DisposeDataHandle;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.CommonRequest;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.http.response.CommonJsonCallback;
import com.torlaVio.uitl.storage.CarPreferences;

import java.util.List;
import java.util.Map;

/**
 * Has no fields or constructor of its own, so everything a request needs comes from the method
 * arguments or from CarPreferences.
 */
public class RequestCenter {

    /**
     * Form-param POST with an explicit token. Pre-login callers pass null here and the rest pass
     * CarPreferences.getToken(). Several callers also pass null params, leaving that case to
     * creatPostRequest.
     */
    private static void postRequest(String url, RequestParams params, String token, DisposeDataListener listener, Class<?> clazz) {
        CommonOkHttpClient.sendRequest(CommonRequest.creatPostRequest(url, params, token), new CommonJsonCallback(new DisposeDataHandle(listener, clazz)));
    }

    /**
     * Same creatPostRequest name as postRequest, but Java picks the overload from the static type
     * of params: String here, RequestParams there. The two helpers must keep distinct parameter
     * types, or a null argument would become ambiguous.
     */
    private static void postRequestJson(String url, String params, String token, DisposeDataListener listener, Class<?> clazz) {
        CommonOkHttpClient.sendRequest(CommonRequest.creatPostRequest(url, params, token), new CommonJsonCallback(new DisposeDataHandle(listener, clazz)));
    }

    /**
     * Upload variant with no token parameter: it always reads CarPreferences.getToken() when the
     * request is built. The list of string maps and the extra RequestParams are passed together to
     * creatPostImageRequest, which decides how they are encoded.
     */
    private static void postRequestFile(String url, List<Map<String, String>> params, RequestParams params2, DisposeDataListener listener, Class<?> clazz) {
        CommonOkHttpClient.sendRequest(CommonRequest.creatPostImageRequest(url, params, params2, CarPreferences.getToken()), new CommonJsonCallback(new DisposeDataHandle(listener, clazz)));
    }

    /**
     * String-body upload overload; the parameter named response plays the same role as clazz in
     * the other helpers and goes straight into DisposeDataHandle.
     */
    private static void postRequestFile(String url, String params, DisposeDataListener listener, Class<?> response) {
        CommonOkHttpClient.sendRequest(CommonRequest.creatPostImageRequest(url, params, CarPreferences.getToken()), new CommonJsonCallback(new DisposeDataHandle(listener, response)));
    }

    /**
     * GET counterpart of postRequest. Many callers pass null params and put their values in the
     * URL's query string instead.
     */
    private static void getRequest(String url, RequestParams params, String token, DisposeDataListener listener, Class<?> clazz) {
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(url, params, token), new CommonJsonCallback(new DisposeDataHandle(listener, clazz)));
    }


    /**
     * Sends the "platform" entry built below, with no token.
     */
    public static void requestCheckAppversion(DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("platform", "android");
        // Both the token and the class argument are null. The class argument is null in every
        // public method of this class.
        getRequest("https://api.driver.example/v4/upgrade/info", params, null, listener, null);
    }

    /**
     * 检查用户是否设置了密码
     *
     * @param listener
     */
    public static void checkIsSetPassword(DisposeDataListener listener, String mobile) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        // Token is null, as in the other calls made before a session exists: SMS code, code login,
        // password login and code check.
        postRequest("https://api.driver.example/v4/login/password/whether", params, null, listener, null);
    }

    /**
     * 发送验证码
     *
     * @param listener
     */
    public static void requestsendSmsCode(DisposeDataListener listener, RequestParams params) {
        // Sent as a GET with caller-built params, so the caller decides the key names.
        getRequest("https://api.driver.example/v4/common/sms", params, null, listener, null);
    }

    /**
     * 验证码登录
     *
     * @param listener
     */
    public static void smsCodeLogin(DisposeDataListener listener, RequestParams params) {
        // Token is null; the caller's params carry the login fields.
        postRequest("https://api.driver.example/v4/login/code", params, null, listener, null);
    }

    /**
     * 密码登录
     *
     * @param listener
     */
    public static void passwordLogin(DisposeDataListener listener, RequestParams params) {
        postRequest("https://api.driver.example/v4/login/password", params, null, listener, null);
    }

    /**
     * 校验短信验证码
     *
     * @param listener
     */
    public static void checkSmsCode(DisposeDataListener listener, RequestParams params) {
        // Same login/password path prefix and null token as checkIsSetPassword, but the params
        // come from the caller.
        postRequest("https://api.driver.example/v4/login/password/check", params, null, listener, null);
    }

    /**
     * 重置密码
     *
     * @param listener
     */
    public static void resetPassword(DisposeDataListener listener, RequestParams params) {
        // Unlike the neighbouring password endpoints, this one sends the stored token.
        postRequest("https://api.driver.example/v4/login/password/reset", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 首页-资讯列表
     *
     * @param listener
     */
    public static void getHomeView(DisposeDataListener listener) {
        // No params; only the stored token goes with the request.
        getRequest("https://api.driver.example/v4/info/resources", null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 首页推荐商家
     */
    public static void getStoreRecommend(DisposeDataListener listener) {
        getRequest("https://api.driver.example/v4/station/shop/recommend", null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 首页接口--获取推荐货源
     *
     * @param listener
     */
    public static void getGoodsRecommend(DisposeDataListener listener) {
        // POST with null params and the stored token, so the endpoint relies on the token alone.
        postRequest("https://api.driver.example/v4/order/recommend", null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取首页进行中（运输中，已揽收等）的任务
     *
     * @param listener
     */
    public static void getHomeOngoing(DisposeDataListener listener) {
        // Also a POST with null params; only the token identifies the driver.
        postRequest("https://api.driver.example/v4/waybill/home", null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取用户审核信息
     *
     * @param listener
     */
    public static void getDriverInfo(DisposeDataListener listener) {
        getRequest("https://api.driver.example/v4/info/driver", null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 校验身份证号
     *
     * @param listener
     */
    public static void checkIdNumber(DisposeDataListener listener, String number) {
        RequestParams params = new RequestParams();
        params.put("driverLicenseNumber", number);
        // The value is sent under the key driverLicenseNumber, whatever the method name suggests.
        postRequest("https://api.driver.example/v4/info/license/check", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取汽车类型接口
     *
     * @param listener
     */
    public static void getCarType(DisposeDataListener listener) {
        // Plain authenticated GET with nothing besides the token.
        getRequest("https://api.driver.example/v4/info/car/type", null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 车牌号验证
     *
     * @param listener
     */
    public static void checkCarNumber(DisposeDataListener listener, String number) {
        RequestParams params = new RequestParams();
        params.put("carPlateNumber", number);
        // Sent as a form POST under the key carPlateNumber.
        postRequest("https://api.driver.example/v4/info/car/check", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 证件提交
     *
     * @param list 图片list
     */
    public static void submitUserAuditInfo(DisposeDataListener listener, List<Map<String, String>> list, RequestParams params) {
        // Uses the list-based upload helper, so the token comes from CarPreferences inside
        // postRequestFile rather than from this call.
        postRequestFile("https://api.driver.example/v4/info/driver/upload", list, params, listener, null);
    }

    /**
     * 获取订单详情
     */
    public static void getOrderInfo(DisposeDataListener listener, String orderCode) {
        RequestParams params = new RequestParams();
        params.put("orderCode", orderCode);
        // orderCode travels as a GET param here, while cancelOrder and getOrderBill put it
        // directly in the URL.
        getRequest("https://api.driver.example/v4/order/detail", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 申请订单
     *
     * @param listener
     */
    public static void applyOrder(DisposeDataListener listener, RequestParams params) {
        // The caller's params are forwarded unchanged.
        postRequest("https://api.driver.example/v4/order/line/apply", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取优惠券列表接口
     *
     * @param listener
     */
    public static void getCoupon(DisposeDataListener listener, String currentPage, String couponStatus) {
        // Both values are concatenated into the URL as given, so they must already be fit for a
        // query string. For example, currentPage "2" and couponStatus "1" give
        // .../coupon/list?couponStatus=1&page=2.
        getRequest("https://api.driver.example/v4/coupon/list?couponStatus=" + couponStatus + "&page=" + currentPage, null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取有效优惠券列表
     *
     * @param listener
     */
    public static void getEffective(DisposeDataListener listener, RequestParams params) {
        // Same coupon area as getCoupon, but the filters arrive as RequestParams rather than in
        // the URL.
        getRequest("https://api.driver.example/v4/coupon/effective/list", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取加盟商门店信息接口
     *
     * @param listener
     */
    public static void getStoreInfo(DisposeDataListener listener, String shopId) {
        // shopId is appended to the query string as is, so it must already be URL-safe.
        getRequest("https://api.driver.example/v4/station/shop/details?shopId=" + shopId, null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 判断是否可跳转到签约报价页面
     *
     * @param listener
     */
    public static void checkSigning(DisposeDataListener listener, String shopId) {
        RequestParams params = new RequestParams();
        params.put("shopId", shopId);
        // Here shopId is a POST form param, unlike getStoreInfo, which puts it in the URL.
        postRequest("https://api.driver.example/v4/station/check/contract", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 判断订单是否可以签约加盟商
     *
     * @param listener
     */
    public static void checkSigning2(DisposeDataListener listener, String orderCode) {
        RequestParams params = new RequestParams();
        params.put("orderCode", orderCode);
        // Checks by orderCode at an order path, not by shopId like checkSigning.
        postRequest("https://api.driver.example/v4/order/check", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取签约门店项目接口
     *
     * @param listener
     */
    public static void getStoreProject(DisposeDataListener listener, String shopId) {
        // Same shopId-in-query pattern as getStoreInfo; getMainProject and getLclProject differ
        // from this one only by a path suffix.
        getRequest("https://api.driver.example/v4/station/shop/route?shopId=" + shopId, null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取整车项目接口
     *
     * @param listener
     */
    public static void getMainProject(DisposeDataListener listener, String shopId) {
        // Adds /vehicle to the route path; otherwise identical to getStoreProject.
        getRequest("https://api.driver.example/v4/station/shop/route/vehicle?shopId=" + shopId, null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取零担项目接口
     *
     * @param listener
     */
    public static void getLclProject(DisposeDataListener listener, String shopId) {
        // Adds /zero to the route path; otherwise identical to getStoreProject.
        getRequest("https://api.driver.example/v4/station/shop/route/zero?shopId=" + shopId, null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取加盟商门店运单列表接口
     *
     * @param listener
     */
    public static void getStoreOrder(DisposeDataListener listener, String currentPage, String shopId) {
        // Page comes before shopId in the query. For example, currentPage "1" and shopId "7" give
        // ?page=1&shopId=7.
        getRequest("https://api.driver.example/v4/station/order/list?page=" + currentPage + "&shopId=" + shopId, null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取加盟商门店运价接口
     *
     * @param listener
     */
    public static void getSigningPrice(DisposeDataListener listener, String type) {
        // type is concatenated into the query without further checks.
        getRequest("https://api.driver.example/v4/station/shop/fee/rule?type=" + type, null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 签约加盟商接口
     *
     * @param listener
     */
    public static void signingStore(DisposeDataListener listener, RequestParams params) {
        // Caller-built params forwarded as a form POST.
        postRequest("https://api.driver.example/v4/station/shop/contract", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 装车确认，开始运输
     *
     * @param listener
     */
    public static void start(DisposeDataListener listener, String transportCode) {
        // A POST whose only data is transportCode in the query string, with the body params left
        // null.
        postRequest("https://api.driver.example/v4/waybill/start?transportCode=" + transportCode, null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 取消订单接口
     *
     * @param listener
     */
    public static void cancelOrder(DisposeDataListener listener, String orderCode) {
        // Same pattern as start: orderCode goes in the URL and the params are null.
        postRequest("https://api.driver.example/v4/order/cancel?orderCode=" + orderCode, null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 图片上传
     *
     * @param listener
     */
    public static void uploadFile(DisposeDataListener listener, List<Map<String, String>> list, RequestParams params) {
        // Shares the list-based upload helper with submitUserAuditInfo and submitHeadImage; only
        // the URL differs.
        postRequestFile("https://api.driver.example/v4/common/picture", list, params, listener, null);
    }

    /**
     * 上传签单凭证
     *
     * @param listener
     */
    public static void uploadReceipt(DisposeDataListener listener, String body) {
        // body is sent as the whole request body, so the caller must build the full payload.
        postRequestJson("https://api.driver.example/v4/waybill/receipt/upload", body, CarPreferences.getToken(), listener, null);
    }

    /**
     * 修改签单凭证
     *
     * @param listener
     */
    public static void modifyReceipt(DisposeDataListener listener, String body) {
        // body is sent as the whole request body, as in uploadReceipt.
        postRequestJson("https://api.driver.example/v4/waybill/receipt/mod", body, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取保证金接口
     *
     * @param listener
     */
    public static void getMargin(DisposeDataListener listener, String orderCode) {
        // orderCode is appended to the query string.
        getRequest("https://api.driver.example/v4/deposit/info?orderCode=" + orderCode, null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 支付保证金
     *
     * @param listener
     */
    public static void payMargin(DisposeDataListener listener, RequestParams params) {
        // Caller-supplied params forwarded to the deposit pay path, which is separate from the
        // security/deposit paths below.
        postRequest("https://api.driver.example/v4/deposit/pay", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 判断用户是否已缴纳保证金
     *
     * @param listener
     */
    public static void checkDeposit(DisposeDataListener listener) {
        // Token-only GET; the deposit check, rule and paid calls all follow this shape.
        getRequest("https://api.driver.example/v4/security/deposit/check", null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取保证金描述以及金额
     *
     * @param listener
     */
    public static void getDeposit(DisposeDataListener listener) {
        getRequest("https://api.driver.example/v4/security/deposit/rule", null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 缴纳保证金
     *
     * @param listener
     */
    public static void payDeposit(DisposeDataListener listener, RequestParams params) {
        // Same shape as payMargin, but at the security/deposit path.
        postRequest("https://api.driver.example/v4/security/deposit/pay", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取已缴纳的保证金信息
     *
     * @param listener
     */
    public static void getPayDeposit(DisposeDataListener listener) {
        // Token-only GET for the already-paid deposit.
        getRequest("https://api.driver.example/v4/security/deposit/paid", null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 申请退还保证金
     *
     * @param listener
     */
    public static void backDeposit(DisposeDataListener listener, String cardId) {
        RequestParams params = new RequestParams();
        params.put("cardId", cardId);
        // cardId is passed as a GET param through RequestParams rather than concatenated into the
        // URL.
        getRequest("https://api.driver.example/v4/security/deposit/refund", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 申请城配
     */
    public static void cityApply(DisposeDataListener listener, String orderCode) {
        RequestParams p = new RequestParams();
        p.put("orderCode", orderCode);
        // orderCode is sent as a form POST param.
        postRequest("https://api.driver.example/v4/order/urban/apply", p, CarPreferences.getToken(), listener, null);
    }

    /**
     * 订单完结接口
     */
    public static void eComplete(DisposeDataListener listener, String transportCode) {
        RequestParams p = new RequestParams();
        p.put("transportCode", transportCode);
        // transportCode goes in the POST body here, while start puts it in the URL.
        postRequest("https://api.driver.example/v4/waybill/complete", p, CarPreferences.getToken(), listener, null);
    }

    /**
     * 货源列表
     */
    public static void goodsList(DisposeDataListener listener, RequestParams params) {
        // Filters come entirely from the caller's params.
        postRequest("https://api.driver.example/v4/order/list", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取订单状态
     */
    public static void getOrderState(DisposeDataListener listener, String orderCode) {
        RequestParams params = new RequestParams();
        params.put("orderCode", orderCode);
        // orderCode as a GET param, the same as in getOrderInfo.
        getRequest("https://api.driver.example/v4/order/status", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 货源流水
     */
    public static void getOrderList(DisposeDataListener listener, String currentPage, String type) {
        RequestParams params = new RequestParams();
        params.put("currentPage", currentPage);
        params.put("type", type);
        // The page key here is currentPage. Other endpoints use page (shop lists, coupons) or
        // current (account logs), so each key must match its own endpoint.
        postRequest("https://api.driver.example/v4/order/history", params, CarPreferences.getToken(), listener, null);
    }


    /**
     * 加盟商列表
     */
    public static void getStoreList(DisposeDataListener listener, RequestParams params) {
        // GET with caller params, unlike goodsList, which posts its filters.
        getRequest("https://api.driver.example/v4/station/shop/list", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取账户信息
     */
    public static void getAccountInfo(DisposeDataListener listener) {
        // Token-only GET; bankList and banks follow the same shape.
        getRequest("https://api.driver.example/v4/account/info", null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 银行卡列表
     */
    public static void bankList(DisposeDataListener listener) {
        getRequest("https://api.driver.example/v4/account/bank/list", null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 所有银行列表
     */
    public static void banks(DisposeDataListener listener) {
        getRequest("https://api.driver.example/v4/account/bank/type", null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 绑定银行卡
     */
    public static void bindBanCard(DisposeDataListener listener, RequestParams params) {
        // Card details come from the caller's params.
        postRequest("https://api.driver.example/v4/account/bank/bind", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 解绑银行卡
     */
    public static void delBankCard(DisposeDataListener listener, String cardId) {
        RequestParams params = new RequestParams();
        params.put("cardId", cardId);
        // cardId as a form POST param, the same key backDeposit uses as a GET param.
        postRequest("https://api.driver.example/v4/account/bank/unbind", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 判断用户是否设置过提现密码
     */
    public static void checkSetPayPwd(DisposeDataListener listener) {
        // Token-only GET.
        getRequest("https://api.driver.example/v4/account/password/whether", null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 设置提现密码
     */
    public static void setPayPwd(DisposeDataListener listener, String payPwd) {
        RequestParams params = new RequestParams();
        params.put("payPassword", payPwd);
        // The password goes out as a form value exactly as passed in.
        postRequest("https://api.driver.example/v4/account/password/add", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 申请提现
     */
    public static void applyExtract(DisposeDataListener listener, String cardId, String amount, String payPwd) {
        RequestParams params = new RequestParams();
        params.put("amount", amount);
        params.put("cardId", cardId);
        params.put("payPassword", payPwd);
        // All three values are plain form entries; amount is a String, so any formatting is the
        // caller's job.
        postRequest("https://api.driver.example/v4/account/withdrawal/apply", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 提现记录
     */
    public static void extractDetail(DisposeDataListener listener, String currentPage) {
        RequestParams params = new RequestParams();
        params.put("current", currentPage);
        // This endpoint pages with the key current; scene is always sent with the fixed value "1".
        params.put("scene", "1");
        getRequest("https://api.driver.example/v4/account/withdrawal/log", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 运费明细
     */
    public static void carriageDetail(DisposeDataListener listener, String currentPage) {
        RequestParams params = new RequestParams();
        params.put("current", currentPage);
        // Same current page key as extractDetail, but with no scene entry.
        getRequest("https://api.driver.example/v4/account/carriage/detail", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 修改提现密码
     */
    public static void modifyPayPwd(DisposeDataListener listener, RequestParams params) {
        // Caller supplies the old and new values in params.
        postRequest("https://api.driver.example/v4/account/password/mod", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 修改登录密码
     */
    public static void modifyLoginPwd(DisposeDataListener listener, RequestParams params) {
        // Shares the login/password prefix with the pre-login calls but sends the stored token.
        postRequest("https://api.driver.example/v4/login/password/mod", params, CarPreferences.getToken(), listener, null);
    }

    /***
     * 提交用户头像
     */
    public static void submitHeadImage(DisposeDataListener listener, List<Map<String, String>> list, RequestParams params2) {
        // Upload through the list-based helper; params2 is passed through as the extra form data.
        postRequestFile("https://api.driver.example/v4/info/head/upload", list, params2, listener, null);
    }

    /**
     * 更改用户昵称
     */
    public static void changeNickName(DisposeDataListener listener, String name) {
        RequestParams params = new RequestParams();
        params.put("nickname", name);
        // The new name goes out under the key nickname.
        postRequest("https://api.driver.example/v4/info/nickname/mod", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 货源搜索
     */
    public static void searchOrder(DisposeDataListener listener, RequestParams params) {
        // Order search is a POST, while searchStore below is a GET.
        postRequest("https://api.driver.example/v4/order/serarch", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 加盟商搜索
     */
    public static void searchStore(DisposeDataListener listener, RequestParams params) {
        // Caller params are sent as GET params.
        getRequest("https://api.driver.example/v4/station/shop/search", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取签约成功的订单列表
     */
    public static void getSigningOrder(DisposeDataListener listener, String currentPage) {
        // The page key is currentPage in the query string, not page as in getSigningStore.
        getRequest("https://api.driver.example/v4/order/signed?currentPage=" + currentPage, null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取签约成功加盟商列表
     */
    public static void getSigningStore(DisposeDataListener listener, String currentPage) {
        // page is appended to the query string; getOverdueStore differs from this one only in the
        // path.
        getRequest("https://api.driver.example/v4/station/contract/list?page=" + currentPage, null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取已过期加盟商列表
     */
    public static void getOverdueStore(DisposeDataListener listener, String currentPage) {
        getRequest("https://api.driver.example/v4/station/expire/list?page=" + currentPage, null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 根据货主ID获取加盟商门店信息
     */
    public static void idCheckId(DisposeDataListener listener, String consignorId) {
        // consignorId is appended to the query string as is.
        getRequest("https://api.driver.example/v4/station/shop/details/cid?consignorId=" + consignorId, null, CarPreferences.getToken(), listener, null);
    }

    /**
     * 一键登录
     */
    public static void oneKey(DisposeDataListener listener, RequestParams params) {
        // One-key login still sends whatever token is stored, even though the call is made to log
        // in. It is empty before the first login.
        postRequest("https://api.driver.example/v4/login/onekey", params, CarPreferences.getToken(), listener, null);
    }

    /**
     * 获取分管数量
     */
    public static void getSigningCount(DisposeDataListener listener, String driverId) {
        // driverId is concatenated into the URL, so it must already be URL-safe.
        getRequest("https://api.driver.example/v4/station/shop/fen/count?driverId=" + driverId, null, CarPreferences.getToken(), listener, null);
    }


    /**
     * 获取订单费用明细
     */
    public static void getOrderBill(DisposeDataListener listener, String orderCode) {
        // orderCode in the query string, unlike getOrderInfo, which sends it through
        // RequestParams.
        getRequest("https://api.driver.example/v4/order/bill?orderCode=" + orderCode, null, CarPreferences.getToken(), listener, null);
    }

}
