/*
 * Collects the server addresses the app uses. REST endpoint URLs sit under one API root, each
 * under a "/v4" path. Web-page URLs sit on a separate H5 host and are opened or shared rather than
 * called. The endpoint constants are package-private and final, so only code in this package
 * builds requests from them. The page URLs are public and can be read anywhere in the app. A few
 * endpoints end in an open query key that the caller completes with a value.
 */
package com.torlaVio.net;

/**
 * Only static fields are declared, so the class is used through its name alone. START ends in
 * "transportCode=", and CANCELORDER and GETMARGIN end in "orderCode=", so the caller appends the
 * raw code. For example, START + "T1" yields ROOT_URL followed by
 * "/v4/waybill/start?transportCode=T1". Any further parameter needs an "&" first, and a code
 * holding "&" or "=" would split into extra parameters unless encoded. Path spellings are sent
 * verbatim, so they must match the server's routes character for character.
 */
public class HttpConstants {

    /**
     * ROOT_URL is a static final String set from a literal, so each endpoint built as ROOT_URL
     * plus a path is a compile-time constant. The compiler copies that constant into every class
     * that uses it, so changing the root means recompiling those classes, not just this one. The
     * page URLs LAHUOBAODIAN, INVITDRIVER, ETC, SHAREORDER, SHAREDRIVER and SUCCESSORDER spell out
     * their host rather than using H5. They are not final and can be reassigned at runtime, so
     * readers see the latest assignment. H5 itself is final, and changing it does not move them.
     */
    public static final String ROOT_URL = "https://api.freight-app.example";

