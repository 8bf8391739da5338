/*
 * Shows one freight order in a card built from the custom_order_info layout and passes its button
 * taps to an OnCustomOrderInfoListener. setOrderInfo stores the outer JSON object and its
 * orderDetail4DriverDto object. showView then fills the store header, route, load time, cargo
 * labels, remark images, status block and buttons from those two objects. The driving distance
 * comes back asynchronously from AMap's DistanceSearch; when the order lacks coordinates, area
 * centers from the bundled address.json asset, loaded once at construction, are used instead. A
 * pending-request counter and a wanted flag let only the newest search update the mileage text,
 * while two animators slide the content over the top header and back and switch whether touch
 * scrolling is blocked.
 */
package com.torlaVio.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DistanceItem;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.torlaVio.R;
import com.torlaVio.adapter.ImageAdapter;
import com.torlaVio.listener.OnCustomOrderInfoListener;
import com.torlaVio.widget.picker.AddressBean;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import static com.cydavel.core.util.PyUtils.dateToStamp;
import static com.cydavel.core.util.PyUtils.getDateToString;
import static com.cydavel.core.util.PyUtils.isEmpty;

/**
 * Implements OnClickListener for its own buttons and OnDistanceSearchListener, so distance results
 * come back to onDistanceSearched on this instance.
 */
public class CustomOrderInfo extends LinearLayout implements View.OnClickListener, DistanceSearch.OnDistanceSearchListener {
    private static final String TAG = "CustomOrderInfo";

    private Context mContext;

    private OnCustomOrderInfoListener onCustomOrderInfoListener;

    /**
     * Created on the first measurement, with this view as its result listener, and reused for
     * every later order.
     */
    private DistanceSearch distanceSearch;
    private DistanceSearch.DistanceQuery distanceQuery;

    /**
     * Formats kilometres with at least one integer digit and exactly two decimals, e.g. 1.5
     * becomes "1.50" and 0.25 becomes "0.25".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    /**
     * Outer order object, from which orderType and applyStatus are read; orderInfo holds the
     * nested orderDetail4DriverDto with the store, route, cargo and coordinate fields.
     */
    private JSONObject allInfo;
    private JSONObject orderInfo;

    private View rootView;
    private NestedScrollView custom_order_info_scroll;

    private boolean isOpen = true;

    private LinearLayout custom_order_info_top_layout;
    private LinearLayout custom_order_info_content_layout;
    private LinearLayout custom_order_info_bottom_layout;

    private LinearLayout custom_order_info_proprietary_title_layout;
    private TextView custom_order_info_proprietary_title_tv;

    private RoundImageView custom_order_info_store_img;
    private TextView custom_order_info_store_name;
    private ImageView custom_order_info_store_security_img;
    private ImageView custom_order_info_store_proprietary_img;
    private ImageView custom_order_info_store_hot_activity;
    private TextView custom_order_info_store_trading;
    private TextView custom_order_info_store_fans;
    private ImageView custom_order_info_in_store_btn;

    private ImageView custom_order_info_order_type_label;
    private TextView custom_order_info_order_time_tv;
    private TextView custom_order_info_car_type_tv;
    private TextView custom_order_info_send_mileage;
    private TextView custom_order_info_send_tv;
    private TextView custom_order_info_receive_tv;

    private LabelsView custom_order_info_label;

    private RecyclerView custom_order_info_rv;
    private JSONArray remarkImages;
    private ImageAdapter imageAdapter;

    private LinearLayout custom_order_info_state_layout;
    private TextView custom_order_info_state_tv;
    private TextView custom_order_info_state_time;
    private TextView custom_order_info_state_tip;

    private TextView custom_order_info_share_btn;
    private TextView custom_order_info_bargain_btn;
    private TextView custom_order_info_cancel_btn;
    private TextView custom_order_info_navigation_btn;

