package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Goods, order details, applications and the waybill steps the driver takes. */
final class OrderApi {
    private final State s;

    OrderApi(State s) {
        this.s = s;
    }

    void register(BackendServer b) {
        b.route("/v4/order/recommend", true, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject order : openOrders()) {
                if (out.size() < 5) {
                    JSONObject o = State.copy(new JSONObject(true), order, "orderCode", "carTypeName");
                    o.put("orderType", letter(order));
                    o.put("sendAddress", address(order, "send"));
                    o.put("receiveAddress", address(order, "receive"));
                    out.add(o);
                }
            }
            return out;
        });
        b.route("/v4/waybill/home", true, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : latestApps(r.driver)) {
                int st = a.getIntValue("applyStatus");
                if (st >= 1 && st <= 6) {
                    JSONObject order = s.order(a.getString("orderCode"));
                    JSONObject o = State.copy(new JSONObject(true), order, "orderCode", "sendTime", "sendCity", "sendArea", "receiveCity", "receiveArea");
                    o.put("orderPrice", s.income(a));
                    o.put("status", st);
                    out.add(o);
                }
            }
            return out;
        });
        b.route("/v4/order/list", true, r -> {
            List<JSONObject> out = new ArrayList<>();
            String cars = r.p("carTypes");
            for (JSONObject order : openOrders()) {
                if (order.getString("orderType").equals(r.p("orderType")) && carMatches(order, cars)
                        && place(order, "send", r) && place(order, "receive", r)) {
                    out.add(card(order));
                }
            }
            return State.page(out, r.num("currentPage", 1));
        });
        b.route("/v4/order/serarch", true, r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject order : openOrders()) {
                if (order.getString("orderCode").toUpperCase().contains(r.p("orderCode").toUpperCase())) {
                    out.add(card(order));
                }
            }
            return State.page(out, r.num("currentPage", 1));
        });
        b.route("/v4/order/signed", true, r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject order : openOrders()) {
                if (s.validContract(r.driver, order.getString("shopId")) != null) {
                    out.add(card(order));
                }
            }
            return State.page(out, r.num("currentPage", 1));
        });
        b.route("/v4/order/detail", true, r -> detail(r, s.needOrder(r.need("orderCode", "订单号为空"))));
        b.route("/v4/order/status", true, r -> {
            JSONObject order = s.needOrder(r.need("orderCode", "订单号为空"));
            JSONObject a = s.app(r.driver, order.getString("orderCode"));
            JSONObject o = State.copy(new JSONObject(true), order, "orderCode", "orderType");
            o.put("applyStatus", a == null ? null : a.getInteger("applyStatus"));
            return o;
        });
        b.route("/v4/order/check", true, r -> s.validContract(r.driver, s.needOrder(r.need("orderCode", "订单号为空")).getString("shopId")) != null);
        b.route("/v4/order/line/apply", true, r -> {
            JSONObject order = s.needOrder(r.need("orderCode", "订单号为空"));
            String status = r.p("applyStatus");
            Integer offer = null;
            if (status.equals("2")) {
                try {
                    offer = (int) Math.round(Double.parseDouble(r.need("applyOffer", "请输入报价")) * 100);
                } catch (NumberFormatException e) {
                    throw new ApiError("报价格式不正确");
                }
                if (offer <= 0) {
                    throw new ApiError("报价需大于0");
                }
            } else if (!status.equals("1")) {
                throw new ApiError("申请类型不正确");
            } else if (order.getIntValue("orderPrice") <= 0) {
                throw new ApiError("该订单为议价订单，请先报价");
            }
            apply(r, order, 1, offer);
            return true;
        });
        b.route("/v4/order/urban/apply", true, r -> {
            JSONObject order = s.needOrder(r.need("orderCode", "订单号为空"));
            JSONObject dep = r.driver.getJSONObject("deposit");
            int st = dep == null ? 0 : dep.getIntValue("status");
            if (st != 2 && st != 4) {
                throw new ApiError("请先缴纳安全保障金");
            }
            apply(r, order, 2, null);
            return true;
        });
        b.route("/v4/order/cancel", true, r -> {
            JSONObject a = s.app(r.driver, r.need("orderCode", "订单号为空"));
            int st = a == null ? 0 : a.getIntValue("applyStatus");
            if (st < 1 || st > 4) {
                throw new ApiError(st >= 5 ? "订单运输中，不能取消" : "订单不可取消");
            }
            a.put("applyStatus", -1);
            a.put("marginRefunded", a.getBooleanValue("marginPaid"));
            a.getJSONArray("track").add(s.step("已取消", s.now()));
            return true;
        });
        b.route("/v4/waybill/start", true, r -> {
            JSONObject a = byTransport(r, 4, "当前状态不能出发");
            a.put("applyStatus", 5);
            a.put("startTime", s.nowText());
            a.getJSONArray("track").add(s.step("已出发", s.now()));
            return true;
        });
        b.route("/v4/waybill/complete", true, r -> {
            JSONObject a = byTransport(r, 5, "当前状态不能完成");
            if (s.order(a.getString("orderCode")).getIntValue("orderType") != 3) {
                throw new ApiError("请上传回单");
            }
            s.complete(a, "运输完成");
            return true;
        });
        b.route("/v4/waybill/receipt/upload", true, r -> receipt(r, 5));
        b.route("/v4/waybill/receipt/mod", true, r -> receipt(r, 6));
        b.route("/v4/order/bill", true, r -> {
            JSONObject order = s.needOrder(r.need("orderCode", "订单号为空"));
            JSONArray out = new JSONArray();
            for (JSONObject t : State.list(s.carTypes)) {
                if (("," + order.getString("carTypeName") + ",").contains("," + t.getString("carTypeName") + ",")) {
                    JSONArray ranges = new JSONArray();
                    ranges.add(range("起步价（" + t.getIntValue("startKm") + "公里内）", State.yuan(t.getIntValue("startPrice"))));
                    ranges.add(range("超出" + t.getIntValue("startKm"), State.yuan(t.getIntValue("kmPrice"))));
                    JSONObject o = new JSONObject(true);
                    o.put("vehicleTypeName", t.getString("carTypeName"));
                    o.put("rangeDtos", ranges);
                    out.add(o);
                }
            }
            return out;
        });
        b.route("/v4/order/history", true, r -> {
            int type = r.num("type", 1);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : latestApps(r.driver)) {
                JSONObject order = s.order(a.getString("orderCode"));
                int st = a.getIntValue("applyStatus");
                boolean online = order.getIntValue("orderPayType") == 1;
                boolean keep = type == 1 || type == 2 && st >= 1 && st <= 4 || type == 3 && (st == 5 || st == 6)
                        || type == 4 && st == 7 || type == 5 && online && st == 6 || type == 6 && online && st == 7
                        || type == 7 && !online || type == 8 && st == -1;
                if (keep) {
                    JSONObject o = StationApi.shopFields(s, new JSONObject(true), s.station(order.getString("shopId")));
                    State.copy(o, order, "orderCode", "orderType", "driverWhetherMargin", "orderPayType", "sendTime", "carTypeName",
                            "sendProvince", "sendCity", "sendArea", "receiveProvince", "receiveCity", "receiveArea");
                    o.put("orderType", order.getString("orderType"));
                    o.put("applyOffer", s.income(a));
                    o.put("status", st);
                    out.add(o);
                }
            }
            return State.page(MoneyApi.newestFirst(out, "sendTime"), r.num("currentPage", 1));
        });
    }

    static String letter(JSONObject order) {
        return "LCE".substring(order.getIntValue("orderType") - 1, order.getIntValue("orderType"));
    }

    /** Full address text, e.g. address(order, "send") = province + city + area + street. */
    static String address(JSONObject o, String side) {
        return o.getString(side + "Province") + o.getString(side + "City") + o.getString(side + "Area") + o.getString(side + "Address");
    }

    private List<JSONObject> openOrders() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject order : s.orders) {
            if (s.isOpen(order)) {
                out.add(order);
            }
        }
        return MoneyApi.newestFirst(out, "createTime");
    }

    /** The driver's latest application per order. */
    private List<JSONObject> latestApps(JSONObject driver) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject order : s.orders) {
            JSONObject a = s.app(driver, order.getString("orderCode"));
            if (a != null) {
                out.add(a);
            }
        }
        return out;
    }

    private static boolean carMatches(JSONObject order, String wanted) {
        if (wanted.isEmpty()) {
            return true;
        }
        for (String w : wanted.split(",")) {
            if (("," + order.getString("carTypeName") + ",").contains("," + w.trim() + ",")) {
                return true;
            }
        }
        return false;
    }

    private static boolean place(JSONObject order, String side, Req r) {
        for (String level : new String[]{"Province", "City", "Area"}) {
            String want = r.p(side + level);
            if (!want.isEmpty() && !want.equals(order.getString(side + level))) {
                return false;
            }
        }
        return true;
    }

    /** GoodsCard (FindGoodsAdapter). */
    private JSONObject card(JSONObject order) {
        JSONObject o = StationApi.shopFields(s, new JSONObject(true), s.station(order.getString("shopId")));
        State.copy(o, order, "orderCode", "orderPayType", "sendProvince", "sendCity", "sendArea", "receiveProvince", "receiveCity",
                "receiveArea", "sendTime", "carTypeName");
        o.put("orderType", letter(order));
        boolean city = order.getIntValue("orderType") == 2;
        o.put("saddress", city ? order.getString("sendAddress") : order.getString("sendCity") + order.getString("sendArea") + order.getString("sendAddress"));
        o.put("raddress", city ? order.getString("receiveAddress") : order.getString("receiveCity") + order.getString("receiveArea") + order.getString("receiveAddress"));
        o.put("price", order.getIntValue("orderPrice"));
        return o;
    }

    /** OrderDetail for the calling driver. */
    private JSONObject detail(Req r, JSONObject order) {
        JSONObject a = s.app(r.driver, order.getString("orderCode"));
        JSONObject st = s.station(order.getString("shopId"));
        JSONObject d = StationApi.shopFields(s, new JSONObject(true), st);
        State.copy(d, order, "orderCode", "orderPrice", "orderPayType", "driverWhetherMargin", "paymentStatus", "consignorMobile",
                "sendProvince", "sendCity", "sendArea", "sendAddress", "receiveProvince", "receiveCity", "receiveArea", "receiveAddress",
                "sendLat", "sendLon", "receiveLat", "receiveLon", "sendTime", "carTypeName", "goodsNames", "goodsWeight", "goodsVolume",
                "receiptType", "carry", "cart", "remarks", "depositPay");
        d.put("ownerShopId", st.getString("shopId"));
        d.put("consignorId", st.getString("cid"));
        JSONArray files = new JSONArray();
        JSONArray images = order.getJSONArray("images");
        for (int i = 0; images != null && i < images.size(); i++) {
            files.add(file(1, images.getString(i)));
        }
        if (a != null) {
            for (JSONObject img : State.list(a.getJSONArray("receipts"))) {
                files.add(file(2, img.getString("imgUrl")));
            }
        }
        d.put("fileDtos", files);
        JSONObject o = new JSONObject(true);
        o.put("applyStatus", a == null ? null : a.getInteger("applyStatus"));
        o.put("applyOffer", a == null ? null : a.getInteger("applyOffer"));
        o.put("orderType", order.getIntValue("orderType"));
        o.put("transporCode", a == null ? "" : a.getString("transportCode"));
        o.put("transportStatusRecordModels", a == null ? new JSONArray() : a.getJSONArray("track"));
        o.put("orderDetail4DriverDto", d);
        return o;
    }

    private static JSONObject file(int type, String url) {
        JSONObject f = new JSONObject(true);
        f.put("imgType", type);
        f.put("imgKey", url.substring(url.lastIndexOf('/') + 1));
        f.put("imgUrl", url);
        return f;
    }

    private static JSONObject range(String describe, String price) {
        JSONObject o = new JSONObject(true);
        o.put("kmDescribe", describe);
        o.put("kmPriceName", price);
        return o;
    }

    /** New application (status 1) of the driver on an open order of the given type. */
    private void apply(Req r, JSONObject order, int type, Integer offer) {
        if (r.driver.getIntValue("auditStatus") != 2) {
            throw new ApiError("请先完成司机认证");
        }
        if (order.getIntValue("orderType") == 1 ? type != 1 : type != 2) {
            throw new ApiError("订单类型不符");
        }
        if (!s.isOpen(order)) {
            throw new ApiError("该订单已被承接");
        }
        JSONObject last = s.app(r.driver, order.getString("orderCode"));
        if (last != null && last.getIntValue("applyStatus") != -1) {
            throw new ApiError("您已申请过该订单");
        }
        if (s.validContract(r.driver, order.getString("shopId")) == null) {
            throw new ApiError("请先签约店铺！");
        }
        JSONObject a = new JSONObject(true);
        a.put("id", s.nextId());
        a.put("orderCode", order.getString("orderCode"));
        a.put("driverId", r.driver.getString("driverId"));
        a.put("applyStatus", offer == null ? 1 : 2);
        if (offer != null) {
            a.put("applyOffer", offer);
        }
        a.put("createTime", s.nowText());
        a.put("transportCode", "T" + s.nextId());
        a.put("receipts", new JSONArray());
        JSONArray track = new JSONArray();
        track.add(s.step(offer == null ? "已申请接单" : "已报价申请", s.now()));
        a.put("track", track);
        s.apps.add(a);
    }

    private JSONObject byTransport(Req r, int status, String msg) {
        JSONObject a = State.find(s.apps, "transportCode", r.need("transportCode", "运单号为空"));
        if (a == null || !a.getString("driverId").equals(r.driver.getString("driverId"))) {
            throw new ApiError("运单不存在");
        }
        if (a.getIntValue("applyStatus") != status) {
            throw new ApiError(msg);
        }
        return a;
    }

    /** Receipt upload (5 -> 6) or modification (stays 6): {"imageDtos":[{imageKey,imageUrl}],"orderCode","transportCode"}. */
    private Object receipt(Req r, int status) {
        r.params.put("transportCode", r.json.getString("transportCode"));
        JSONObject a = byTransport(r, status, status == 5 ? "当前状态不能上传回单" : "当前状态不能修改回单");
        JSONArray images = r.json.getJSONArray("imageDtos");
        if (images == null || images.isEmpty()) {
            throw new ApiError("请上传回单照片");
        }
        JSONArray receipts = new JSONArray();
        for (JSONObject img : State.list(images)) {
            String key = img.getString("imageKey");
            if (key == null || !s.files.containsKey(key)) {
                throw new ApiError("回单图片不存在");
            }
            JSONObject o = new JSONObject(true);
            o.put("imgKey", key);
            o.put("imgUrl", "/files/" + key);
            receipts.add(o);
        }
        a.put("receipts", receipts);
        if (status == 5) {
            a.put("applyStatus", 6);
            a.getJSONArray("track").add(s.step("已上传回单", s.now()));
        }
        return true;
    }
}
