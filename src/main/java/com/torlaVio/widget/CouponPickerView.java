/*
 * Shows a bottom-anchored, full-width dialog over a coupon array supplied by the caller and
 * reports the coupon the user chooses to use. onCreate attaches CouponPickerAdapter straight away
 * and shows either the list or an empty-state view, depending on whether the array has items. Each
 * bound row renders amounts and thresholds as the raw values times 0.01, truncated to whole
 * numbers, and sets its background, use button and status image from couponType and couponStatus.
 * Tapping a row's use button checks packagePrice against the raw threshold, then calls
 * OnCouponPickerListener and dismisses. No request is made; the passed JSONArray is the only data
 * source.
 */
package com.torlaVio.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.system.ToastUtil;
import com.torlaVio.R;

//选择优惠券的小窗口
public class CouponPickerView extends Dialog implements View.OnClickListener {
    private Context mContext;
    private RecyclerView custom_coupon_picker_rv;
    private TextView custom_coupon_picker_null_view;
    private OnCouponPickerListener onCouponPickerListener;
    private CouponPickerAdapter couponPickerAdapter;
    private JSONArray coupons; //优惠券集合
    /**
     * Compared directly with each coupon's unscaled usingThreshold, so it must be in the same
     * units as that field.
     */
    private double packagePrice; //套餐的价格