    /**
     * When true, the scroll view's touch listener consumes every touch, so the user cannot scroll
     * it by hand; hideAnimator sets it true after the header is hidden and showAnnimator sets it
     * false.
     */
    private boolean isScroll = false;

    /**
     * Route length in kilometres from the last applied distance result; it is reset to zero before
     * each sum.
     */
    private float mileage = 0f;
    // Distance searches sent and not yet answered, and whether the order shown now wants one.
    private int distancePending = 0;
    private boolean distanceWanted;

    /**
     * The listener may be null or set late; onClick checks it on every tap, so taps made before it
     * is set are ignored.
     */
    public void setOnCustomOrderInfoListener(OnCustomOrderInfoListener onCustomOrderInfoListener) {
        this.onCustomOrderInfoListener = onCustomOrderInfoListener;
    }

    public CustomOrderInfo(Context context) {
        super(context);
        init(context);
    }

    public CustomOrderInfo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomOrderInfo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * initId has to run after inflate, since it finds every child under rootView; initData only
     * needs mContext, which is set first.
     */
    private void init(Context context) {
        mContext = context;

        initData();

        // With this view as root, the layout's children are attached to this LinearLayout, so
        // rootView refers to this view and the lookups below search its children.
        rootView = inflate(mContext, R.layout.custom_order_info, CustomOrderInfo.this);

        initId();
    }

    /**
     * Parsed address.json; its city and district lists supply center coordinates when an order
     * arrives without latitude and longitude.
     */
    private AddressBean addressLoadingBean;

    /**
     * Finds every child view once, wires the five tappable views to onClick and builds the share
     * button's two-colour text.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initId() {
        custom_order_info_scroll = rootView.findViewById(R.id.custom_order_info_scroll);
        custom_order_info_scroll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks the touch as consumed so the scroll view does not scroll;
                // returning false lets it scroll normally.
                return isScroll;
            }
        });
        custom_order_info_content_layout = rootView.findViewById(R.id.custom_order_info_content_layout);
        custom_order_info_top_layout = rootView.findViewById(R.id.custom_order_info_top_layout);
        custom_order_info_bottom_layout = rootView.findViewById(R.id.custom_order_info_bottom_layout);

        custom_order_info_proprietary_title_layout = rootView.findViewById(R.id.custom_order_info_proprietary_title_layout);
        custom_order_info_proprietary_title_tv = rootView.findViewById(R.id.custom_order_info_proprietary_title_tv);

        custom_order_info_store_img = rootView.findViewById(R.id.custom_order_info_store_img);
        custom_order_info_store_name = rootView.findViewById(R.id.custom_order_info_store_name);
        custom_order_info_store_security_img = rootView.findViewById(R.id.custom_order_info_store_security_img);
        custom_order_info_store_proprietary_img = rootView.findViewById(R.id.custom_order_info_store_proprietary_img);
        custom_order_info_store_hot_activity = rootView.findViewById(R.id.custom_order_info_store_hot_activity);
        custom_order_info_store_trading = rootView.findViewById(R.id.custom_order_info_store_trading);
        custom_order_info_store_fans = rootView.findViewById(R.id.custom_order_info_store_fans);
        custom_order_info_in_store_btn = rootView.findViewById(R.id.custom_order_info_in_store_btn);
        custom_order_info_in_store_btn.setOnClickListener(this);

        custom_order_info_order_type_label = rootView.findViewById(R.id.custom_order_info_order_type_label);
        custom_order_info_order_time_tv = rootView.findViewById(R.id.custom_order_info_order_time_tv);
        custom_order_info_car_type_tv = rootView.findViewById(R.id.custom_order_info_car_type_tv);
        custom_order_info_send_mileage = rootView.findViewById(R.id.custom_order_info_send_mileage);
        custom_order_info_send_tv = rootView.findViewById(R.id.custom_order_info_send_tv);
        custom_order_info_receive_tv = rootView.findViewById(R.id.custom_order_info_receive_tv);

        custom_order_info_label = rootView.findViewById(R.id.custom_order_info_label);

        custom_order_info_rv = rootView.findViewById(R.id.custom_order_info_rv);

        custom_order_info_state_layout = rootView.findViewById(R.id.custom_order_info_state_layout);
        custom_order_info_state_tv = rootView.findViewById(R.id.custom_order_info_state_tv);
        custom_order_info_state_time = rootView.findViewById(R.id.custom_order_info_state_time);
        custom_order_info_state_tip = rootView.findViewById(R.id.custom_order_info_state_tip);

        custom_order_info_share_btn = rootView.findViewById(R.id.custom_order_info_share_btn);
        custom_order_info_bargain_btn = rootView.findViewById(R.id.custom_order_info_bargain_btn);
        custom_order_info_cancel_btn = rootView.findViewById(R.id.custom_order_info_cancel_btn);
        custom_order_info_navigation_btn = rootView.findViewById(R.id.custom_order_info_navigation_btn);

        SpannableString spannableString = new SpannableString("分享朋友（赚信息费）");
        // Characters 5 to 8, the text inside the full-width parentheses, turn red; with
        // EXCLUSIVE_INCLUSIVE, text inserted at index 9 would join the red span while text
        // inserted at index 5 would not.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        custom_order_info_share_btn.setText(spannableString);
        custom_order_info_share_btn.setOnClickListener(this);
        custom_order_info_bargain_btn.setOnClickListener(this);
        custom_order_info_cancel_btn.setOnClickListener(this);
        custom_order_info_navigation_btn.setOnClickListener(this);
    }

    /**
     * obj must contain an orderDetail4DriverDto object, because showView reads its fields straight
     * away; isSetSwitch is handed on to setSwitch after a delay.
     */
    public void setOrderInfo(JSONObject obj, final boolean isSetSwitch) {
        allInfo = obj;
        orderInfo = obj.getJSONObject("orderDetail4DriverDto");
        showView(isSetSwitch);
    }

