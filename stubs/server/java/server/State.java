package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The stand-in backend's in-memory data, loaded from seed.json and changed by the calls.
 * Entities are fastjson objects shaped like the seed; lists reference each other by id.
 * Seed strings "@+Nd" / "@-Nh" become times relative to the load time; every "/files/x"
 * string in the seed gets a generated body (a small PNG, or a dummy apk for ".apk").
 * Callers hold the lock (synchronized on this) around every use.
 */
final class State {
    static final long MIN = 60_000L, DAY = 24 * 60 * MIN;
    static final int PAGE_SIZE = 10;

    private final String seedText;
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    JSONObject upgrade, depositRule;
    JSONArray carTypes, bankTypes, signingRules, home;
    List<JSONObject> drivers, stations, orders, apps, contracts, coupons, cards, withdrawals;
    final Map<String, JSONObject> payOrders = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();          // token -> driverId
    final Map<String, String[]> sms = new HashMap<>();           // mobile -> {code, sentAtMillis}
    final Map<String, Long> resetVerified = new HashMap<>();     // mobile -> verifiedAtMillis
    final Map<String, byte[]> files = new HashMap<>();           // name -> body
    String lastPayOrderId;
    private int seq;

    State(String seedText) {
        this.seedText = seedText;
        reset();
    }