    /**
     * The coupons array must not be null, since onCreate and getItemCount call size on it.
     */
    public CouponPickerView(@NonNull Context context, JSONArray coupons,double packagePrice,OnCouponPickerListener onCouponPickerListener) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.coupons = coupons;
        this.packagePrice = packagePrice;
        this.setOnCouponPickerListener(onCouponPickerListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_coupon_picker_view);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PickerAnim);
        // Closing happens only through the close button or by picking a usable coupon.
        this.setCancelable(false);//点击空白处不取消
        findViewById(R.id.custom_coupon_picker_close).setOnClickListener(this);

        custom_coupon_picker_null_view = findViewById(R.id.custom_coupon_picker_null_view);
        custom_coupon_picker_rv = findViewById(R.id.custom_coupon_picker_rv);
        custom_coupon_picker_rv.setLayoutManager(new LinearLayoutManager(mContext));
        //绑定优惠券列表的数据
        couponPickerAdapter = new CouponPickerAdapter();
        custom_coupon_picker_rv.setAdapter(couponPickerAdapter);
        // An empty array shows the placeholder view and hides the list.
        if (coupons.size() > 0){
            custom_coupon_picker_null_view.setVisibility(View.GONE);
            custom_coupon_picker_rv.setVisibility(View.VISIBLE);
        }else {
            custom_coupon_picker_null_view.setVisibility(View.VISIBLE);
            custom_coupon_picker_rv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.custom_coupon_picker_close: //关闭
                dismiss();
                break;
        }

    }

    public void setOnCouponPickerListener(OnCouponPickerListener onCouponPickerListener) {
        this.onCouponPickerListener = onCouponPickerListener;
    }

    public interface OnCouponPickerListener{

        /**
         * couponAmount is passed as the raw field value, not the 0.01-scaled figure shown on
         * screen.
         */
        public abstract void clickCoupon(String couponId,double couponAmount);

    }
    //优惠券列表数据
    public class CouponPickerAdapter extends RecyclerView.Adapter<CouponPickerAdapter.ViewHolder>{
        class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Background drawable chosen from couponType and couponStatus.
             */
            private RelativeLayout item_coupom_bg_layout; // 优惠券的背景图
            private TextView item_coupom_price; // 优惠券金额
            private TextView item_coupom_rules; // 优惠券的使用门槛
            private TextView item_coupom_type; //优惠券的名称
            private TextView item_coupom_time; //有限期至
            private TextView item_coupom_type2; //适用类别
            private TextView item_coupom_use_btn; //使用按钮
            private ImageView item_coupom_stete_image; //当前优惠券的状态图片
            private View item_coupom_view; //使用按钮的外框

            public ViewHolder(View view) {
                super(view);
                item_coupom_bg_layout = view.findViewById(R.id.item_coupom_bg_layout);
                item_coupom_price = view.findViewById(R.id.item_coupom_price);
                item_coupom_rules = view.findViewById(R.id.item_coupom_rules);
                item_coupom_use_btn = view.findViewById(R.id.item_coupom_use_btn);
                item_coupom_stete_image = view.findViewById(R.id.item_coupom_stete_image);
                item_coupom_view = view.findViewById(R.id.item_coupom_view);
                item_coupom_type = view.findViewById(R.id.item_coupom_type);
                item_coupom_time = view.findViewById(R.id.item_coupom_time);
                item_coupom_type2 = view.findViewById(R.id.item_coupom_type2);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with the parent but not attached, so the RecyclerView adds the row itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_coupon_list, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            // Captured as final so the use-button listener reads this same row's fields later.
            final JSONObject item = coupons.getJSONObject(position);
            //设置 金额
            viewHolder.item_coupom_price.setText((int) (item.getIntValue("couponAmount") * 0.01) + "");
            //设置 使用门槛
            int rules = (int) (item.getIntValue("usingThreshold") * 0.01);
            if (rules > 0) {
                viewHolder.item_coupom_rules.setText("满" + rules + "可用");
                viewHolder.item_coupom_rules.setVisibility(View.VISIBLE);
            } else {
                viewHolder.item_coupom_rules.setText("无门槛券");
                viewHolder.item_coupom_rules.setVisibility(View.GONE);
            }
            //设置 优惠券名称
            viewHolder.item_coupom_type.setText(item.getString("couponName"));
            //设置优惠券适用类别
            switch (item.getInteger("couponType")) {
                case 1:
                    viewHolder.item_coupom_type2.setText("适用类别:通用");// 通用
                    break;
                case 2:
                    viewHolder.item_coupom_type2.setText("适用类别:签约费抵用券");// 签约费抵用券
                    break;
                case 3:
                    viewHolder.item_coupom_type2.setText("适用类别:安全保障抵用券");// 安全保障抵用券
                    break;
            }
            // 设置有效时限
            String endTime = item.getString("effectiveEndTime");
            // Keeps only the text before the first space, so a date-and-time value shows just its
            // date part; the value must not be null.
            viewHolder.item_coupom_time.setText("有限期至:" + endTime.split(" ")[0]);
            //设置优惠券状态
            switch (item.getInteger("couponStatus")) {
                case 1: //未使用
                    //设置背景
                    if (item.getInteger("couponType") == 1) {
                        viewHolder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg1);
                    } else if (item.getInteger("couponType") == 2) {
                        viewHolder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg2);
                    } else {
                        viewHolder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg3);
                    }
                    //设置按钮显示
                    viewHolder.item_coupom_use_btn.setVisibility(View.VISIBLE);
                    //设置图片不显示
                    viewHolder.item_coupom_stete_image.setVisibility(View.GONE);
                    //显示边框
                    viewHolder.item_coupom_view.setVisibility(View.VISIBLE);
                    break;
                case 2: //已使用
                    //设置背景
                    viewHolder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg4);
                    //设置按钮不显示
                    viewHolder.item_coupom_use_btn.setVisibility(View.GONE);
                    //设置图片显示
                    viewHolder.item_coupom_stete_image.setVisibility(View.VISIBLE);
                    viewHolder.item_coupom_stete_image.setImageResource(R.drawable.coupon_use);
                    //边框不显示
                    viewHolder.item_coupom_view.setVisibility(View.GONE);
                    break;
                case 3: //已过期
                    //设置背景
                    viewHolder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg4);
                    //设置按钮不显示
                    viewHolder.item_coupom_use_btn.setVisibility(View.GONE);
                    //设置图片显示
                    viewHolder.item_coupom_stete_image.setVisibility(View.VISIBLE);
                    viewHolder.item_coupom_stete_image.setImageResource(R.drawable.coupon_overdue);
                    //边框不显示
                    viewHolder.item_coupom_view.setVisibility(View.GONE);
                    break;
            }
            //优惠券的使用按钮点击事件
            viewHolder.item_coupom_use_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the unscaled threshold, e.g. packagePrice 80 against usingThreshold 100
                    // shows "未达到使用条件" and keeps the dialog open.
                    double maxT = item.getDouble("usingThreshold");
                    if (maxT > 0) { //如果有门槛
                        if (packagePrice < maxT) { //未满足优惠券使用条件
                            ToastUtil.showToast(mContext, "未达到使用条件");
                        } else { //满足使用条件
                            // The listener is called before dismiss and must be set, since there
                            // is no null check here.
                            onCouponPickerListener.clickCoupon(item.getString("id"),item.getDouble("couponAmount"));
                            dismiss();
                        }
                    } else { //没有门槛
                        // A zero or negative threshold means the coupon is usable at any package
                        // price.
                        onCouponPickerListener.clickCoupon(item.getString("id"),item.getDouble("couponAmount"));
                        dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return coupons.size();
        }
    }
}
