package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Start-up, SMS, logins, passwords, profile, certification, home resources and uploads. */
final class UserApi {
    private final State s;

    UserApi(State s) {
        this.s = s;
    }

    void register(BackendServer b) {
        b.route("/v4/upgrade/info", false, r -> State.copy(new JSONObject(true), s.upgrade, "newVersion", "updateDesc", "appUrl"));
        b.route("/v4/login/password/whether", false, r -> {
            JSONObject d = s.driverByMobile(mobile(r));
            return d != null && !d.getString("password").isEmpty();
        });
        b.route("/v4/common/sms", false, this::sendSms);
        b.route("/v4/login/code", false, r -> {
            String mobile = mobile(r);
            s.useSmsCode(mobile, r.need("code", "请输入验证码"));
            return s.login(mobile, r);
        });
        b.route("/v4/login/password", false, r -> {
            JSONObject d = s.driverByMobile(mobile(r));
            if (d == null || d.getString("password").isEmpty() || !d.getString("password").equalsIgnoreCase(r.p("password"))) {
                throw new ApiError("账号或密码错误");
            }
            return s.login(d.getString("mobile"), r);
        });
        b.route("/v4/login/password/check", false, r -> {
            String mobile = mobile(r);
            s.useSmsCode(mobile, r.need("code", "请输入验证码"));
            s.resetVerified.put(mobile, s.now());
            return true;
        });
        b.route("/v4/login/password/reset", false, r -> {
            String mobile = mobile(r);
            JSONObject d = s.driverByMobile(mobile);
            JSONObject byToken = s.driverByToken(r.token);
            Long verified = s.resetVerified.get(mobile);
            boolean ok = byToken != null && byToken == d || verified != null && s.now() - verified < 10 * State.MIN;
            if (d == null) {
                throw new ApiError("该手机号未注册");
            }
            if (!ok) {
                throw new ApiError("请先验证手机号");
            }
            d.put("password", r.need("password", "请输入密码"));
            s.resetVerified.remove(mobile);
            return true;
        });
        b.route("/v4/login/onekey", false, r -> {
            String t = r.p("accessToken");
            // The stub accepts any token of the form "onekey:" plus an 11-digit mobile and logs in
            // as that mobile (substring(7) drops the prefix). It checks the token with no outside
            // service.
            if (!t.matches("onekey:1\\d{10}")) {
                throw new ApiError("一键登录失败，请使用其他方式登录");
            }
            return s.login(t.substring(7), r);
        });
        b.route("/v4/login/password/mod", true, r -> changePassword(r, "password"));
        b.route("/v4/account/password/whether", true, r -> !r.driver.getString("payPassword").isEmpty());
        b.route("/v4/account/password/add", true, r -> {
            if (!r.driver.getString("payPassword").isEmpty()) {
                throw new ApiError("交易密码已设置");
            }
            r.driver.put("payPassword", r.need("payPassword", "请输入交易密码"));
            return true;
        });
        b.route("/v4/account/password/mod", true, r -> changePassword(r, "payPassword"));

        b.route("/v4/info/driver", true, r -> {
            JSONObject d = r.driver;
            JSONObject o = State.copy(new JSONObject(true), d, "driverId", "driverName", "nickname", "headImageUrl", "auditStatus",
                    "driverLicenseNumber", "carTypeId", "carTypeName", "carPlateNumber", "driverLicenseImageUrl",
                    "drivingLicenceImageUrl", "trailerDrivingLicenseImageUrl", "inviteCode");
            o.put("driverMobile", d.getString("mobile"));
            return o;
        });
        b.route("/v4/info/license/check", true, r -> {
            checkIdNumber(r, r.need("driverLicenseNumber", "请输入身份证号"));
            return true;
        });
        b.route("/v4/info/car/type", true, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : State.list(s.carTypes)) {
                out.add(State.copy(new JSONObject(true), t, "carTypeId", "carTypeName"));
            }
            return out;
        });
        b.route("/v4/info/car/check", true, r -> {
            checkPlate(r, r.need("carPlateNumber", "请输入车牌号"));
            return true;
        });
        b.route("/v4/info/driver/upload", true, this::submitCertification);
        b.route("/v4/info/head/upload", true, r -> {
            r.driver.put("headImageUrl", store(r, "headImage", "head"));
            return r.driver.getString("headImageUrl");
        });
        b.route("/v4/info/nickname/mod", true, r -> {
            String name = r.need("nickname", "昵称不能为空");
            if (name.length() > 16) {
                throw new ApiError("昵称不能超过16个字");
            }
            r.driver.put("nickname", name);
            return true;
        });
        b.route("/v4/info/resources", true, r -> {
            JSONObject page = new JSONObject(true);
            page.put("resources", s.home);
            JSONArray out = new JSONArray();
            out.add(page);
            return out;
        });
        b.route("/v4/common/picture", true, r -> {
            String url = store(r, "imageFile", r.p("imageType").isEmpty() ? "img" : r.p("imageType"));
            JSONObject o = new JSONObject(true);
            o.put("imageKey", url.substring(7));
            o.put("imageUrl", url);
            return o;
        });
    }

    private static String mobile(Req r) {
        String m = r.need("mobile", "请输入手机号");
        if (!m.matches("1\\d{10}")) {
            throw new ApiError("手机号格式不正确");
        }
        return m;
    }

    private Object sendSms(Req r) {
        String mobile = mobile(r);
        String[] last = s.sms.get(mobile);
        if (last != null && s.now() - Long.parseLong(last[1]) < State.MIN) {
            throw new ApiError("您已获取过验证码！");
        }
        String code = s.randomDigits(6);
        s.sms.put(mobile, new String[]{code, String.valueOf(s.now())});
        // The code is only printed to standard output here. It is never sent to the phone, yet the
        // code-login and password-check routes still require it.
        System.out.println("SMS to " + mobile + ": " + code);
        return true;
    }

    private Object changePassword(Req r, String key) {
        String old = r.need("oldPassword", "请输入原密码");
        String neu = r.need("newPassword", "请输入新密码");
        if (!r.driver.getString(key).equalsIgnoreCase(old)) {
            throw new ApiError("原密码错误");
        }
        r.driver.put(key, neu);
        return true;
    }

    private void checkIdNumber(Req r, String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            throw new ApiError("身份证号格式不正确");
        }
        for (JSONObject d : s.drivers) {
            if (d != r.driver && id.equalsIgnoreCase(d.getString("driverLicenseNumber"))) {
                throw new ApiError("该身份证号已被使用");
            }
        }
    }

    private void checkPlate(Req r, String plate) {
        if (!plate.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}")) {
            throw new ApiError("车牌号格式不正确");
        }
        for (JSONObject d : s.drivers) {
            if (d != r.driver && plate.equals(d.getString("carPlateNumber"))) {
                throw new ApiError("该车牌号已被使用");
            }
        }
    }

    private Object submitCertification(Req r) {
        JSONObject d = r.driver;
        int audit = d.getIntValue("auditStatus");
        if (audit == 1) {
            throw new ApiError("认证资料审核中，请耐心等待");
        }
        if (audit == 2 || audit == -2) {
            throw new ApiError(audit == 2 ? "您已通过认证" : "账号已冻结，请联系客服");
        }
        String name = r.need("driverName", "请输入真实姓名");
        String id = r.need("driverLicenseNumber", "请输入身份证号");
        String plate = r.need("carPlateNumber", "请输入车牌号");
        JSONObject type = State.find(State.list(s.carTypes), "carTypeId", r.p("carTypeId"));
        if (type == null) {
            throw new ApiError("请选择车辆类型");
        }
        if (!r.files.containsKey("driverLicenseImage") || !r.files.containsKey("drivingLicenceImage")) {
            throw new ApiError("请上传证件照片");
        }
        checkIdNumber(r, id);
        checkPlate(r, plate);
        d.put("driverName", name);
        d.put("driverLicenseNumber", id.toUpperCase());
        d.put("carPlateNumber", plate);
        d.put("carTypeId", type.get("carTypeId"));
        d.put("carTypeName", type.getString("carTypeName"));
        d.put("driverLicenseImageUrl", store(r, "driverLicenseImage", "cert"));
        d.put("drivingLicenceImageUrl", store(r, "drivingLicenceImage", "cert"));
        d.put("trailerDrivingLicenseImageUrl", r.files.containsKey("trailerDrivingLicenceImage")
                ? store(r, "trailerDrivingLicenceImage", "cert") : "");
        d.put("auditStatus", 1);
        return true;
    }

    /** Keeps an uploaded part in memory and returns its "/files/<name>" link. */
    private String store(Req r, String part, String prefix) {
        byte[] data = r.files.get(part);
        if (data == null || data.length == 0) {
            throw new ApiError("请选择图片");
        }
        String original = r.fileNames.get(part).toLowerCase();
        String ext = original.endsWith(".png") ? ".png" : ".jpg";
        String name = prefix + "_" + s.nextId() + ext;
        s.files.put(name, data);
        return "/files/" + name;
    }
}
