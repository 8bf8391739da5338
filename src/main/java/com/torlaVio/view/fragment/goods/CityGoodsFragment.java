/*
 * Shows a paged list of same-city goods orders, filtered by sending area and car type, with
 * pull-to-refresh and load-more on scroll. The filter lives in addressObj. The area picker and the
 * car-type dialog write into it and then call onRefresh, and goodsList copies all seven of its
 * keys into every request. Each request gets a number, and only the reply to the latest one
 * updates the list. onLoadEnd clears the spinners and rolls the page back on failure. The empty
 * view's button opens a share dialog that invites drivers.
 */
package com.torlaVio.view.fragment.goods;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.torlaVio.R;
import com.torlaVio.adapter.FindGoodsAdapter;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.listener.OnRcvScrollListener;
import com.torlaVio.net.HttpConstants;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.widget.CarDialogs;
import com.torlaVio.widget.CarTypeView;
import com.torlaVio.widget.ShareDialog;
import com.torlaVio.widget.picker.AddressPickerView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CityGoodsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AddressPickerView.OnAddressPickerListener {
    private View mContentView;
    private SwipeRefreshLayout fg_line_goods_sr;
    private RecyclerView fg_line_goods_rv;
    private LinearLayout fg_line_good_load_more, fg_find_goods_store_null_view;
    private TextView fg_city_good_area, fg_city_good_car;
    private FindGoodsAdapter findGoodsAdapter;
    /**
     * current is the 1-based page last requested. pages is the total from the latest reply; it
     * stays 0 until then, so scrolling cannot trigger a load before the first reply.
     */
    private int current = 1, pages;
    private int requests;//the latest request's number; replies to earlier ones are dropped
    /**
     * True while no request is pending; only onBottom checks it, and a refresh relies on the
     * request counter instead.
     */
    private boolean isLoadEnd = true;
    private AddressPickerView addressPickerView;
    /**
     * Page 1 replaces this array and later pages append to it.
     */
    private JSONArray goods;
    /**
     * Holds the filter sent with every request; the keys start as empty strings, and the receive
     * keys are never changed in this class.
     */
    private JSONObject addressObj;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_city_goods, container, false);
        initView();
        onRefresh();
        return mContentView;
    }

    private void initView() {
        // addressObj must exist before onCreateView calls onRefresh, because goodsList reads every
        // key from it.
        initData();
        fg_line_goods_sr = mContentView.findViewById(R.id.fg_line_goods_sr);
        fg_line_goods_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        fg_line_goods_sr.setOnRefreshListener(this);
        fg_line_goods_sr.setRefreshing(true);

        fg_city_good_area = mContentView.findViewById(R.id.fg_city_good_area);
        fg_city_good_car = mContentView.findViewById(R.id.fg_city_good_car);
        fg_city_good_area.setOnClickListener(this);
        fg_city_good_car.setOnClickListener(this);

        // goods has not been assigned yet, so the adapter is built with null and first receives
        // records through setDatas after page 1 arrives.
        findGoodsAdapter = new FindGoodsAdapter(goods, context);
        fg_line_goods_rv = mContentView.findViewById(R.id.fg_line_goods_rv);
        fg_line_goods_rv.setLayoutManager(new LinearLayoutManager(context));
        fg_line_goods_rv.setAdapter(findGoodsAdapter);
        fg_line_good_load_more = mContentView.findViewById(R.id.fg_line_good_load_more);
        fg_find_goods_store_null_view = mContentView.findViewById(R.id.fg_find_goods_store_null_view);
        fg_line_goods_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                // Ignores the bottom event while a load is still pending, so a page is never asked
                // for twice.
                if (!isLoadEnd) {
                    return;
                }
                // For example, with current 1 and pages 4, page 2 is requested; once current
                // reaches 4, nothing more loads.
                if (current < pages) {
                    fg_line_good_load_more.setVisibility(View.VISIBLE);
                    current++;
                    goodsList();
                }
            }
        });

        // 空界面
        View null_view = mContentView.findViewById(R.id.fg_city_good_null_view_btn);
        null_view.setOnClickListener(this);
    }

    private void initData() {
        addressObj = new JSONObject();
        addressObj.put("carTypes", "");
        addressObj.put("receiveProvince", "");
        addressObj.put("receiveCity", "");
        addressObj.put("receiveArea", "");
        addressObj.put("sendProvince", "");
        addressObj.put("sendCity", "");
        addressObj.put("sendArea", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fg_city_good_area:
                showAreaPickerView();
                break;
            case R.id.fg_city_good_car:
                CarTypeView carTypeView = new CarTypeView(context, true, true, new CarTypeView.OnCarTypeViewListener() {
                    @Override
                    public void clickSure(String carTypeName, String carTypeIds) {
                        // The car type filter stores the chosen name, not the ids; an empty name
                        // leaves the filter empty and shows 不限 on the label.
                        addressObj.put("carTypes", carTypeName);
                        if (!PyUtils.isEmpty(carTypeName)) {
                            fg_city_good_car.setText(carTypeName);
                        } else {
                            fg_city_good_car.setText("不限");
                        }
                        // The spinner is turned on so the user sees the filtered page 1 loading;
                        // onLoadEnd turns it off when the reply arrives.
                        fg_line_goods_sr.setRefreshing(true);
                        onRefresh();
                    }
                });
                carTypeView.show();
                break;
            case R.id.fg_city_good_null_view_btn:// 邀请司机
                inviteDriverShare();
                break;
        }
    }

    private void inviteDriverShare() {
        String title;
        // The title uses only the first character of the stored user name, or a fixed text when
        // there is no name.
        if (PyUtils.isEmpty(CarPreferences.getUserName())) {
            title = "找货不如找客户，速达司机用户邀请你使用速达！";
        } else {
            title = "找货不如找客户，" + CarPreferences.getUserName().substring(0, 1) + "师傅邀请你使用速达！";
        }

        String invitCode = CarPreferences.getInvitCode();
        String driverName = PyUtils.isEmpty(CarPreferences.getUserName()) ? "" : CarPreferences.getUserName().substring(0, 1);
        String headImage = CarPreferences.getHeadImage();
        try {
            // All three values are URL-encoded so they can sit in the query string below; if
            // encoding throws, the values that were not yet encoded are used as they are.
            driverName = URLEncoder.encode(driverName, "UTF-8");
            headImage = URLEncoder.encode(headImage, "UTF-8");
            invitCode = URLEncoder.encode(invitCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The share link is SHAREDRIVER plus driverName, headImageKey and invitCode as query
        // parameters.
        new ShareDialog(context, context)
                .setShareUrl(HttpConstants.SHAREDRIVER + "?driverName=" + driverName + "&headImageKey=" + headImage + "&invitCode=" + invitCode)
                .setShareDesc("来速达签约货站，合作稳定货找你，让利益回归司机群体！")
                .setShareTitle(title)
                .show();
    }

    private void showAreaPickerView() {
        addressPickerView = new AddressPickerView(context);
        addressPickerView.setOnAddressPickerSure(this);
        addressPickerView.show();
    }

    @Override
    public void onSureClick(String province, String city, String district, String street, String cityCode) {
        // The choices are checked from broadest to narrowest. For example, province A, city B and
        // district 不限 give sendProvince A, sendCity B, an empty sendArea and the label AB.
        if (province.equals("全国")) {
            addressObj.put("sendProvince", "");
            addressObj.put("sendCity", "");
            addressObj.put("sendArea", "");
            fg_city_good_area.setText("全国");
        } else if (city.equals("不限")) {
            addressObj.put("sendProvince", province);
            addressObj.put("sendCity", "");
            addressObj.put("sendArea", "");
            fg_city_good_area.setText(province);
        } else if (district.equals("不限")) {
            addressObj.put("sendProvince", province);
            addressObj.put("sendCity", city);
            addressObj.put("sendArea", "");
            fg_city_good_area.setText(province + city);
        } else {
            addressObj.put("sendProvince", province);
            addressObj.put("sendCity", city);
            addressObj.put("sendArea", district);
            // When all three levels are chosen, the label shows only city and district.
            fg_city_good_area.setText(city + district);
        }
        // Any area choice restarts from page 1 with the spinner shown, so the list never mixes
        // results from two filters.
        fg_line_goods_sr.setRefreshing(true);
        onRefresh();
    }

    private void goodsList() {
        // isLoadEnd stays false until onLoadEnd runs on success, failure or an invalid token,
        // which blocks scroll loads until then.
        isLoadEnd = false;
        RequestParams requestParams = new RequestParams();
        requestParams.put("currentPage", current + "");
        requestParams.put("orderType", "2");// 同城订单
        requestParams.put("carTypes", addressObj.getString("carTypes"));
        requestParams.put("sendProvince", addressObj.getString("sendProvince"));
        requestParams.put("sendCity", addressObj.getString("sendCity"));
        requestParams.put("sendArea", addressObj.getString("sendArea"));
        requestParams.put("receiveProvince", addressObj.getString("receiveProvince"));
        requestParams.put("receiveCity", addressObj.getString("receiveCity"));
        requestParams.put("receiveArea", addressObj.getString("receiveArea"));
        // Taking a new number makes replies to earlier requests fail the check in each callback,
        // so a slow old page cannot overwrite a refreshed list.
        final int request = ++requests;
        RequestCenter.goodsList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                if (request != requests) return;
                JSONObject object = JSONObject.parseObject(response.toString());
                // An empty data field ends the load as a failure, so a later page can be asked for
                // again.
                if (PyUtils.isEmpty(object.getString("data"))) {
                    ToastUtil.showToast(context, "data null");
                    onLoadEnd(false);
                    return;
                }
                // 获得总页数
                pages = object.getJSONObject("data").getInteger("pages");
                // 获取数据
                if (current == 1) {
                    goods = object.getJSONObject("data").getJSONArray("records");
                } else {
                    // Appending relies on goods having been set by a page-1 reply earlier in the
                    // same refresh cycle.
                    goods.addAll(object.getJSONObject("data").getJSONArray("records"));
                }
                findGoodsAdapter.setDatas(goods);
                // 显示空界面
                if (goods.size() > 0) {
                    fg_find_goods_store_null_view.setVisibility(View.GONE);
                    fg_line_goods_rv.setVisibility(View.VISIBLE);
                } else {
                    fg_find_goods_store_null_view.setVisibility(View.VISIBLE);
                    fg_line_goods_rv.setVisibility(View.GONE);
                }

                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException e) {
                if (request != requests) return;
                onLoadEnd(false);
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                if (request != requests) return;
                onLoadEnd(false);
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, requestParams);
    }

    @Override
    public void onRefresh() {
        // Resets to page 1; goodsList then replaces goods instead of appending to it.
        current = 1;
        goodsList();
    }

    /**
     * On failure current steps back one page, so the next scroll to the bottom retries it; for
     * example, a failed page 2 leaves current at 1. Page 1 is never lowered.
     */
    private void onLoadEnd(boolean isSuccess) {
        if (fg_line_goods_sr.isRefreshing()) fg_line_goods_sr.setRefreshing(false);
        isLoadEnd = true;

        if (!isSuccess) {
            if (current > 1) current--;
        }
        fg_line_good_load_more.setVisibility(View.GONE);
    }
}
