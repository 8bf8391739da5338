/*
 * Builds the view shown inside a custom chat message from its parsed JSON payload. onDraw picks a
 * layout by the payload's "type" field: coupon, invitation or location. It inflates that layout
 * with the application context, adds it to the message's content area and fills its text views
 * from the payload. It also attaches a click listener that opens a matching screen as a new task.
 * A null or empty payload, or a missing type, goes to setErrorView instead, and a type outside the
 * three cases adds no view at all.
 */
package com.torlaVio.im;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.torlaVio.R;
import com.torlaVio.base.CarApplication;
import com.torlaVio.view.activity.CouponActivity;
import com.torlaVio.view.activity.LocationActivity;
import com.torlaVio.view.activity.StoreInfoActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

import java.text.DecimalFormat;

public class CustomHelloTIMUIController {
    /**
     * Placeholder shown wherever a payload lacks its "text" field.
     */
    private static final String TEXT_NULL = "请设置自定义消息 text";

    /**
     * Gives at least one integer digit and exactly two decimals, e.g. 12.5 becomes "12.50" and
     * 0.05 stays "0.05".
     */
    public static DecimalFormat df = new DecimalFormat("######0.00");


    public static void onDraw(ICustomMessageViewGroup parent, final JSONObject data) {

        if (data == null || PyUtils.isEmpty(data.toString())) {
            setErrorView(parent, "自定义消息 data = null");
            return;
        }

        // type is read once for this emptiness test and again for the switch; any value other than
        // coupon, invitation or location falls through without drawing.
        if (PyUtils.isEmpty(data.getString("type"))) {
            setErrorView(parent, "请设置自定义消息 type");
            return;
        }
        switch (data.getString("type")) {
            case "coupon":
                final View couponLayout = LayoutInflater.from(CarApplication.getInstance()).inflate(R.layout.custom_message_coupon, null, false);
                parent.addMessageContentView(couponLayout);
                TextView tv = couponLayout.findViewById(R.id.custom_message_coupon_text);
                /**
                 * 通用券	                1
                 * 司机服务费抵用券	        2
                 * 司机安全保证金抵用券	    3
                 * 货主安全保障抵用券	    4
                 * 金额单位为分
                 */
                if (!PyUtils.isEmpty(data.getString("couponType")) && !PyUtils.isEmpty(data.getString("couponAmount"))) {
                    // couponAmount is an integer count of fen, scaled by 0.01 for display. For
                    // example, 1250 with couponType "2" becomes 12.5 and is shown as 司机服务费抵用券
                    // ￥12.50. A couponType other than "1" to "4" leaves the text view as inflated.
                    double amount = data.getIntValue("couponAmount");
                    switch (data.getString("couponType")) {
                        case "1":
                            tv.setText("示例通用券 ￥" + df.format(amount * 0.01));
                            break;
                        case "2":
                            tv.setText("司机服务费抵用券 ￥" + df.format(amount * 0.01));
                            break;
                        case "3":
                            tv.setText("司机安全保证金抵用券 ￥" + df.format(amount * 0.01));
                            break;
                        case "4":
                            tv.setText("货主安全保障抵用券 ￥" + df.format(amount * 0.01));
                            break;

                    }
                } else {
                    // The coupon falls back to the plain "text" field unless both couponType and
                    // couponAmount are present.
                    if (PyUtils.isEmpty(data.getString("text"))) {
                        tv.setText(TEXT_NULL);
                    } else {
                        tv.setText(data.getString("text"));
                    }
                }

                couponLayout.setClickable(true);
                couponLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The activity is started from the application context rather than an
                        // Activity, which is why FLAG_ACTIVITY_NEW_TASK must be added.
                        Intent intent = new Intent(CarApplication.getInstance(), CouponActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        CarApplication.getInstance().startActivity(intent);
                    }
                });
                break;

            case "invitation":
                View view = LayoutInflater.from(CarApplication.getInstance()).inflate(R.layout.custom_message_layout, null, false);
                parent.addMessageContentView(view);
                TextView customMessageTV = view.findViewById(R.id.custom_message_tv);
                if (PyUtils.isEmpty(data.getString("text"))) {
                    customMessageTV.setText(TEXT_NULL);
                } else {
                    customMessageTV.setText(data.getString("text"));
                }
                view.setClickable(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转店铺详情
                        if (PyUtils.isEmpty(data.getString("shopId"))) return;
                        // An empty shopId makes the click do nothing; otherwise the id is passed
                        // under the extra name "storeId".
                        Intent intent = new Intent(CarApplication.getInstance(), StoreInfoActivity.class);
                        intent.putExtra("storeId", data.getString("shopId"));
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        CarApplication.getInstance().startActivity(intent);
                    }
                });
                break;

            case "location":
                View locationLayout = LayoutInflater.from(CarApplication.getInstance()).inflate(R.layout.custom_message_location, null, false);
                parent.addMessageContentView(locationLayout);
                TextView locationTV = locationLayout.findViewById(R.id.custom_message_location_text);
                TextView desTV = locationLayout.findViewById(R.id.custom_message_location_dese);

                // "text" falls back to TEXT_NULL, while "desc" is optional and leaves the
                // description view as inflated when empty.
                if (PyUtils.isEmpty(data.getString("text"))) {
                    locationTV.setText(TEXT_NULL);
                } else {
                    locationTV.setText(data.getString("text"));
                }
                if (!PyUtils.isEmpty(data.getString("desc"))) {
                    desTV.setText(data.getString("desc"));
                }
                // The payload is read at click time. getDoubleValue yields 0.0 for an absent
                // latitude or longitude, and title or desc may be passed as null.
                locationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转位置详情
                        Intent intent = new Intent(CarApplication.getInstance(), LocationActivity.class);
                        intent.putExtra("lat", data.getDoubleValue("latitude"));
                        intent.putExtra("lng", data.getDoubleValue("longitude"));
                        intent.putExtra("title", data.getString("text"));
                        intent.putExtra("desc", data.getString("desc"));

                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        CarApplication.getInstance().startActivity(intent);
                    }
                });
                break;
        }

    }

    /**
     * Adds the error layout to the message and shows msg in red. Every caller returns right after,
     * so the error view is the only content added.
     */
    public static void setErrorView(ICustomMessageViewGroup parent, String msg) {
        View view = LayoutInflater.from(CarApplication.getInstance()).inflate(R.layout.custom_message_error_layout, null, false);
        parent.addMessageContentView(view);
        TextView tv = view.findViewById(R.id.custom_message_error_tv);
        tv.setText(msg);
        tv.setTextColor(Color.parseColor("#FA4C4A"));
    }
}