    /**
     * Fills each part of the card from allInfo and orderInfo in a fixed order and may start a
     * distance search partway through. The view is reused across calls, so wherever a switch has
     * no matching case, the affected views keep whatever the previous order set.
     */
    private void showView(final boolean isSetSwitch) {
        // shopType 1 hides the store-operated banner and badge; 2, 3 and 4 show both, each with
        // its own banner text; other values leave them unchanged.
        switch (orderInfo.getIntValue("shopType")) {
            case 2:
                custom_order_info_proprietary_title_layout.setVisibility(VISIBLE);
                custom_order_info_store_proprietary_img.setVisibility(VISIBLE);
                custom_order_info_proprietary_title_tv.setText("此单由安途干线自营店代发");
                break;
            case 3:
                custom_order_info_proprietary_title_layout.setVisibility(VISIBLE);
                custom_order_info_store_proprietary_img.setVisibility(VISIBLE);
                custom_order_info_proprietary_title_tv.setText("此单由安途城配自营店代发");
                break;
            case 4:
                custom_order_info_proprietary_title_layout.setVisibility(VISIBLE);
                custom_order_info_store_proprietary_img.setVisibility(VISIBLE);
                custom_order_info_proprietary_title_tv.setText("此单由安途闪送自营店代发");
                break;
            case 1:
                custom_order_info_proprietary_title_layout.setVisibility(GONE);
                custom_order_info_store_proprietary_img.setVisibility(GONE);
                break;
        }

        String shopLogoUrl = orderInfo.getString("shopUrl");
        // Picasso loads the logo asynchronously; with an empty URL no request is made and the
        // image view keeps its earlier picture.
        if (!isEmpty(shopLogoUrl)) Picasso.with(mContext).load(shopLogoUrl).into(custom_order_info_store_img);

        custom_order_info_store_name.setText(orderInfo.getString("shopName"));
        int shopLevel;
        // An empty actualStatus counts as level 1. Levels 2 and 3 show the security badge, levels
        // 1, 4 and 5 hide it, and any other level leaves it as it was.
        if (isEmpty(orderInfo.getString("actualStatus"))) {
            shopLevel = 1;
        } else {
            shopLevel = orderInfo.getIntValue("actualStatus");
        }
        switch (shopLevel) {
            case 1:
                custom_order_info_store_security_img.setVisibility(GONE);
                break;
            case 2:
                custom_order_info_store_security_img.setVisibility(VISIBLE);
                break;
            case 3:
                custom_order_info_store_security_img.setVisibility(VISIBLE);
                break;
            case 4:
                custom_order_info_store_security_img.setVisibility(GONE);
                break;
            case 5:
                custom_order_info_store_security_img.setVisibility(GONE);
                break;
        }
        // The activity badge is shown only when a URL is present, and it is hidden otherwise so a
        // badge from a previous order does not remain.
        if (!isEmpty(orderInfo.getString("shopActivityLogoUrl"))) {
            Picasso.with(mContext).load(orderInfo.getString("shopActivityLogoUrl")).into(custom_order_info_store_hot_activity);
            custom_order_info_store_hot_activity.setVisibility(VISIBLE);
        } else custom_order_info_store_hot_activity.setVisibility(GONE);

        // Counts default to zero when the field is empty, so the text always ends in a number.
        int shopOrderCount = 0;
        if (!isEmpty(orderInfo.getString("orderCount"))) shopOrderCount = orderInfo.getIntValue("orderCount");
        custom_order_info_store_trading.setText("已下单 " + shopOrderCount);
        int shopFansCount = 0;
        if (!isEmpty(orderInfo.getString("shopFansNumber")))
            shopFansCount = orderInfo.getIntValue("shopFansNumber");
        custom_order_info_store_fans.setText("打赏关注 " + shopFansCount);

        // orderType picks the label image and how much of the address is shown: type 1 shows
        // province, city and area, type 2 shows area plus street address, and type 3 shows only
        // the street address.
        switch (allInfo.getIntValue("orderType")) {
            case 1:
                custom_order_info_order_type_label.setImageResource(R.drawable.label_line);
                // 起运地
                custom_order_info_send_tv.setText(orderInfo.getString("sendProvince") + orderInfo.getString("sendCity") + orderInfo.getString("sendArea"));
                custom_order_info_receive_tv.setText(orderInfo.getString("receiveProvince") + orderInfo.getString("receiveCity") + orderInfo.getString("receiveArea"));
                break;
            case 2:
                custom_order_info_order_type_label.setImageResource(R.drawable.label_city);
                // 起运地
                custom_order_info_send_tv.setText(orderInfo.getString("sendArea") + orderInfo.getString("sendAddress"));
                custom_order_info_receive_tv.setText(orderInfo.getString("receiveArea") + orderInfo.getString("receiveAddress"));
                break;
            case 3:
                custom_order_info_order_type_label.setImageResource(R.drawable.label_express);
                // 起运地
                custom_order_info_send_tv.setText(orderInfo.getString("sendAddress"));
                custom_order_info_receive_tv.setText(orderInfo.getString("receiveAddress"));
                break;
        }

        // Measuring directly needs all four coordinates. Otherwise the send and receive area names
        // are looked up in the address table, using the city list when the area name equals the
        // city name and the district list when it differs.
        if (isEmpty(orderInfo.getString("sendLat")) || isEmpty(orderInfo.getString("sendLon")) || isEmpty(orderInfo.getString("receiveLat")) || isEmpty(orderInfo.getString("receiveLon"))) {
            if (addressLoadingBean == null) {
                // No search is started here: clearing distanceWanted makes any reply still pending
                // from an earlier order be dropped, and the mileage label is hidden.
                distanceWanted = false;
                custom_order_info_send_mileage.setVisibility(GONE);
            } else {
                // Example: when sendCity and sendArea hold the same name, latLon searches the city
                // list for that name, and a differing area searches the district list; a name not
                // in the table yields an empty string.
                String sendLatLon = latLon(orderInfo.getString("sendCity").equals(orderInfo.getString("sendArea")), orderInfo.getString("sendArea"));
                String receiveLatLon = latLon(orderInfo.getString("receiveCity").equals(orderInfo.getString("receiveArea")), orderInfo.getString("receiveArea"));
                if (isEmpty(sendLatLon) || sendLatLon.split(",").length <= 0
                        || isEmpty(receiveLatLon) || receiveLatLon.split(",").length <= 0) {
                    distanceWanted = false;
                    custom_order_info_send_mileage.setVisibility(GONE);
                } else {
                    // The looked-up centers are written back into orderInfo under the coordinate
                    // keys, so mileageMeasurement reads them the same way as real coordinates;
                    // index 0 is latitude and index 1 is longitude, matching latLon's "lat,lng"
                    // order.
                    orderInfo.put("sendLat", sendLatLon.split(",")[0]);
                    orderInfo.put("sendLon", sendLatLon.split(",")[1]);
                    orderInfo.put("receiveLat", receiveLatLon.split(",")[0]);
                    orderInfo.put("receiveLon", receiveLatLon.split(",")[1]);
                    mileageMeasurement();
                }
            }
        } else {
            mileageMeasurement();
        }

        String sendTime = orderInfo.getString("sendTime");
        // sendDate comes from PyUtils.getDateToString, given the timestamp from dateToStamp and
        // the raw sendTime; the same text is used again in the status block for applyStatus 4.
        String sendDate = getDateToString(dateToStamp(orderInfo.getString("sendTime")), orderInfo.getString("sendTime"));
        // The time part is the text after the first space of sendTime, so sendTime needs a space
        // or the [1] index throws; the substring drops the last three characters, e.g. "08:30:00"
        // becomes "08:30".
        String sendTime1 = sendTime.split(" ")[1];
        if (sendDate.length() > 2) {
            custom_order_info_order_time_tv.setText(sendDate + " " + sendTime1.substring(0, sendTime1.length() - 3) + "前装货");
        } else {
            custom_order_info_order_time_tv.setText(sendDate + sendTime1.substring(0, sendTime1.length() - 3) + "前装货");
        }
        custom_order_info_order_time_tv.setText(sendDate + " " + sendTime.split(" ")[1] + "前装货");

        custom_order_info_car_type_tv.setText(orderInfo.getString("carTypeName"));

        // Builds the LabelsView entries in order: one goods label, one receipt label, then the
        // remarks if present. The goods label is always added, even when it ends up as an empty
        // string.
        List<String> labels = new ArrayList<>();
        // 货物
        String goodsStr = "";
        // Example: goodsNames "steel", goodsVolume 2.5 and goodsWeight 0 give "steel2.5方"; a zero
        // or negative amount is left out, and the parts are joined with no separator.
        if (!isEmpty(orderInfo.getString("goodsNames")))
            goodsStr += orderInfo.getString("goodsNames");
        if (!isEmpty(orderInfo.getString("goodsVolume")) && orderInfo.getDouble("goodsVolume") > 0)
            goodsStr += orderInfo.getDouble("goodsVolume") + "方";
        if (!isEmpty(orderInfo.getString("goodsWeight")) && orderInfo.getDouble("goodsWeight") > 0)
            goodsStr += orderInfo.getDouble("goodsWeight") + "吨";
        labels.add(goodsStr);
        // 回单
        if (orderInfo.getIntValue("receiptType") == 0) {
            // receiptType 0 gives the electronic receipt label and any other value gives the paper
            // one; fastjson's getIntValue returns 0 for a missing key, so a missing receiptType
            // counts as electronic.
            labels.add("电子回单");
        } else {
            labels.add("纸质回单");
        }

        // 备注
        if (!isEmpty(orderInfo.getString("remarks")))
            labels.add(orderInfo.getString("remarks"));

        custom_order_info_label.setLabels(labels);

        // remarkImages is replaced on each call and receives only the fileDtos entries whose
        // imgType is 1. The text search for "fileDtos" in the serialized order skips the array
        // read when that key text does not appear.
        remarkImages = new JSONArray();
        if (orderInfo.toJSONString().indexOf("fileDtos") != -1 && !isEmpty(orderInfo.getString("fileDtos"))) {
            JSONArray jsonArray = orderInfo.getJSONArray("fileDtos");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (object.getIntValue("imgType") == 1) {
                    remarkImages.add(object);
                }
            }
        }
        // A new horizontal layout manager and a new ImageAdapter are attached each time there are
        // images; with none, the list is only hidden and its previous adapter stays attached.
        if (remarkImages.size() > 0) {
            custom_order_info_rv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            imageAdapter = new ImageAdapter(remarkImages, mContext);
            custom_order_info_rv.setAdapter(imageAdapter);
            custom_order_info_rv.setVisibility(VISIBLE);
        } else {
            custom_order_info_rv.setVisibility(GONE);
        }

