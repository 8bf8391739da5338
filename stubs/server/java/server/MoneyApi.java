/*
 * Registers the money routes on a BackendServer: earnings, bank cards, withdrawals, coupons, the
 * security deposit, station signing fees and order margins. Each handler reads and changes the
 * shared State, and reply runs it while holding the state lock. Balances are never stored:
 * account() recomputes them on each call from completed, paid applications minus withdrawals.
 * Deposit, signing and margin payments all end in s.pay after any coupon deduction. Business
 * failures are thrown as ApiError, which reply turns into the error envelope.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Earnings, bank cards, withdrawals, coupons, the security deposit, signing fees and order margins. */
final class MoneyApi {
    /**
     * Indexed by the order's orderType, so only 0 to 3 are valid; index 0 gives an empty label.
     * Any other value throws, and reply answers that with a 500.
     */
    private static final String[] TYPE_LABEL = {"", "干线", "城配", "闪送"};
    private final State s;

    MoneyApi(State s) {
        this.s = s;
    }

    /**
     * Every route here is registered with auth true, so reply has already set r.driver to a driver
     * found by token before any handler runs.
     */
    void register(BackendServer b) {
        b.route("/v4/account/info", true, r -> account(r.driver));
        b.route("/v4/account/bank/list", true, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : State.filter(s.cards, "driverId", r.driver.getString("driverId"))) {
                // Each card goes out twice under two names, as id and as cardId, with the same
                // value.
                JSONObject o = State.copy(new JSONObject(true), c, "id", "bankTypeId", "bankTypeName", "bankCardNumber", "cardholderName");
                o.put("cardId", c.get("id"));
                out.add(o);
            }
            return out;
        });
        b.route("/v4/account/bank/type", true, r -> s.bankTypes);
        b.route("/v4/account/bank/bind", true, this::bindCard);
        b.route("/v4/account/bank/unbind", true, r -> {
            // card() also checks ownership, so a card that is unknown or belongs to someone else
            // gives an error and nothing is removed.
            s.cards.remove(card(r, r.need("cardId", "请选择银行卡")));
            return true;
        });
        b.route("/v4/account/withdrawal/apply", true, this::withdraw);
        b.route("/v4/account/withdrawal/log", true, r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject w : State.filter(s.withdrawals, "driverId", r.driver.getString("driverId"))) {
                list.add(State.copy(new JSONObject(true), w, "id", "bankName", "cardNumber", "amount", "createTime", "status"));
            }
            // Newest first by createTime, compared as text, and paged by the "current" parameter.
            return State.page(newestFirst(list, "createTime"), r.num("current", 1));
        });
        b.route("/v4/account/carriage/detail", true, r -> {
            List<JSONObject> list = new ArrayList<>();
            // One row per completed, paid application. orderPrice is the driver's income from
            // s.income(a), not the order's own price.
            for (JSONObject a : paidApps(r.driver)) {
                JSONObject order = s.order(a.getString("orderCode"));
                JSONObject o = StationApi.shopFields(s, new JSONObject(true), s.station(order.getString("shopId")));
                o.put("orderCode", order.getString("orderCode"));
                o.put("orderType", TYPE_LABEL[order.getIntValue("orderType")]);
                State.copy(o, order, "sendCity", "sendArea", "receiveCity", "receiveArea");
                o.put("payTime", a.getString("payTime"));
                o.put("orderPrice", s.income(a));
                list.add(o);
            }
            return State.page(newestFirst(list, "payTime"), r.num("current", 1));
        });

        b.route("/v4/coupon/list", true, r -> {
            // Defaults to couponStatus 1. This list pages by the "page" parameter, while the other
            // lists here use "current".
            int status = r.num("couponStatus", 1);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : State.filter(s.coupons, "driverId", r.driver.getString("driverId"))) {
                if (s.couponStatus(c) == status) {
                    list.add(coupon(c));
                }
            }
            return State.page(list, r.num("page", 1));
        });
        b.route("/v4/coupon/effective/list", true, r -> {
            // Unused coupons of the type; the app's picker checks each one's threshold against the price.
            int type = r.num("couponType", 1);
            JSONArray out = new JSONArray();
            for (JSONObject c : State.filter(s.coupons, "driverId", r.driver.getString("driverId"))) {
                int t = c.getIntValue("couponType");
                // Coupons of type 1 match every requested type. For example, couponType=3 returns
                // unused coupons of types 1 and 3.
                if (s.couponStatus(c) == 1 && (t == 1 || t == type)) {
                    out.add(coupon(c));
                }
            }
            // An empty result is an error here, not an empty array.
            if (out.isEmpty()) {
                throw new ApiError("该司机暂无可用优惠券数据！");
            }
            return out;
        });

        b.route("/v4/security/deposit/rule", true, r -> {
            JSONArray out = new JSONArray();
            out.add(s.depositRule);
            return out;
        });
        // Statuses 2 and 4 count as paid. Status 5, set by a refund, does not.
        b.route("/v4/security/deposit/check", true, r -> depositStatus(r.driver) == 2 || depositStatus(r.driver) == 4);
        b.route("/v4/security/deposit/paid", true, r -> r.driver.getJSONObject("deposit"));
        b.route("/v4/security/deposit/pay", true, r -> {
            int st = depositStatus(r.driver);
            // Status 5 (refund requested) also blocks paying again.
            if (st == 2 || st == 4 || st == 5) {
                throw new ApiError("您已缴纳安全保障金");
            }
            if (!r.p("ruleId").equals(s.depositRule.getString("id"))) {
                throw new ApiError("保障金规则不存在");
            }
            int amount = s.depositRule.getIntValue("amount");
            JSONObject c = s.usableCoupon(r.driver, r.p("couponId"), 3, amount);
            // The coupon is clamped so the amount due never goes negative. For example, a 100
            // deposit with a 150 coupon gives due 0. When usableCoupon returns null, nothing is
            // deducted.
            int due = Math.max(0, amount - (c == null ? 0 : c.getIntValue("couponAmount")));
            return s.pay(r.driver, "deposit", s.depositRule.getString("id"), due, r.p("couponId"), r);
        });
        b.route("/v4/security/deposit/refund", true, r -> {
            int st = depositStatus(r.driver);
            if (st != 2 && st != 4) {
                throw new ApiError("当前保障金状态不可退款");
            }
            // A refund only marks the deposit: it sets status 5, the chosen card and the time. No
            // money is recorded as moving, and no withdrawal entry is made.
            JSONObject c = card(r, r.need("cardId", "请选择银行卡"));
            JSONObject dep = r.driver.getJSONObject("deposit");
            dep.put("status", 5);
            dep.put("refundCardId", c.get("id"));
            dep.put("refundTime", s.nowText());
            return true;
        });

        b.route("/v4/station/shop/fee/rule", true, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject rule : State.list(s.signingRules)) {
                // Rule types are compared as strings against the raw "type" parameter.
                if (rule.getString("type").equals(r.p("type"))) {
                    out.add(State.copy(new JSONObject(true), rule, "ruleId", "serviceFee", "payTimeUnit", "payTimeLength", "marketRemark"));
                }
            }
            return out;
        });
        b.route("/v4/station/shop/contract", true, r -> {
            JSONObject st = StationApi.needStation(s, r.need("shopId", "请选择货站"));
            JSONObject rule = rule(r.need("fanRuleId", "请选择签约套餐"));
            // storeType 1 needs a rule of type "1". Any other storeType needs type "2". For
            // example, storeType 3 with a type "1" rule is refused.
            if (!rule.getString("type").equals(st.getIntValue("storeType") == 1 ? "1" : "2")) {
                throw new ApiError("签约套餐与货站不符");
            }
            int fee = rule.getIntValue("serviceFee");
            JSONObject c = s.usableCoupon(r.driver, r.p("couponId"), 2, fee);
            int due = Math.max(0, fee - (c == null ? 0 : c.getIntValue("couponAmount")));
            // The pay target joins station and rule as "shopId:ruleId".
            return s.pay(r.driver, "signing", st.getString("shopId") + ":" + rule.getString("ruleId"), due, r.p("couponId"), r);
        });

        b.route("/v4/deposit/info", true, r -> {
            JSONObject order = s.needOrder(r.need("orderCode", "订单号为空"));
            JSONObject o = new JSONObject(true);
            // Reports 0 when the order does not require a margin from drivers, whatever depositPay
            // holds.
            o.put("depositPay", order.getIntValue("driverWhetherMargin") == 1 ? order.getIntValue("depositPay") : 0);
            return o;
        });
        b.route("/v4/deposit/pay", true, r -> {
            String code = r.need("orderCode", "订单号为空");
            JSONObject order = s.needOrder(code);
            JSONObject a = s.app(r.driver, code);
            // A margin can be paid only on the caller's own application in applyStatus 3.
            if (a == null || a.getIntValue("applyStatus") != 3 || order.getIntValue("driverWhetherMargin") != 1) {
                throw new ApiError("当前订单无需缴纳保证金");
            }
            // Margins take no coupon, so an empty couponId is passed.
            return s.pay(r.driver, "margin", code, order.getIntValue("depositPay"), "", r);
        });
    }

    /** The driver's completed, online-settled applications (freight credited to the account). */
    private List<JSONObject> paidApps(JSONObject driver) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : State.filter(s.apps, "driverId", driver.getString("driverId"))) {
            // Only applications in applyStatus 7 with a payTime count. The same rule feeds both
            // the balance and the freight detail list.
            if (a.getIntValue("applyStatus") == 7 && a.getString("payTime") != null) {
                out.add(a);
            }
        }
        return out;
    }

    private int depositStatus(JSONObject driver) {
        JSONObject d = driver.getJSONObject("deposit");
        // A driver with no deposit object is treated as status 0, which means not paid.
        return d == null ? 0 : d.getIntValue("status");
    }

    private JSONObject rule(String ruleId) {
        JSONObject rule = State.find(State.list(s.signingRules), "ruleId", ruleId);
        if (rule == null) {
            throw new ApiError("签约套餐不存在");
        }
        return rule;
    }

    private JSONObject card(Req r, String cardId) {
        JSONObject c = State.find(s.cards, "id", cardId);
        // A card owned by another driver gets the same "does not exist" error as an unknown card.
        if (c == null || !c.getString("driverId").equals(r.driver.getString("driverId"))) {
            throw new ApiError("银行卡不存在");
        }
        return c;
    }

    private JSONObject coupon(JSONObject c) {
        JSONObject o = State.copy(new JSONObject(true), c, "id", "couponName", "couponType", "couponAmount", "usingThreshold", "effectiveEndTime");
        o.put("couponStatus", s.couponStatus(c));
        return o;
    }

    private Object bindCard(Req r) {
        // Spaces are stripped before the check, so "6222 0000 1234 5678" becomes 16 digits and
        // passes.
        String number = r.need("bankCardNumber", "请输入银行卡号").replace(" ", "");
        if (!number.matches("\\d{12,19}")) {
            throw new ApiError("银行卡号格式不正确");
        }
        JSONObject type = State.find(State.list(s.bankTypes), "bankTypeId", r.p("bankTypeId"));
        if (type == null) {
            throw new ApiError("请选择开户银行");
        }
        String holder = r.need("cardholderName", "持卡人姓名不能为空");
        // The duplicate check covers every driver's cards, not only the caller's.
        if (State.find(s.cards, "bankCardNumber", number) != null) {
            throw new ApiError("该银行卡已绑定");
        }
        // A driver may hold at most 5 cards; the sixth bind is refused.
        if (State.filter(s.cards, "driverId", r.driver.getString("driverId")).size() >= 5) {
            throw new ApiError("最多绑定5张银行卡");
        }
        JSONObject c = new JSONObject(true);
        c.put("id", s.nextId());
        c.put("driverId", r.driver.getString("driverId"));
        c.put("bankTypeId", type.get("bankTypeId"));
        c.put("bankTypeName", type.getString("bankTypeName"));
        c.put("bankCardNumber", number);
        c.put("cardholderName", holder);
        s.cards.add(c);
        return true;
    }

    private Object withdraw(Req r) {
        // A missing amount defaults to 0 and is rejected by the next check. Amounts are whole
        // numbers.
        int amount = r.num("amount", 0);
        if (amount <= 0) {
            throw new ApiError("提现金额需大于0");
        }
        JSONObject c = card(r, r.need("cardId", "请选择银行卡"));
        String pay = r.driver.getString("payPassword");
        // An empty stored pay password means none has been set.
        if (pay.isEmpty()) {
            throw new ApiError("交易密码未设置,请先设置交易密码!");
        }
        // The sent password is compared ignoring case.
        if (!pay.equalsIgnoreCase(r.p("payPassword"))) {
            throw new ApiError("交易密码错误");
        }
        // The available balance is recomputed here. Earlier pending withdrawals (status 0) are
        // already subtracted, so two requests cannot both spend the same money.
        if (amount > account(r.driver).getIntValue("carriageAvailable")) {
            throw new ApiError("可提现余额不足");
        }
        JSONObject w = new JSONObject(true);
        w.put("id", s.nextId());
        w.put("driverId", r.driver.getString("driverId"));
        w.put("bankName", c.getString("bankTypeName"));
        w.put("cardNumber", c.getString("bankCardNumber"));
        w.put("amount", amount);
        w.put("createTime", s.nowText());
        // A new withdrawal starts at status 0 and reduces the available balance at once.
        w.put("status", 0);
        s.withdrawals.add(w);
        return true;
    }

    /** Balances computed from the credited freight and the withdrawals (failed ones, status 2, give the money back). */
    private JSONObject account(JSONObject driver) {
        // Worked example: incomes 300 and 200 give a total of 500. Withdrawals of 100 (status 0)
        // and 50 (status 2) give withdrawn 100, so available is 400.
        int total = 0;
        for (JSONObject a : paidApps(driver)) {
            total += s.income(a);
        }
        int withdrawn = 0;
        for (JSONObject w : State.filter(s.withdrawals, "driverId", driver.getString("driverId"))) {
            withdrawn += w.getIntValue("status") == 2 ? 0 : w.getIntValue("amount");
        }
        JSONObject o = new JSONObject(true);
        o.put("carriageAvailable", total - withdrawn);
        o.put("carriageTotal", total);
        o.put("carriageWithdrawal", withdrawn);
        return o;
    }

    static List<JSONObject> newestFirst(List<JSONObject> list, final String key) {
        // Sorts in place, descending, and returns the same list. String.valueOf turns a missing
        // value into the text "null", which is then compared like any other string.
        Collections.sort(list, (a, b) -> String.valueOf(b.getString(key)).compareTo(String.valueOf(a.getString(key))));
        return list;
    }
}