    //短信验证码登录
    static final String SMS_CODE_LOGIN = ROOT_URL + "/v4/login/code";
    //一键登录
    static final String ONEKEY = ROOT_URL + "/v4/login/onekey";
    //密码登录
    static final String PASSWORD_LOGIN = ROOT_URL + "/v4/login/password";
    //发送验证码
    static final String SEND_SMS_CODE = ROOT_URL + "/v4/common/sms";
    //校验验证码登录
    static final String CHECK_SMS_CODE = ROOT_URL + "/v4/login/password/check";
    //设置密码
    static final String RESET_PASSWORD = ROOT_URL + "/v4/login/password/reset";
    //修改密码
    static final String MODLOGINPWD = ROOT_URL + "/v4/login/password/mod";
    //判断是否设置密码
    static final String CHECK_SET_PASSWORD = ROOT_URL + "/v4/login/password/whether";
    //修改昵称
    static final String CHANGE_NICK_NAME = ROOT_URL + "/v4/info/nickname/mod";
    //查询订单
    static final String ORDERSERCH = ROOT_URL + "/v4/order/serarch";
    //修改支付密码
    static final String MODPAYPWD = ROOT_URL + "/v4/account/password/mod";
    //发货楼列表
    @SuppressWarnings("WeakerAccess")
    public static String LAHUOBAODIAN = "https://h5.freight-app.example/arlist";
    //邀请司机
    @SuppressWarnings("WeakerAccess")
    public static String INVITDRIVER = "https://h5.freight-app.example/indirver";
    //上传图片
    static final String UPLOADFILE = ROOT_URL + "/v4/common/picture";
    //上传头像
    static final String UPLOADHEADIMG = ROOT_URL + "/v4/info/head/upload";
    //司机注册资料上传
    static final String DRIVERINFO = ROOT_URL + "/v4/info/driver/upload";
    //获取司机注册资料
    static final String GETDRIVERINFO = ROOT_URL + "/v4/info/driver";
    //获取司机权限
    static final String GETPREMISSION = ROOT_URL + "/v4/info/resources";
    //油站列表
    @SuppressWarnings("WeakerAccess")
    public static String ETC = "https://h5.freight-app.example/etc";
    //获取车型
    static final String GETCARTYPE = ROOT_URL + "/v4/info/car/type";
    //提交车辆
    static final String CHECKCAR = ROOT_URL + "/v4/info/car/check";
    //账户信息
    static final String ACCOUNTINFO = ROOT_URL + "/v4/account/info";
    //获取转账账户名
    static final String GETBANKNAMES = ROOT_URL + "/v4/account/bank/type";
    //绑定银行卡
    static final String BINDBANKCARD = ROOT_URL + "/v4/account/bank/bind";
    //获取银行卡列表
    static final String GETBANKLIST = ROOT_URL + "/v4/account/bank/list";
    //挂靠详情
    static final String CARRIAGEDETAIL = ROOT_URL + "/v4/account/carriage/detail";
    //提现详情
    static final String EXTRACTDETAIL = ROOT_URL + "/v4/account/withdrawal/log";
    //解绑银行卡
    static final String DELBANLCARD = ROOT_URL + "/v4/account/bank/unbind";
    //申请提现
    static final String APPLYEXTRACT = ROOT_URL + "/v4/account/withdrawal/apply";
    //修改运单回单
    static final String MODIFYRECEIPT = ROOT_URL + "/v4/waybill/receipt/mod";
    //设置支付密码
    static final String SETPAYPWD = ROOT_URL + "/v4/account/password/add";
    //判断是否设置支付密码
    static final String CHECKSETPAYPWD = ROOT_URL + "/v4/account/password/whether";
    //站点订单列表
    static final String GETSENDGOODSLIST = ROOT_URL + "/v4/station/order/list";
    //货物列表，附近订单，推荐
    static final String GOODSLIST = ROOT_URL + "/v4/order/list";
    //查看订单
    static final String ORDERBILL = ROOT_URL + "/v4/order/bill";
    //确认到达
    static final String ECOMPLETE = ROOT_URL + "/v4/waybill/complete";
    //首页列表
    static final String GETHOMEONGOING = ROOT_URL + "/v4/waybill/home";
    //上传运单回单照片
    static final String UPLOADRECEIPT = ROOT_URL + "/v4/waybill/receipt/upload";
    //订单状态查询
    static final String GETORDERSTATE = ROOT_URL + "/v4/order/status";
    //订单详情
    static final String GETORDERINFO = ROOT_URL + "/v4/order/detail";
    //开始发货
    static final String START = ROOT_URL + "/v4/waybill/start?transportCode=";
    //提交订单
    static final String APPLYORDER = ROOT_URL + "/v4/order/line/apply";
    //订单历史
    static final String GETORDERLIST = ROOT_URL + "/v4/order/history";
    //店铺查询
    static final String STORELIST = ROOT_URL + "/v4/station/shop/list";
    //店铺查询
    static final String STORESERCH = ROOT_URL + "/v4/station/shop/search";
    //店铺推荐
    static final String GETSTORERECOMMEND = ROOT_URL + "/v4/station/shop/recommend";
    //获取待解约的基地店铺
    static final String GETOVERDUESTORE = ROOT_URL + "/v4/station/expire/list";
    //店铺详情
    static final String GETSTOREINFO = ROOT_URL + "/v4/station/shop/details";
    //店铺身份证验证
    static final String IDCHECKID = ROOT_URL + "/v4/station/shop/details/cid";
    //取消订单
    static final String CANCELORDER = ROOT_URL + "/v4/order/cancel?orderCode=";
    //店铺推荐零担项目
    static final String LCLPROJECT = ROOT_URL + "/v4/station/shop/route/zero";
    //店铺线路项目
    static final String GETSTOREPROJECT = ROOT_URL + "/v4/station/shop/route";
    //店铺签约
    static final String SIGNING = ROOT_URL + "/v4/station/shop/contract";
    //查询签约钱数
    static final String SIGNINGCOUNT = ROOT_URL + "/v4/station/shop/fen/count";
    //获取店铺签约价格
    static final String GETSIGNINGPRICE = ROOT_URL + "/v4/station/shop/fee/rule";
    //店铺支持通线路查询
    static final String GETMAINPROJECT = ROOT_URL + "/v4/station/shop/route/vehicle";
    //获取当前签约的店铺
    static final String GETSIGNINGSTORE = ROOT_URL + "/v4/station/contract/list";
    //获取签约的店铺推荐的订单
    static final String SIGNINGORDER = ROOT_URL + "/v4/order/signed";
    //订单推荐
    static final String GETGOODSRECOMMEND = ROOT_URL + "/v4/order/recommend";
    //申请城配
    static final String CITYAPPLY = ROOT_URL + "/v4/order/urban/apply";
    //是否可以成为基地司机
    static final String CHECKSIGNING = ROOT_URL + "/v4/station/check/contract";
    //校验订单
    static final String CHECKSIGNING2 = ROOT_URL + "/v4/order/check";
    //缴纳保证金
    static final String PAYDEPOSIT = ROOT_URL + "/v4/security/deposit/pay";
    //保证金规则
    static final String GETDEPOSIT = ROOT_URL + "/v4/security/deposit/rule";
    //保证金查询
    static final String GETMARGIN = ROOT_URL + "/v4/deposit/info?orderCode=";
    //支付保证金
    static final String PAYMARGIN = ROOT_URL + "/v4/deposit/pay";
    //获取已经的缴纳的保证金
    static final String GETPAYDEPOSIT = ROOT_URL + "/v4/security/deposit/paid";
    //判断是否已经缴纳保证金
    static final String CHECKDEPOSIT = ROOT_URL + "/v4/security/deposit/check";
    //退还保证金
    static final String BACKDEPOSIT = ROOT_URL + "/v4/security/deposit/refund";
    //app更新
    static final String APPVERSION = ROOT_URL + "/v4/upgrade/info";
    //驾驶证校验
    static final String CHECKIDNUMBER = ROOT_URL + "/v4/info/license/check";
    //查看优惠券
    static final String GETCOUPON = ROOT_URL + "/v4/coupon/list";
    //获取可用的优惠券
    static final String GETEFFECTIVE = ROOT_URL + "/v4/coupon/effective/list";
    //分享订单
    @SuppressWarnings("WeakerAccess")
    public static String SHAREORDER = "https://h5.freight-app.example/order";
    //分享店铺
    @SuppressWarnings("WeakerAccess")
    public static String SHAREDRIVER = "https://h5.freight-app.example/shop";
    //订单成功页面
    @SuppressWarnings("WeakerAccess")
    public static String SUCCESSORDER = "https://h5.freight-app.example/order/suc";
    //h5根地址
    public static final String H5 = "https://h5.freight-app.example";

}