    /** Reads the seed: system property backend.seed, else stubs/server/seed.json, else classpath /seed.json. */
    static String readSeed() throws IOException {
        String prop = System.getProperty("backend.seed");
        Path p = Paths.get(prop != null ? prop : "stubs/server/seed.json");
        if (Files.exists(p)) {
            return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        }
        InputStream in = State.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IOException("seed.json not found (set -Dbackend.seed=<path>)");
        }
        return new String(Req.readAll(in), StandardCharsets.UTF_8);
    }

    void reset() {
        JSONObject s = (JSONObject) resolve(JSON.parseObject(seedText, Feature.OrderedField));
        upgrade = s.getJSONObject("upgrade");
        depositRule = s.getJSONObject("depositRule");
        carTypes = s.getJSONArray("carTypes");
        bankTypes = s.getJSONArray("bankTypes");
        signingRules = s.getJSONArray("signingRules");
        home = s.getJSONArray("home");
        drivers = list(s, "drivers");
        stations = list(s, "stations");
        orders = list(s, "orders");
        apps = list(s, "applications");
        contracts = list(s, "contracts");
        coupons = list(s, "coupons");
        cards = list(s, "bankCards");
        withdrawals = list(s, "withdrawals");
        payOrders.clear();
        tokens.clear();
        sms.clear();
        resetVerified.clear();
        lastPayOrderId = null;
        seq = 5000;
        for (JSONObject d : drivers) {
            String token = d.getString("token");
            if (token != null && !token.isEmpty()) {
                tokens.put(token, d.getString("driverId"));
            }
        }
        for (JSONObject a : apps) {
            a.put("transportCode", "T" + a.getString("orderCode"));
            if (a.getJSONArray("receipts") == null) {
                a.put("receipts", new JSONArray());
            }
            // The seed gives the status; the track is the steps that lead to it, an hour apart.
            JSONArray track = new JSONArray();
            long t = time(a.getString("createTime"));
            int status = a.getIntValue("applyStatus");
            String[] steps = {"", "", "", "货主已确认", "待出发", "已出发", "已上传回单", "已签收"};
            track.add(step(a.containsKey("applyOffer") ? "已报价申请" : "已申请接单", t));
            for (int i = 3; i <= status; i++) {
                track.add(step(steps[i], t + i * 60 * MIN));
            }
            if (status == -1) {
                track.add(step("已取消", t + 60 * MIN));
            }
            a.put("track", track);
        }
        files.clear();
        collectFiles(s);
    }

    // ---- time, ids ----

    long now() {
        return System.currentTimeMillis();
    }

    String fmt(long ms) {
        return fmt.format(new Date(ms));
    }

    String nowText() {
        return fmt(now());
    }

    long time(String text) {
        try {
            return fmt.parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    int nextId() {
        return ++seq;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    JSONObject step(String name, long at) {
        JSONObject o = new JSONObject(true);
        o.put("transportStateName", name);
        o.put("createTime", fmt(at));
        return o;
    }

    // ---- look-ups ----

    static JSONObject find(List<JSONObject> list, String key, Object value) {
        String v = String.valueOf(value);
        for (JSONObject o : list) {
            if (v.equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    static List<JSONObject> filter(List<JSONObject> list, String key, Object value) {
        String v = String.valueOf(value);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list) {
            if (v.equals(o.getString(key))) {
                out.add(o);
            }
        }
        return out;
    }

    JSONObject driverByToken(String token) {
        String id = token.isEmpty() ? null : tokens.get(token);
        return id == null ? null : find(drivers, "driverId", id);
    }

    JSONObject station(String shopId) {
        return find(stations, "shopId", shopId);
    }

    JSONObject order(String code) {
        return find(orders, "orderCode", code);
    }

    JSONObject needOrder(String code) {
        JSONObject o = order(code);
        if (o == null) {
            throw new ApiError("订单不存在");
        }
        return o;
    }

    /** The driver's latest application on an order, or null. */
    JSONObject app(JSONObject driver, String orderCode) {
        JSONObject found = null;
        for (JSONObject a : apps) {
            if (a.getString("orderCode").equals(orderCode) && a.getString("driverId").equals(driver.getString("driverId"))) {
                found = a;
            }
        }
        return found;
    }

    /** An order is open while nobody's application on it has been accepted (status 3..7). */
    boolean isOpen(JSONObject order) {
        for (JSONObject a : filter(apps, "orderCode", order.getString("orderCode"))) {
            if (a.getIntValue("applyStatus") >= 3) {
                return false;
            }
        }
        return true;
    }

    /** The driver's contract with a station that has not expired yet, or null. */
    JSONObject validContract(JSONObject driver, String shopId) {
        for (JSONObject c : filter(contracts, "driverId", driver.getString("driverId"))) {
            if (c.getString("shopId").equals(shopId) && time(c.getString("endTime")) > now()) {
                return c;
            }
        }
        return null;
    }

    int fanSum(JSONObject st) {
        return st.getIntValue("fanBase") + filter(contracts, "shopId", st.getString("shopId")).size();
    }

    int orderSum(JSONObject st) {
        return st.getIntValue("orderBase") + filter(orders, "shopId", st.getString("shopId")).size();
    }

    /** Coupon status as shown: an unused coupon past its end time counts as expired (3). */
    int couponStatus(JSONObject c) {
        int s = c.getIntValue("couponStatus");
        return s == 1 && time(c.getString("effectiveEndTime")) < now() ? 3 : s;
    }

    /** Freight earned by an application: the accepted quote, else the order price (fen). */
    int income(JSONObject app) {
        return app.containsKey("applyOffer") ? app.getIntValue("applyOffer") : order(app.getString("orderCode")).getIntValue("orderPrice");
    }

    // ---- logins ----

    JSONObject driverByMobile(String mobile) {
        return find(drivers, "mobile", mobile);
    }

    /** Finds or creates the driver for a mobile, issues a fresh token (older ones stop working). */
    JSONObject login(String mobile, Req r) {
        JSONObject d = driverByMobile(mobile);
        if (d == null) {
            d = new JSONObject(true);
            d.put("driverId", String.valueOf(nextId()));
            d.put("mobile", mobile);
            d.put("password", "");
            d.put("payPassword", "");
            d.put("nickname", "");
            d.put("driverName", "");
            d.put("headImageUrl", "");
            d.put("auditStatus", 0);
            d.put("inviteCode", "D" + randomHex(3).toUpperCase());
            d.put("referrer", r.p("inviteCode"));
            d.put("createTime", nowText());
            drivers.add(d);
        }
        d.put("device", r.p("mobileBrandDevice") + " " + r.p("mobileSystem") + " " + r.p("mobileSystemVersion"));
        d.put("appVersion", r.p("mobileAppVersion"));
        d.put("regId", r.p("regId"));
        Iterator<Map.Entry<String, String>> it = tokens.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().equals(d.getString("driverId"))) {
                it.remove();
            }
        }
        String token = randomHex(16);
        tokens.put(token, d.getString("driverId"));
        JSONObject out = new JSONObject(true);
        out.put("token", token);
        out.put("driverId", d.getString("driverId"));
        out.put("auditStatus", d.getIntValue("auditStatus"));
        out.put("headImageUrl", d.getString("headImageUrl"));
        out.put("driverName", d.getString("driverName"));
        out.put("driverMobile", mobile);
        out.put("inviteCode", d.getString("inviteCode"));
        out.put("nickname", d.getString("nickname"));
        return out;
    }

    /** Checks and consumes the SMS code last sent to a mobile. */
    void useSmsCode(String mobile, String code) {
        String[] sent = sms.get(mobile);
        if (sent == null || !sent[0].equals(code)) {
            throw new ApiError("验证码错误");
        }
        if (now() - Long.parseLong(sent[1]) > 10 * MIN) {
            throw new ApiError("验证码已过期，请重新获取");
        }
        sent[0] = "used:" + sent[0];
    }

    // ---- payments ----

    /**
     * Checks a chosen coupon (may be "") for a payment of the given coupon type and price, and
     * returns it or null.
     */
    JSONObject usableCoupon(JSONObject driver, String couponId, int couponType, int price) {
        if (couponId.isEmpty()) {
            return null;
        }
        JSONObject c = find(coupons, "id", couponId);
        if (c == null || !c.getString("driverId").equals(driver.getString("driverId")) || couponStatus(c) != 1
                || (c.getIntValue("couponType") != 1 && c.getIntValue("couponType") != couponType)
                || c.getIntValue("usingThreshold") > price) {
            throw new ApiError("优惠券不可用");
        }
        return c;
    }

    /**
     * Settles at once when nothing is left to pay ("coupon_pay_succ"); otherwise records an unpaid
     * pay order and returns the string the payment SDK takes (WeChat: JSON of PayReq fields;
     * Alipay: an order-info query string). Only {@link #notifyPaid} settles that order.
     */
    String pay(JSONObject driver, String kind, String ref, int amount, String couponId, Req r) {
        String payWay = r.p("payWay");
        if (amount > 0 && !payWay.equals("WeChatPay") && !payWay.equals("AliPay")) {
            throw new ApiError("不支持的支付方式");
        }
        JSONObject po = new JSONObject(true);
        po.put("payOrderId", "P" + nextId());
        po.put("kind", kind);
        po.put("ref", ref);
        po.put("driverId", driver.getString("driverId"));
        po.put("amount", amount);
        po.put("couponId", couponId);
        po.put("payWay", payWay);
        po.put("remark", r.p("remark"));
        po.put("paid", false);
        po.put("createTime", nowText());
        payOrders.put(po.getString("payOrderId"), po);
        if (amount <= 0) {
            settle(po);
            return "coupon_pay_succ";
        }
        lastPayOrderId = po.getString("payOrderId");
        String nonce = randomHex(8);
        String ts = String.valueOf(now() / 1000);
        if (payWay.equals("WeChatPay")) {
            JSONObject w = new JSONObject(true);
            w.put("appid", "wx_standin_app");
            w.put("partnerid", "1900000001");
            w.put("prepayid", po.getString("payOrderId"));
            w.put("package", "Sign=WXPay");
            w.put("noncestr", nonce);
            w.put("timestamp", ts);
            // The sign here is random hex, not a signature over the other fields. WeChat Pay
            // requires the merchant's signature on a PayReq, so the WeChat app would reject this
            // request rather than open a payment.
            w.put("sign", randomHex(16).toUpperCase());
            return w.toJSONString();
        }
        // The sign is just the random nonce, not an RSA signature made with a merchant key. The
        // Alipay SDK needs a validly signed order-info string, so it would refuse this one.
        return "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + po.getString("payOrderId")
                + "&total_amount=" + yuan(amount) + "&subject=" + r.p("remark") + "&timestamp=" + ts + "&sign=" + nonce;
    }

    /** The payment provider's notice: marks the pay order paid and applies what was bought. */
    void notifyPaid(String payOrderId) {
        JSONObject po = payOrders.get(payOrderId);
        if (po == null) {
            throw new ApiError("支付单不存在");
        }
        if (!po.getBooleanValue("paid")) {
            settle(po);
        }
    }

    private void settle(JSONObject po) {
        po.put("paid", true);
        po.put("payTime", nowText());
        JSONObject driver = find(drivers, "driverId", po.getString("driverId"));
        JSONObject coupon = po.getString("couponId").isEmpty() ? null : find(coupons, "id", po.getString("couponId"));
        if (coupon != null) {
            coupon.put("couponStatus", 2);
        }
        String kind = po.getString("kind");
        if (kind.equals("signing")) {
            String[] ref = po.getString("ref").split(":");
            JSONObject rule = find(list(signingRules), "ruleId", ref[1]);
            JSONObject c = validContract(driver, ref[0]);
            long from = c == null ? now() : time(c.getString("endTime"));
            if (c == null) {
                c = new JSONObject(true);
                c.put("id", nextId());
                c.put("driverId", driver.getString("driverId"));
                c.put("shopId", ref[0]);
                c.put("startTime", nowText());
                contracts.add(c);
            }
            int len = rule.getIntValue("payTimeLength");
            String unit = rule.getString("payTimeUnit");
            long days = unit.equals("year") ? 365L * len : unit.equals("month") ? 30L * len : len;
            c.put("endTime", fmt(from + days * DAY));
        } else if (kind.equals("deposit")) {
            JSONObject dep = new JSONObject(true);
            dep.put("status", 2);
            dep.put("createTime", nowText());
            dep.put("amount", depositRule.getIntValue("amount"));
            dep.put("payAmount", po.getIntValue("amount"));
            driver.put("deposit", dep);
        } else if (kind.equals("margin")) {
            JSONObject a = app(driver, po.getString("ref"));
            a.put("marginPaid", true);
            if (a.getIntValue("applyStatus") == 3) {
                a.put("applyStatus", 4);
                a.getJSONArray("track").add(step("已缴纳保证金", now()));
            }
        }
    }

    // ---- shipper / admin steps ----

    /** The consignor accepts a driver's application (1/2 -> 3 when a margin is due, else 4). */
    void accept(String orderCode, String mobile) {
        JSONObject order = needOrder(orderCode);
        JSONObject a = pick(orderCode, mobile, 1, 2);
        boolean margin = order.getIntValue("driverWhetherMargin") == 1 && !a.getBooleanValue("marginPaid");
        a.put("applyStatus", margin ? 3 : 4);
        a.getJSONArray("track").add(step("货主已确认", now()));
        for (JSONObject other : filter(apps, "orderCode", orderCode)) {
            int s = other.getIntValue("applyStatus");
            if (other != a && (s == 1 || s == 2)) {
                other.put("applyStatus", -1);
                other.getJSONArray("track").add(step("未被选中", now()));
            }
        }
    }

    /** The consignor confirms arrival (6 -> 7); online-settled freight is credited. */
    void confirm(String orderCode, String mobile) {
        complete(pick(orderCode, mobile, 6, 6), "货主已确认收货");
    }

    void complete(JSONObject a, String stepName) {
        a.put("applyStatus", 7);
        a.getJSONArray("track").add(step(stepName, now()));
        if (order(a.getString("orderCode")).getIntValue("orderPayType") == 1) {
            a.put("payTime", nowText());
        }
    }

    /** Certification review: 1 -> 2 (approve) or -1 (reject). */
    void audit(String mobile, boolean approve) {
        JSONObject d = driverByMobile(mobile);
        if (d == null) {
            throw new ApiError("司机不存在");
        }
        if (d.getIntValue("auditStatus") != 1) {
            throw new ApiError("该司机不在审核中");
        }
        d.put("auditStatus", approve ? 2 : -1);
    }

    private JSONObject pick(String orderCode, String mobile, int lo, int hi) {
        JSONObject d = mobile == null || mobile.isEmpty() ? null : driverByMobile(mobile);
        for (JSONObject a : filter(apps, "orderCode", orderCode)) {
            int s = a.getIntValue("applyStatus");
            if (s >= lo && s <= hi && (d == null || a.getString("driverId").equals(d.getString("driverId")))) {
                return a;
            }
        }
        throw new ApiError("没有可处理的申请");
    }

    // ---- shapes and helpers ----

    static String yuan(int fen) {
        return fen % 100 == 0 ? String.valueOf(fen / 100) : String.format("%.2f", fen / 100.0);
    }

    static List<JSONObject> list(JSONArray arr) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.size(); i++) {
            out.add(arr.getJSONObject(i));
        }
        return out;
    }

    private static List<JSONObject> list(JSONObject s, String key) {
        return list(s.getJSONArray(key));
    }

    /** {"pages":n,"total":t,"records":[page]} for 1-based page numbers. */
    static JSONObject page(List<?> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        JSONObject o = new JSONObject(true);
        o.put("total", all.size());
        o.put("pages", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        o.put("records", new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size()))));
        return o;
    }

    /** Copies keys from src to dst (missing ones as null). */
    static JSONObject copy(JSONObject dst, JSONObject src, String... keys) {
        for (String k : keys) {
            dst.put(k, src.get(k));
        }
        return dst;
    }

    /** Replaces "@+Nd"/"@-Nh" seed strings with times relative to now. */
    private Object resolve(Object v) {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (Map.Entry<String, Object> e : o.entrySet()) {
                e.setValue(resolve(e.getValue()));
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolve(a.get(i)));
            }
        } else if (v instanceof String && ((String) v).matches("@[+-]\\d+[dh]")) {
            String s = (String) v;
            long n = Long.parseLong(s.substring(1, s.length() - 1).replace("+", ""));
            return fmt(now() + n * (s.endsWith("d") ? DAY : 60 * MIN));
        }
        return v;
    }

    private void collectFiles(Object v) {
        if (v instanceof JSONObject) {
            for (Object x : ((JSONObject) v).values()) {
                collectFiles(x);
            }
        } else if (v instanceof JSONArray) {
            for (Object x : (JSONArray) v) {
                collectFiles(x);
            }
        } else if (v instanceof String && ((String) v).startsWith("/files/")) {
            String name = ((String) v).substring(7);
            files.put(name, name.endsWith(".apk") ? dummyApk() : png(name.hashCode()));
        }
    }

    /** A 64x64 PNG in the colour rgb, with a lighter diagonal band. */
    static byte[] png(int rgb) {
        try {
            int w = 64;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < w; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    boolean band = Math.abs(x - y) < 8;
                    raw.write(band ? 0xEE : (rgb >> 16) & 0xFF);
                    raw.write(band ? 0xEE : (rgb >> 8) & 0xFF);
                    raw.write(band ? 0xEE : rgb & 0xFF);
                }
            }
            Deflater def = new Deflater();
            def.setInput(raw.toByteArray());
            def.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!def.finished()) {
                z.write(buf, 0, def.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(w);
            h.writeInt(w);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", z.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A zip with one entry: enough for a download, not an installable package. */
    private static byte[] dummyApk() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Update package served by the backend stand-in.".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