        // An empty applyStatus means no application has been made: the status block is hidden and
        // only the bargain button shows.
        if (isEmpty(allInfo.getString("applyStatus"))) {
            custom_order_info_state_layout.setVisibility(GONE);
            custom_order_info_bargain_btn.setVisibility(VISIBLE);
            custom_order_info_cancel_btn.setVisibility(GONE);
            custom_order_info_navigation_btn.setVisibility(GONE);
        } else {
            // Statuses 1 and 2 show the same waiting text, 3 asks for a deposit and 4 shows the
            // load time; 1 to 4 offer cancel. Status 5 hides cancel and bargain and makes
            // navigation INVISIBLE, so it still takes up its space in the row. Any other value is
            // handled like the empty case.
            switch (allInfo.getIntValue("applyStatus")) {
                case 1:
                    custom_order_info_state_layout.setVisibility(VISIBLE);
                    custom_order_info_state_tv.setText("正在等待货主确认");
                    custom_order_info_state_time.setText("");
                    custom_order_info_state_tip.setText("货站老板已收到您的申请，请耐心等待确认，您也可以直接给TA打电话。");
                    custom_order_info_bargain_btn.setVisibility(GONE);
                    custom_order_info_cancel_btn.setVisibility(VISIBLE);
                    custom_order_info_navigation_btn.setVisibility(GONE);
                    break;
                case 2:
                    custom_order_info_state_layout.setVisibility(VISIBLE);
                    custom_order_info_state_tv.setText("正在等待货主确认");
                    custom_order_info_state_time.setText("");
                    custom_order_info_state_tip.setText("货站老板已收到您的申请，请耐心等待确认，您也可以直接给TA打电话。");
                    custom_order_info_bargain_btn.setVisibility(GONE);
                    custom_order_info_cancel_btn.setVisibility(VISIBLE);
                    custom_order_info_navigation_btn.setVisibility(GONE);
                    break;
                case 3:
                    custom_order_info_state_layout.setVisibility(VISIBLE);
                    custom_order_info_state_tv.setText("申请成功，等待缴纳保证金");
                    custom_order_info_state_time.setText("");
                    custom_order_info_state_tip.setText("货主要求此单缴纳保证金，请您及时缴纳，缴纳后货主确认到货后保证金将自动退还。");
                    custom_order_info_bargain_btn.setVisibility(GONE);
                    custom_order_info_cancel_btn.setVisibility(VISIBLE);
                    custom_order_info_navigation_btn.setVisibility(GONE);
                    break;
                case 4:
                    custom_order_info_state_layout.setVisibility(VISIBLE);
                    custom_order_info_state_tv.setText("等待出发");
                    // The status time puts sendDate in front of sendTime with any occurrence of
                    // sendDate's text removed, followed by the load-before suffix.
                    custom_order_info_state_time.setText(sendDate + sendTime.replace(sendDate, "") + "前装货");
                    custom_order_info_state_tip.setText("出发前建议您先联系下单子，确保单子的准确性。");
                    custom_order_info_bargain_btn.setVisibility(GONE);
                    custom_order_info_cancel_btn.setVisibility(VISIBLE);
                    custom_order_info_navigation_btn.setVisibility(GONE);
                    break;
                case 5:
                    custom_order_info_state_layout.setVisibility(VISIBLE);
                    custom_order_info_state_tv.setText("运输中");
                    custom_order_info_state_time.setText("");
                    custom_order_info_state_tip.setText("此单正在运输中…");
                    custom_order_info_bargain_btn.setVisibility(GONE);
                    custom_order_info_cancel_btn.setVisibility(GONE);
                    custom_order_info_navigation_btn.setVisibility(INVISIBLE);
                    break;
                default:
                    custom_order_info_state_layout.setVisibility(GONE);
                    custom_order_info_bargain_btn.setVisibility(VISIBLE);
                    custom_order_info_cancel_btn.setVisibility(GONE);
                    custom_order_info_navigation_btn.setVisibility(GONE);
                    break;
            }
        }

