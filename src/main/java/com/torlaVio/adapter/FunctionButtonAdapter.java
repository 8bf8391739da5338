/*
 * Renders a list of function buttons, one JSON object per button, each with an icon, a text and an
 * optional hot badge. A tap opens the item's url in WebActivity. When the url is missing or has no
 * "http", the tap goes through click instead, which maps the remark text to an in-app screen or
 * web page. Several of those targets first read CarPreferences.getDriverAudit() and show the
 * certification dialog from CarDialogs unless the value is 2.
 */
package com.torlaVio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.torlaVio.R;
import com.torlaVio.net.HttpConstants;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.CarCaptainActivity;
import com.torlaVio.view.activity.CouponActivity;
import com.torlaVio.view.activity.FindGoodsActivity;
import com.torlaVio.view.activity.ToolsActivity;
import com.torlaVio.view.activity.WebActivity;
import com.torlaVio.view.activity.earn.EarningCenterActivity;
import com.torlaVio.widget.CarDialogs;
import com.squareup.picasso.Picasso;

public class FunctionButtonAdapter extends RecyclerView.Adapter<FunctionButtonAdapter.ViewHolder> {

    private JSONArray datas;
    private Activity context;

    /**
     * The array is kept as given; getItemCount calls size() on it, so it must not be null.
     */
    public FunctionButtonAdapter(JSONArray datas, Activity context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_function_btn, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final JSONObject item = datas.getJSONObject(position);

        // A missing icon cancels any pending load and paints a plain colour, so a recycled holder
        // drops the previous icon.
        if (!PyUtils.isEmpty(item.getString("icon"))) {
            Picasso.with(context).load(item.getString("icon")).into(holder.item_fg_home_function_btn_img);
        } else {
            Picasso.with(context).cancelRequest(holder.item_fg_home_function_btn_img);
            holder.item_fg_home_function_btn_img.setImageResource(R.color.colorDEDEDE);
        }
        holder.item_fg_home_function_btn_tv.setText(item.getString("text"));

        // Only the "货站广场" button shows the hot badge; a missing remark shows none.
        if ("货站广场".equals(item.getString("remark"))) {
            holder.item_fg_home_function_hot.setVisibility(View.VISIBLE);
            if ("货站广场".equals(item.getString("remark"))) {
                holder.item_fg_home_function_hot.setImageResource(R.drawable.icon_hot);
            }
        } else {
            holder.item_fg_home_function_hot.setVisibility(View.GONE);
        }

        holder.item_fg_home_function_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses indexOf, not a prefix test. Any url containing "http" anywhere
                // opens WebActivity with the button text as title, while e.g. "page.html" falls
                // back to click.
                if (PyUtils.isEmpty(item.getString("url"))) {
                    click(item.getString("remark"), item.getString("text"));
                } else {
                    if (item.getString("url").indexOf("http") == -1) {
                        click(item.getString("remark"), item.getString("text"));
                    } else {
                        context.startActivity(new Intent(context, WebActivity.class).putExtra("title", item.getString("text")).putExtra("url", item.getString("url")));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Finds the container, icon, badge and text views once per row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout item_fg_home_function_layout;

        ImageView item_fg_home_function_btn_img;
        ImageView item_fg_home_function_hot;
        TextView item_fg_home_function_btn_tv;

        public ViewHolder(View view) {
            super(view);

            item_fg_home_function_layout = (RelativeLayout) view.findViewById(R.id.item_fg_home_function_layout);

            item_fg_home_function_btn_img = (ImageView) view.findViewById(R.id.item_fg_home_function_btn_img);
            item_fg_home_function_hot = (ImageView) view.findViewById(R.id.item_fg_home_function_hot);
            item_fg_home_function_btn_tv = (TextView) view.findViewById(R.id.item_fg_home_function_btn_tv);
        }
    }

    /**
     * Matches the remark text exactly; a remark with no case does nothing, and so does a missing
     * remark.
     */
    private void click(String type, String title) {
        // Switching on a null String throws NullPointerException, so null is mapped to an empty
        // string, which matches no case.
        switch (type == null ? "" : type) {
            // This target, the coupons and the tools screen open without any audit check.
            case "货站广场"://货源信息
                context.startActivity(new Intent(context, FindGoodsActivity.class));
                break;
            // Opens the invite page, titled with the button text, only when the audit value is 2;
            // any other value shows the certification dialog instead.
            case "邀请司机":
                //邀请司机(特殊处理)
                if (CarPreferences.getDriverAudit() == 2) {
                    context.startActivity(new Intent(context, WebActivity.class).putExtra("title", title).putExtra("url", HttpConstants.INVITDRIVER));
                } else {
                    CarDialogs.showCertificationStateDialog(context);
                }
                break;
            case "拉货宝典":
                // The stored token is appended as a query parameter, and the title is fixed rather
                // than taken from the button.
                context.startActivity(new Intent(context, WebActivity.class).putExtra("title", "拉货宝典").putExtra("url", HttpConstants.LAHUOBAODIAN + "?token=" + CarPreferences.getToken()));
                break;
            case "更多"://更多
                context.startActivity(new Intent(context, ToolsActivity.class));
                break;
            // Uses the same audit gate as the invite case.
            case "车辆队长":
                if (CarPreferences.getDriverAudit() == 2) {
                    context.startActivity(new Intent(context, CarCaptainActivity.class));
                } else {
                    CarDialogs.showCertificationStateDialog(context);
                }
                break;
            // Uses the same audit gate as the invite case.
            case "收益中心":
                if (CarPreferences.getDriverAudit() == 2) {
                    context.startActivity(new Intent(context, EarningCenterActivity.class));
                } else {
                    CarDialogs.showCertificationStateDialog(context);
                }
                break;
            case "优惠券":
                context.startActivity(new Intent(context, CouponActivity.class));
                break;
            // Opens the ETC page with a fixed title and no token.
            case "ETC":
                context.startActivity(new Intent(context, WebActivity.class).putExtra("title", "ETC").putExtra("url", HttpConstants.ETC));
                break;
        }
    }
}
