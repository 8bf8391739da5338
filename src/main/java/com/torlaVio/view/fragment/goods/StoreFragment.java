/*
 * Shows a paged, pull-to-refresh list of stores, filtered by loading area, receiving area and car
 * type, and sorted by fan count and order count. The filter and sort state lives in one JSON
 * object, obj. Each control edits obj, updates its label or icon, turns on the refresh spinner and
 * calls onRefresh, which resets to page 1 and sends a request built from obj. Scrolling to the
 * bottom asks for the next page only while no load is running and more pages remain. Each request
 * carries a number, and only the reply to the newest one changes the list or calls onLoadEnd,
 * which stops the spinner, hides the footer and rolls back the page on failure.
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
import android.widget.ImageView;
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
import com.torlaVio.adapter.StoreAdapter;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.listener.OnRcvScrollListener;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.widget.CarDialogs;
import com.torlaVio.widget.CarTypeView;
import com.torlaVio.widget.picker.AreaPickerView;

public class StoreFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private AreaPickerView areaPickerView;//地址选择器
    private View mContentView;
    private SwipeRefreshLayout fg_find_goods_store_sr;
    private TextView fg_line_good_route;
    private TextView fg_line_good_car;
    private ImageView fg_find_store_fans_img;
    private ImageView fg_find_store_order_img;
    private RecyclerView fg_find_goods_store_rv;
    private StoreAdapter adapter;
    private LinearLayout fg_find_goods_store_load_more;
    private TextView fg_find_goods_store_null_view;
    /**
     * Rows shown by the adapter. Null until the first successful reply, then replaced on page 1
     * and grown in place on later pages.
     */
    private JSONArray stores;
    /**
     * The current query: car type, two sort orders and six area names. Empty strings mean no
     * limit, and each sort holds "", "ASC" or "DESC".
     */
    private JSONObject obj;
    /**
     * The 1-based page last asked for. It is raised before a next-page request and lowered again
     * by onLoadEnd if that request fails.
     */
    private int current = 1;
    /**
     * Total page count from the latest accepted reply. It is 0 until then, so a bottom scroll
     * before the first reply loads nothing.
     */
    private int pages;
    /**
     * False only while a request is in flight; onBottom checks it so page loads do not stack.
     */
    private boolean isLoadEnd = true;
    private int requests;//the latest request's number; replies to earlier ones are dropped
    private OnTipListener onTipListener;//依赖主界面监听事件

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is set before initView because the adapter, the picker and the dialogs are all
        // built with it.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_find_goods_store, container, false);
        initView();
        // The first load runs after initView because getStoreList reads obj and the views set up
        // there; initView has already turned the spinner on.
        onRefresh();
        return mContentView;
    }

    private void initView() {
        // obj must exist before setSortingImage and the first request read it.
        initData();
        fg_find_goods_store_sr = mContentView.findViewById(R.id.fg_find_goods_store_sr);
        fg_find_goods_store_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        fg_find_goods_store_sr.setOnRefreshListener(this);
        fg_find_goods_store_sr.setRefreshing(true);

        fg_line_good_route = mContentView.findViewById(R.id.fg_line_good_route);
        fg_line_good_car = mContentView.findViewById(R.id.fg_line_good_car);
        fg_line_good_route.setOnClickListener(this);
        fg_line_good_car.setOnClickListener(this);
        mContentView.findViewById(R.id.fg_find_store_fans_layout).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_find_store_order_layout).setOnClickListener(this);
        fg_find_store_fans_img = mContentView.findViewById(R.id.fg_find_store_fans_img);
        fg_find_store_order_img = mContentView.findViewById(R.id.fg_find_store_order_img);

        adapter = new StoreAdapter(stores, context);
        fg_find_goods_store_rv = mContentView.findViewById(R.id.fg_find_goods_store_rv);
        fg_find_goods_store_rv.setLayoutManager(new LinearLayoutManager(context));
        fg_find_goods_store_rv.setAdapter(adapter);
        fg_find_goods_store_load_more = mContentView.findViewById(R.id.fg_find_goods_store_load_more);
        fg_find_goods_store_null_view = mContentView.findViewById(R.id.fg_find_goods_store_null_view);
        fg_find_goods_store_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                // Ignored while any load runs, so a fast scroll cannot ask for the same page
                // twice.
                if (!isLoadEnd) {
                    return;
                }
                // Example: with pages 3 and current 2, this asks for page 3; at current 3 nothing
                // happens.
                if (current < pages) {
                    fg_find_goods_store_load_more.setVisibility(View.VISIBLE);
                    ++current;
                    getStoreList();
                }
            }
        });
        setSortingImage();
        //判断是否需要提示用户
        if (CarPreferences.getStoreTip()) {
            onTipListener.showTip();
            CarPreferences.setStoreTip(false);
        }

    }

    private void initData() {
        obj = new JSONObject();
        obj.put("carTypeName", "");//空为不限
        obj.put("fanSumOrder", "");//排序
        obj.put("orderSumOrder", "DESC");//排序
        obj.put("loadingCityName", "");//空为不限
        obj.put("loadingCountyName", "");//空为不限
        obj.put("loadingProvinceName", "");//空为不限
        obj.put("receiveCityName", "");//空为不限
        obj.put("receiveCountyName", "");
        obj.put("receiveProvinceName", "");
    }

    /**
     * Maps each sort value to an icon. Empty gives the neutral icon, "ASC" the ascending one, and
     * any other value the descending one. At start, fans is neutral and orders is descending.
     */
    private void setSortingImage() {
        if (PyUtils.isEmpty(obj.getString("fanSumOrder"))) {
            fg_find_store_fans_img.setImageResource(R.drawable.sorting_normal);
        } else {
            if (obj.getString("fanSumOrder").equals("ASC")) {
                fg_find_store_fans_img.setImageResource(R.drawable.sorting_small_big);
            } else {
                fg_find_store_fans_img.setImageResource(R.drawable.sorting_big_small);
            }
        }
        if (PyUtils.isEmpty(obj.getString("orderSumOrder"))) {
            fg_find_store_order_img.setImageResource(R.drawable.sorting_normal);
        } else {
            if (obj.getString("orderSumOrder").equals("ASC")) {
                fg_find_store_order_img.setImageResource(R.drawable.sorting_small_big);
            } else {
                fg_find_store_order_img.setImageResource(R.drawable.sorting_big_small);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fg_find_store_fans_layout://粉丝
                // Cycles empty to ASC, then alternates ASC and DESC; nothing here sets it back to
                // empty. The order sort is left as it is, so both sorts can be sent together.
                if (PyUtils.isEmpty(obj.getString("fanSumOrder"))) {
                    obj.put("fanSumOrder", "ASC");
                } else {
                    if (obj.getString("fanSumOrder").equals("ASC")) {
                        obj.put("fanSumOrder", "DESC");
                    } else {
                        obj.put("fanSumOrder", "ASC");
                    }
                }
                setSortingImage();
                // Each filter or sort change restarts from page 1 with the spinner on; the reply
                // to any earlier request is then dropped by its request number.
                fg_find_goods_store_sr.setRefreshing(true);
                onRefresh();
                break;
            case R.id.fg_find_store_order_layout://订单
                if (PyUtils.isEmpty(obj.getString("orderSumOrder"))) {
                    obj.put("orderSumOrder", "ASC");
                } else {
                    if (obj.getString("orderSumOrder").equals("ASC")) {
                        obj.put("orderSumOrder", "DESC");
                    } else {
                        obj.put("orderSumOrder", "ASC");
                    }
                }
                setSortingImage();
                fg_find_goods_store_sr.setRefreshing(true);
                onRefresh();
                break;
            case R.id.fg_line_good_route:
                // The picker is built once and reused, so its sure listener is registered only on
                // the first tap.
                if (areaPickerView == null) {
                    areaPickerView = new AreaPickerView(context);
                    areaPickerView.setOnAddressPickerSure(new AreaPickerView.OnAddressPickerSureListener() {
                        @Override
                        public void onSureClick(String loadProvince, String loadCity, String loadCounty,
                                                String receiveProvince, String receiveCity, String receiveCounty) {
                            String origin;
                            String destination;

                            // Each side keeps only the levels picked. 全国 clears all three names,
                            // 不限 at city keeps only the province, and 不限 at county keeps province
                            // and city. Example: province P, city C, county 不限 sends P and C with
                            // an empty county and labels the side "PC". A full pick of P, C and D
                            // labels it "CD", leaving the province out of the text.
                            if (loadProvince.equals("全国")) {
                                obj.put("loadingProvinceName", "");
                                obj.put("loadingCityName", "");
                                obj.put("loadingCountyName", "");
                                origin = "全国";
                            } else if (loadCity.equals("不限")) {
                                obj.put("loadingProvinceName", loadProvince);
                                obj.put("loadingCityName", "");
                                obj.put("loadingCountyName", "");
                                origin = loadProvince;
                            } else if (loadCounty.equals("不限")) {
                                obj.put("loadingProvinceName", loadProvince);
                                obj.put("loadingCityName", loadCity);
                                obj.put("loadingCountyName", "");
                                origin = loadProvince + loadCity;
                            } else {
                                obj.put("loadingProvinceName", loadProvince);
                                obj.put("loadingCityName", loadCity);
                                obj.put("loadingCountyName", loadCounty);
                                origin = loadCity + loadCounty;
                            }
                            // The receiving side follows the same rules.
                            if (receiveProvince.equals("全国")) {
                                obj.put("receiveProvinceName", "");
                                obj.put("receiveCityName", "");
                                obj.put("receiveCountyName", "");
                                destination = "全国";
                            } else if (receiveCity.equals("不限")) {
                                obj.put("receiveProvinceName", receiveProvince);
                                obj.put("receiveCityName", "");
                                obj.put("receiveCountyName", "");
                                destination = receiveProvince;
                            } else if (receiveCounty.equals("不限")) {
                                obj.put("receiveProvinceName", receiveProvince);
                                obj.put("receiveCityName", receiveCity);
                                obj.put("receiveCountyName", "");
                                destination = receiveProvince + receiveCity;
                            } else {
                                obj.put("receiveProvinceName", receiveProvince);
                                obj.put("receiveCityName", receiveCity);
                                obj.put("receiveCountyName", receiveCounty);
                                destination = receiveCity + receiveCounty;
                            }
                            fg_line_good_route.setText(origin + " " + destination);
                            fg_find_goods_store_sr.setRefreshing(true);
                            onRefresh();
                        }
                    });
                }
                areaPickerView.show();
                break;
            case R.id.fg_line_good_car:
                // A new car type view is built on each tap. An empty name clears the filter, and
                // the label then falls back to 不限.
                new CarTypeView(context, true, true, new CarTypeView.OnCarTypeViewListener() {
                    @Override
                    public void clickSure(String carTypeName, String carTypeId) {
                        obj.put("carTypeName", carTypeName);
                        if (!PyUtils.isEmpty(carTypeName)) {
                            fg_line_good_car.setText(carTypeName);
                        } else {
                            fg_line_good_car.setText("不限");
                        }
                        fg_find_goods_store_sr.setRefreshing(true);
                        onRefresh();
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    private void getStoreList() {
        // Marks a load as in flight until onLoadEnd; onBottom checks this flag.
        isLoadEnd = false;
        RequestParams params = new RequestParams();
        // Each query field is copied from obj at send time, so obj changes made after this call
        // only reach the next request.
        params.put("carTypeName", obj.getString("carTypeName"));
        params.put("fanSumOrder", obj.getString("fanSumOrder"));
        params.put("loadingCityName", obj.getString("loadingCityName"));
        params.put("loadingCountyName", obj.getString("loadingCountyName"));
        params.put("loadingProvinceName", obj.getString("loadingProvinceName"));
        params.put("orderSumOrder", obj.getString("orderSumOrder"));
        // The page number is sent as text, for example "2".
        params.put("page", current + "");
        params.put("receiveCityName", obj.getString("receiveCityName"));
        params.put("receiveCountyName", obj.getString("receiveCountyName"));
        params.put("receiveProvinceName", obj.getString("receiveProvinceName"));
        // Numbers this request. The callbacks compare it with requests, which any newer
        // getStoreList call raises. Example: page 2 is sent as 4, then a refresh is sent as 5; the
        // reply to 4 is ignored and the reply to 5 ends the load.
        final int request = ++requests;
        RequestCenter.getStoreList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // A reply to a request that a refresh, filter or sort change has since replaced is
                // dropped; the newer request ends the load.
                if (request != requests) return;
                JSONObject json = JSONObject.parseObject(responseObj.toString());
                // If the reply has no data, the load ends as a failure, so a later page can be
                // asked for again.
                if (PyUtils.isEmpty(json.getString("data"))) {
                    ToastUtil.showToast(context, "data null");
                    onLoadEnd(false);
                    return;
                }
                // pages is updated from each accepted reply, so a filter change that shrinks the
                // result also limits further bottom loads.
                pages = json.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the list and later pages are appended to it.
                if (current == 1) {
                    stores = json.getJSONObject("data").getJSONArray("records");
                } else {
                    stores.addAll(json.getJSONObject("data").getJSONArray("records"));
                }

                // The adapter gets the whole array each time, including after an append.
                adapter.setDatas(stores);
                // An empty page 1 shows the empty-list view instead of the list.
                if (stores.size() > 0) {
                    fg_find_goods_store_rv.setVisibility(View.VISIBLE);
                    fg_find_goods_store_null_view.setVisibility(View.GONE);
                } else {
                    fg_find_goods_store_rv.setVisibility(View.GONE);
                    fg_find_goods_store_null_view.setVisibility(View.VISIBLE);
                }
                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                // Stale failures are dropped as well, so they neither roll back current nor show a
                // message.
                if (request != requests) return;
                onLoadEnd(false);
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                if (request != requests) return;
                onLoadEnd(false);
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, params);
    }

    @Override
    public void onRefresh() {
        // Starts over at page 1 even while a page load is in flight; that load's reply is then
        // dropped. Pull-down, onCreateView and each filter or sort change all call this.
        current = 1;
        getStoreList();
    }


    private void onLoadEnd(boolean success) {
        // Stops the spinner whether a refresh or a page load has ended.
        if (fg_find_goods_store_sr.isRefreshing()) {
            fg_find_goods_store_sr.setRefreshing(false);
        }
        isLoadEnd = true;
        if (!success) {
            // Undoes the increment made in onBottom, so the failed page is asked for again on the
            // next bottom scroll. Example: a failed page 3 returns current to 2, and a failed page
            // 1 stays at 1.
            if (current > 1) {
                --current;
            }
        }
        fg_find_goods_store_load_more.setVisibility(View.GONE);
    }

    /**
     * Must be called before the view is created: when the stored tip flag is set, initView calls
     * this listener without checking it for null.
     */
    public void setOnTipListener(OnTipListener onTipListener) {
        this.onTipListener = onTipListener;
    }

    /**
     * Implemented by the host screen to show a one-time hint while the store tip flag is set.
     */
    public interface OnTipListener {
        public void showTip();
    }
}