        // setSwitch runs 200 ms later through the view's message queue rather than inline,
        // receiving the flag given to setOrderInfo.
        custom_order_info_rv.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSwitch(isSetSwitch);
            }
        }, 200);
    }

    /**
     * Creates one DistanceSearch and one DistanceQuery and reuses them, so each order only
     * replaces the origins and the destination. The query has one origin, the send point, with the
     * receive point as destination, measured by driving. Each call marks the distance as wanted
     * and counts one more pending request before the asynchronous search starts.
     */
    private void mileageMeasurement() {
        if (distanceSearch == null) {
            distanceSearch = new DistanceSearch(mContext);
            distanceSearch.setDistanceSearchListener(this);
        }
        if (distanceQuery == null) {
            distanceQuery = new DistanceSearch.DistanceQuery();
            distanceQuery.setType(DistanceSearch.TYPE_DRIVING_DISTANCE);
        }
        List<LatLonPoint> origins = new ArrayList<>();
        // getDouble parses coordinates stored either as numbers or as numeric strings, which
        // covers the string values written in from the address table.
        LatLonPoint sendPoint = new LatLonPoint(orderInfo.getDouble("sendLat"), orderInfo.getDouble("sendLon"));
        LatLonPoint receivePoint = new LatLonPoint(orderInfo.getDouble("receiveLat"), orderInfo.getDouble("receiveLon"));
        origins.add(sendPoint);
        distanceQuery.setOrigins(origins);
        distanceQuery.setDestination(receivePoint);
        distanceWanted = true;
        distancePending++;
        distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
    }

    /**
     * Maps the tapped view's id to the matching listener callback; nothing happens when no
     * listener has been set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_order_info_in_store_btn:
                if (onCustomOrderInfoListener != null) onCustomOrderInfoListener.clickInStore();
                break;
            case R.id.custom_order_info_share_btn:
                if (onCustomOrderInfoListener != null) onCustomOrderInfoListener.clickShareBtn();
                break;
            case R.id.custom_order_info_bargain_btn:
                if (onCustomOrderInfoListener != null) onCustomOrderInfoListener.clickBargainBtn();
                break;
            case R.id.custom_order_info_cancel_btn:
                if (onCustomOrderInfoListener != null) onCustomOrderInfoListener.clickCancelBtn();
                break;
            case R.id.custom_order_info_navigation_btn:
                if (onCustomOrderInfoListener != null) onCustomOrderInfoListener.clickNavigationBtn();
                break;
        }
    }

    private void setSwitch(boolean isSwitch) {
    }

    /**
     * Slides the content layout up by the top header's current height over 300 ms. When it ends,
     * the header becomes INVISIBLE, touch scrolling is blocked through isScroll, the scroll view
     * jumps to its top and the bottom layout gets the card background. The header height is read
     * when the animator is built, so the header must already be laid out.
     */
    private void hideAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(custom_order_info_content_layout, "translationY", -custom_order_info_top_layout.getHeight());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                custom_order_info_top_layout.setVisibility(INVISIBLE);
                isScroll = true;
                custom_order_info_scroll.fullScroll(View.FOCUS_UP);
                custom_order_info_bottom_layout.setBackgroundResource(R.drawable.card_background);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Moves the content back to translation 0 over 300 ms. The header is made visible, isScroll is
     * cleared, the scroll view is sent to its top and the bottom style is set as the animation
     * starts, so the header is already visible while the content slides down.
     */
    private void showAnnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(custom_order_info_content_layout, "translationY", 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                custom_order_info_top_layout.setVisibility(VISIBLE);
                isScroll = false;
                custom_order_info_scroll.fullScroll(View.FOCUS_UP);
                custom_order_info_bottom_layout.setBackgroundResource(R.drawable.card_bottom_style);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Reads address.json from the assets line by line, joins the lines without separators and
     * parses the result with Gson into AddressBean. If reading fails, the stack trace is printed
     * and whatever text was read before the failure is still parsed.
     */
    private void initData() {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("address.json")))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        addressLoadingBean = new Gson().fromJson(sb.toString(), AddressBean.class);
    }

    /**
     * Returns "lat,lng" from the first entry whose getN() equals the given name, searching the
     * city list when isCity is true and the district list otherwise, or an empty string when
     * nothing matches. Both lookups scan the loaded list linearly. The parameter is named
     * sendArea, but the method is also called with the receive area.
     */
    private String latLon(boolean isCity, String sendArea) {
        Log.e(TAG, "......" + isCity + "......" + sendArea + "......");
        String latLon = "";
        if (isCity) {
            List<AddressBean.ItemBean> city = addressLoadingBean.getCity();
            for (int j = 0; j < city.size(); j++) {
                AddressBean.ItemBean item = city.get(j);
                if (item.getN().equals(sendArea)) {
                    latLon = item.getCenter_lat() + "," + item.getCenter_lng();
                    break;
                }
            }
        } else {
            List<AddressBean.ItemBean> district = addressLoadingBean.getDistrict();
            for (int j = 0; j < district.size(); j++) {
                AddressBean.ItemBean item = district.get(j);
                if (item.getN().equals(sendArea)) {
                    latLon = item.getCenter_lat() + "," + item.getCenter_lng();
                    break;
                }
            }
        }
        Log.e(TAG, "......" + latLon + "......");
        return latLon;
    }

    /**
     * Each answer lowers distancePending by one. Example: two orders shown in quick succession
     * start two searches, so the count is 2; the first answer brings it to 1 and is dropped, and
     * the second brings it to 0 and is applied. If the current order started no search,
     * distanceWanted is false and the answer is dropped even when it is the last one.
     */
    @Override
    public void onDistanceSearched(DistanceResult result, int rCode) {
        // Only the answer to the latest search belongs to the order shown now.
        if (--distancePending > 0 || !distanceWanted) {
            // Returning here leaves the mileage label exactly as the current order's showView set
            // it.
            return;
        }
        // Sums the distance of each DistanceItem, given in metres, and divides by 1000; e.g. 1500
        // m becomes 1.5 and shows as "1.50" km. The label is hidden when the total is zero or when
        // the code is not 1000.
        if (rCode == 1000) { // 返回码为1000的话代表成功
            List<DistanceItem> distanceItemList = result.getDistanceResults();
            mileage = 0;
            for (DistanceItem item : distanceItemList) {
                mileage += item.getDistance();
            }
            mileage = mileage / 1000;
            custom_order_info_send_mileage.setText("预计" + df.format(mileage) + "km");
            if (mileage > 0) {
                custom_order_info_send_mileage.setVisibility(VISIBLE);
            } else {
                custom_order_info_send_mileage.setVisibility(GONE);
            }
        } else {
            custom_order_info_send_mileage.setVisibility(GONE);
        }
    }
}
