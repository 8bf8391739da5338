package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Freight stations: lists, search, profile, projects, their orders, and the driver's contracts. */
final class StationApi {
    private final State s;

    StationApi(State s) {
        this.s = s;
    }

    void register(BackendServer b) {
        b.route("/v4/station/shop/recommend", true, r -> {
            List<JSONObject> all = new ArrayList<>(s.stations);
            Collections.sort(all, Comparator.comparingInt((JSONObject st) -> s.fanSum(st)).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject st : all.subList(0, Math.min(4, all.size()))) {
                out.add(State.copy(new JSONObject(true), st, "shopId", "shopLogoUrl", "storeName"));
            }
            return out;
        });
        b.route("/v4/station/shop/list", true, this::list);
        b.route("/v4/station/shop/search", true, r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject st : s.stations) {
                if (st.getString("storeName").contains(r.p("shopName"))) {
                    out.add(card(st));
                }
            }
            return State.page(out, r.num("page", 1));
        });
        b.route("/v4/station/shop/details", true, r -> {
            JSONObject st = needStation(s, r.need("shopId", "货站不存在"));
            JSONObject o = State.copy(new JSONObject(true), st, "shopId", "cid", "storeName", "shopLogoUrl", "mobile", "storeLabel",
                    "storeSummary", "storeType", "actualStatus", "shopActivityLogoUrl", "intrList", "headBackgroundUrl");
            o.put("fanSum", s.fanSum(st));
            o.put("orderSum", s.orderSum(st));
            return o;
        });
        b.route("/v4/station/check/contract", true, r -> {
            String shopId = needStation(s, r.need("shopId", "货站不存在")).getString("shopId");
            if (s.validContract(r.driver, shopId) != null) {
                return true;
            }
            for (JSONObject c : State.filter(s.contracts, "driverId", r.driver.getString("driverId"))) {
                if (c.getString("shopId").equals(shopId)) {
                    return false; // signed before, expired
                }
            }
            throw new ApiError("司机未定约店铺");
        });
        b.route("/v4/station/shop/route", true, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : projects(r, "projects")) {
                JSONArray routes = new JSONArray();
                for (Object line : p.getJSONArray("line")) {
                    String[] ends = line.toString().split("->");
                    String[] from = (ends[0] + ",,").split(",", -1), to = (ends[1] + ",,").split(",", -1);
                    JSONObject rt = new JSONObject(true);
                    rt.put("sendProvince", from[0]);
                    rt.put("sendCity", from[1]);
                    rt.put("sendRegion", from[2]);
                    rt.put("receiveProvince", to[0]);
                    rt.put("receiveCity", to[1]);
                    rt.put("receiveRegion", to[2]);
                    rt.put("description", p.getString("projectDescription"));
                    rt.put("carTypeName", p.getString("carTypeName"));
                    routes.add(rt);
                }
                JSONObject o = new JSONObject(true);
                o.put("projectName", p.getString("projectName"));
                o.put("routeDtos", routes);
                out.add(o);
            }
            return out;
        });
        b.route("/v4/station/shop/route/vehicle", true, r -> projects(r, "projects"));
        b.route("/v4/station/shop/route/zero", true, r -> projects(r, "lclProjects"));
        b.route("/v4/station/order/list", true, r -> {
            String shopId = needStation(s, r.need("shopId", "货站不存在")).getString("shopId");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject order : State.filter(s.orders, "shopId", shopId)) {
                JSONObject o = new JSONObject(true);
                o.put("orderCode", order.getString("orderCode"));
                o.put("orderType", OrderApi.letter(order));
                o.put("createTime", order.getString("createTime"));
                o.put("price", order.getIntValue("orderPrice"));
                o.put("sendAddress", OrderApi.address(order, "send"));
                o.put("receiveAddress", OrderApi.address(order, "receive"));
                o.put("carTypeName", order.getString("carTypeName"));
                o.put("state", s.isOpen(order) ? 1 : 10001); // above 10000: taken, no apply button
                out.add(o);
            }
            return State.page(MoneyApi.newestFirst(out, "createTime"), r.num("page", 1));
        });
        b.route("/v4/station/shop/details/cid", true, r -> {
            JSONObject st = State.find(s.stations, "cid", r.p("consignorId"));
            JSONObject o = new JSONObject(true);
            o.put("shopId", st == null ? "" : st.getString("shopId"));
            if (st != null) {
                State.copy(o, st, "storeName", "shopLogoUrl", "shopActivityLogoUrl");
                int lines = 0;
                for (JSONObject p : State.list(st.getJSONArray("projects"))) {
                    lines += p.getJSONArray("line").size();
                }
                o.put("projectSum", st.getJSONArray("projects").size() + st.getJSONArray("lclProjects").size());
                o.put("lineSum", lines);
                o.put("orderSum", s.orderSum(st));
                o.put("signingStatus", s.validContract(r.driver, st.getString("shopId")) != null ? 1 : 0);
            }
            return o;
        });
        b.route("/v4/station/shop/fen/count", true, r -> {
            JSONObject d = r.p("driverId").isEmpty() ? r.driver : State.find(s.drivers, "driverId", r.p("driverId"));
            return d == null ? 0 : validContracts(d, true).size();
        });
        b.route("/v4/station/contract/list", true, r -> contracts(r, true));
        b.route("/v4/station/expire/list", true, r -> contracts(r, false));
    }

    static JSONObject needStation(State s, String shopId) {
        JSONObject st = s.station(shopId);
        if (st == null) {
            throw new ApiError("货站不存在");
        }
        return st;
    }

    /** The shop fields the goods, order and earnings cards share. */
    static JSONObject shopFields(State s, JSONObject o, JSONObject st) {
        o.put("shopId", st.getString("shopId"));
        o.put("shopName", st.getString("storeName"));
        o.put("shopUrl", st.getString("shopLogoUrl"));
        o.put("shopType", st.getIntValue("storeType"));
        o.put("actualStatus", st.getIntValue("actualStatus"));
        o.put("shopActivityLogoUrl", st.getString("shopActivityLogoUrl"));
        o.put("orderCount", s.orderSum(st));
        o.put("shopFansNumber", s.fanSum(st));
        return o;
    }

    private List<JSONObject> projects(Req r, String key) {
        return State.list(needStation(s, r.need("shopId", "货站不存在")).getJSONArray(key));
    }

    private JSONObject card(JSONObject st) {
        JSONObject o = State.copy(new JSONObject(true), st, "shopId", "storeName", "shopLogoUrl", "storeType", "actualStatus", "shopActivityLogoUrl");
        o.put("orderSum", s.orderSum(st));
        o.put("fanSum", s.fanSum(st));
        JSONArray lines = new JSONArray();
        List<JSONObject> projects = State.list(st.getJSONArray("projects"));
        for (JSONObject p : projects) {
            lines.addAll(p.getJSONArray("line"));
        }
        o.put("lineRouteList", lines);
        if (!projects.isEmpty()) {
            State.copy(o, projects.get(0), "projectName", "projectType", "carTypeName");
        }
        return o;
    }

    private Object list(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject st : s.stations) {
            boolean car = r.p("carTypeName").isEmpty();
            boolean route = false;
            for (JSONObject p : State.list(st.getJSONArray("projects"))) {
                car |= ("," + p.getString("carTypeName") + ",").contains("," + r.p("carTypeName") + ",");
                for (Object line : p.getJSONArray("line")) {
                    String[] ends = line.toString().split("->");
                    route |= matches(ends[0], r.p("loadingProvinceName"), r.p("loadingCityName"), r.p("loadingCountyName"))
                            && matches(ends[1], r.p("receiveProvinceName"), r.p("receiveCityName"), r.p("receiveCountyName"));
                }
            }
            boolean anyPlace = (r.p("loadingProvinceName") + r.p("receiveProvinceName")).isEmpty();
            if (car && (route || anyPlace)) {
                out.add(card(st));
            }
        }
        Comparator<JSONObject> order = null;
        for (String key : new String[]{"fanSum", "orderSum"}) { // a fan sort, once chosen, leads
            String dir = r.p(key + "Order");
            if (dir.equals("ASC") || dir.equals("DESC")) {
                Comparator<JSONObject> c = Comparator.comparingInt((JSONObject o) -> o.getIntValue(key));
                c = dir.equals("DESC") ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
        }
        if (order != null) {
            Collections.sort(out, order);
        }
        return State.page(out, r.num("page", 1));
    }

    /** A route end "省,市,区" matches a filter when each given level is equal, "不限" or "全国". */
    private static boolean matches(String end, String... want) {
        String[] have = end.split(",");
        if (have[0].equals("全国")) {
            return true;
        }
        for (int i = 0; i < want.length; i++) {
            if (!want[i].isEmpty() && i < have.length && !have[i].equals(want[i]) && !have[i].equals("不限")) {
                return false;
            }
        }
        return true;
    }

    /** Contracts of the driver, one per station: the valid ones, or those whose latest one has expired. */
    private List<JSONObject> validContracts(JSONObject driver, boolean valid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject st : s.stations) {
            JSONObject latest = null;
            for (JSONObject c : State.filter(s.contracts, "driverId", driver.getString("driverId"))) {
                if (c.getString("shopId").equals(st.getString("shopId"))
                        && (latest == null || s.time(c.getString("endTime")) > s.time(latest.getString("endTime")))) {
                    latest = c;
                }
            }
            if (latest != null && (s.time(latest.getString("endTime")) > s.now()) == valid) {
                out.add(latest);
            }
        }
        return out;
    }

    private Object contracts(Req r, boolean valid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : validContracts(r.driver, valid)) {
            JSONObject st = s.station(c.getString("shopId"));
            JSONObject o = State.copy(new JSONObject(true), st, "shopId", "storeName", "shopLogoUrl", "storeType", "actualStatus", "shopActivityLogoUrl");
            o.put("orderSum", s.orderSum(st));
            o.put("fanSum", s.fanSum(st));
            int volume = 0;
            for (JSONObject a : State.filter(s.apps, "driverId", r.driver.getString("driverId"))) {
                JSONObject order = s.order(a.getString("orderCode"));
                volume += order.getString("shopId").equals(st.getString("shopId")) && a.getIntValue("applyStatus") >= 3 ? 1 : 0;
            }
            o.put(valid ? "driverVolume" : "tradingVolume", volume);
            o.put("endTime", c.getString("endTime"));
            if (valid) {
                o.put("countdownDays", (int) Math.ceil((s.time(c.getString("endTime")) - s.now()) / (double) State.DAY));
            }
            out.add(o);
        }
        return State.page(out, r.num("page", 1));
    }
}
