/*
 * Shows a paged list of goods filtered by send area, receive area and car type, with an
 * empty-state button that opens a share invitation. Filter choices are written into addressObj,
 * and each change calls onRefresh, which resets to page 1 and calls goodsList. goodsList sends the
 * page number and every filter, and its callback replaces or appends records before calling
 * onLoadEnd to stop the spinners. Scrolling to the bottom asks for the next page only after the
 * previous load has finished. The requests counter makes replies from superseded requests be
 * ignored.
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

/**
 * 找线路货源
 */
public class LineGoodsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AddressPickerView.OnAddressPickerListener {

    /**
     * view
     */
    private View mContentView;
    private SwipeRefreshLayout fg_line_goods_sr;
    private TextView fg_line_good_send;
    private TextView fg_line_good_unsend;
    private TextView fg_line_good_car;
    private LinearLayout fg_line_good_load_more;
    private LinearLayout fg_line_good_null_view;

    private RecyclerView fg_line_goods_rv;
    private FindGoodsAdapter findGoodsAdapter;

    /**
     * data
     */
    private int pages;
    /**
     * One-based page number of the last page requested; pages is the total page count reported by
     * the server, and starts at 0 until the first successful reply.
     */
    private int current = 1;
    private int requests;//the latest request's number; replies to earlier ones are dropped
    /**
     * Every record loaded so far: null before the first successful reply, replaced on page 1 and
     * appended to on later pages.
     */
    private JSONArray goods;

    //筛选data{carTypes 车辆类型字符串,receiveProvince 收货省,receiveCity 收货市,receiveArea 收货区,
    // sendProvince 发货省,sendCity 发货市,sendArea 发货区}
    private JSONObject addressObj;

    /**
     * Which filter the open address picker edits: 1 is the send area, 2 is the receive area, 0 is
     * none. It is set before the picker is shown and reset in onSureClick.
     */
    private int pickerType = 0;
    private AddressPickerView addressPickerView;

    /**
     * create view
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // The layout must be inflated and initView run before onRefresh, because goodsList reads
        // addressObj and onLoadEnd touches views that initView sets up.
        mContentView = inflater.inflate(R.layout.fragment_line_goods, container, false);
        //initView
        initView();
        //refresh
        onRefresh();
        return mContentView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fg_line_good_send://发货地
                pickerType = 1;
                showAreaPickerView();
                break;
            case R.id.fg_line_good_unsend://收货地
                pickerType = 2;
                showAreaPickerView();
                break;
            case R.id.fg_line_good_car://车型
                // Only the car type name is stored as the filter value, not carTypeId, so the
                // server receives the displayed name.
                new CarTypeView(context, true, true, new CarTypeView.OnCarTypeViewListener() {
                    @Override
                    public void clickSure(String carTypeName, String carTypeId) {
                        // An empty type name clears the car-type filter, and the label falls back to
                        // "不限".
                        addressObj.put("carTypes", carTypeName);
                        if (!PyUtils.isEmpty(carTypeName)) {
                            fg_line_good_car.setText(carTypeName);
                        } else {
                            fg_line_good_car.setText("不限");
                        }
                        // A refresh started from code does not show the swipe spinner by itself,
                        // so it is turned on here and turned off again in onLoadEnd.
                        fg_line_goods_sr.setRefreshing(true);
                        onRefresh();
                    }
                }).show();
                break;
            case R.id.fg_line_good_null_view_btn://邀请司机
                inviteDriverShare();
                break;
        }
    }

    private void inviteDriverShare() {

        // The title uses only the first character of the stored user name, so a name starting with
        // "A" gives "A师傅"; an empty name falls back to a generic title.
        String shareTitle = PyUtils.isEmpty(CarPreferences.getUserName()) ? "找货不如找客户，运达司机用户邀请你使用运达！" :
                "找货不如找客户，" + CarPreferences.getUserName().substring(0, 1) +
                        "师傅邀请你使用运达！";
        String shareDesc = "来运达签约货站，合作稳定货找你，让利益回归司机群体！";
        String invitCode = CarPreferences.getInvitCode();
        String drivername = PyUtils.isEmpty(CarPreferences.getUserName()) ? "" :
                CarPreferences.getUserName().substring(0, 1);
        String headimage = CarPreferences.getHeadImage();

        // Each query value is URL-encoded so that characters such as spaces or "&" cannot break
        // the share URL. UTF-8 is a charset every Java platform must support, so the catch branch
        // is not expected to run.
        try {
            drivername = URLEncoder.encode(drivername, "UTF-8");
            headimage = URLEncoder.encode(headimage, "UTF-8");
            invitCode = URLEncoder.encode(invitCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The share link is the driver endpoint plus three query parameters built from the encoded
        // values above.
        new ShareDialog(context, context).setShareUrl(HttpConstants.SHAREDRIVER +
                "?driverName=" + drivername + "&headImageKey=" + headimage + "&invitCode=" + invitCode)
                .setShareDesc(shareDesc).setShareTitle(shareTitle).show();
    }

    private void initView() {

        // initData must run first so that addressObj exists before any filter click or request
        // reads it.
        initData();

        fg_line_goods_sr = mContentView.findViewById(R.id.fg_line_goods_sr);
        fg_line_goods_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        fg_line_goods_sr.setOnRefreshListener(this);
        // Turns the spinner on for the first load, which onCreateView starts right after initView
        // returns.
        fg_line_goods_sr.setRefreshing(true);

        //筛选
        fg_line_good_send = mContentView.findViewById(R.id.fg_line_good_send);
        fg_line_good_unsend = mContentView.findViewById(R.id.fg_line_good_unsend);
        fg_line_good_car = mContentView.findViewById(R.id.fg_line_good_car);
        fg_line_good_send.setOnClickListener(this);
        fg_line_good_unsend.setOnClickListener(this);
        fg_line_good_car.setOnClickListener(this);

        //RecyclerView
        findGoodsAdapter = new FindGoodsAdapter(goods, context);
        fg_line_goods_rv = mContentView.findViewById(R.id.fg_line_goods_rv);
        fg_line_goods_rv.setLayoutManager(new LinearLayoutManager(context));
        fg_line_goods_rv.setAdapter(findGoodsAdapter);
        fg_line_good_load_more = mContentView.findViewById(R.id.fg_line_good_load_more);
        fg_line_good_null_view = mContentView.findViewById(R.id.fg_line_good_null_view);
        fg_line_goods_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                // isLoadEnd is false while a request is in flight, so repeated bottom events
                // during one load are ignored rather than skipping pages.
                if (!isLoadEnd) {
                    //短时间多次触发底部误差
                    return;
                }
                // Stops at the last page: with pages 3, current 2 requests page 3, and once
                // current reaches 3 nothing more is requested.
                if (current < pages) {
                    fg_line_good_load_more.setVisibility(View.VISIBLE);
                    current++;
                    goodsList();
                }
            }
        });

        mContentView.findViewById(R.id.fg_line_good_null_view_btn).setOnClickListener(this);
    }

    private void initData() {
        // Every filter starts as an empty string, which goodsList sends as-is, meaning no
        // restriction.
        addressObj = new JSONObject();
        addressObj.put("carTypes", "");
        addressObj.put("receiveProvince", "");
        addressObj.put("receiveCity", "");
        addressObj.put("receiveArea", "");
        addressObj.put("sendProvince", "");
        addressObj.put("sendCity", "");
        addressObj.put("sendArea", "");
    }

    private void showAreaPickerView() {
        // A new picker is created on every click; the listener is this fragment, and onSureClick
        // uses pickerType to tell the two filters apart.
        addressPickerView = new AddressPickerView(context);
        addressPickerView.setOnAddressPickerSure(this);
        addressPickerView.show();
    }

    @Override
    public void onSureClick(String province, String city, String area, String street,
                            String detail) {

        if (pickerType == 1) {
            // "全国" clears province, city and area; "不限" as the city keeps only the province; "不限"
            // as the area keeps province and city; otherwise all three are stored. The label shows
            // "全国", the province, province plus city, or city plus area respectively.
            if (province.equals("全国")) {
                addressObj.put("sendProvince", "");
                addressObj.put("sendCity", "");
                addressObj.put("sendArea", "");
                fg_line_good_send.setText("全国");
            } else if (city.equals("不限")) {
                addressObj.put("sendProvince", province);
                addressObj.put("sendCity", "");
                addressObj.put("sendArea", "");
                fg_line_good_send.setText(province);
            } else if (area.equals("不限")) {
                addressObj.put("sendProvince", province);
                addressObj.put("sendCity", city);
                addressObj.put("sendArea", "");
                fg_line_good_send.setText(province + city);
            } else {
                addressObj.put("sendProvince", province);
                addressObj.put("sendCity", city);
                addressObj.put("sendArea", area);
                fg_line_good_send.setText(city + area);
            }
        } else if (pickerType == 2) {
            if (province.equals("全国")) {
                addressObj.put("receiveProvince", "");
                addressObj.put("receiveCity", "");
                addressObj.put("receiveArea", "");
                fg_line_good_unsend.setText("全国");
            } else if (city.equals("不限")) {
                addressObj.put("receiveProvince", province);
                addressObj.put("receiveCity", "");
                addressObj.put("receiveArea", "");
                fg_line_good_unsend.setText(province);
            } else if (area.equals("不限")) {
                addressObj.put("receiveProvince", province);
                addressObj.put("receiveCity", city);
                addressObj.put("receiveArea", "");
                fg_line_good_unsend.setText(province + city);
            } else {
                addressObj.put("receiveProvince", province);
                addressObj.put("receiveCity", city);
                addressObj.put("receiveArea", area);
                fg_line_good_unsend.setText(city + area);
            }
        }
        // Resetting pickerType means a later confirm from a stale picker updates neither filter,
        // though it still triggers a refresh.
        pickerType = 0;
        fg_line_goods_sr.setRefreshing(true);
        onRefresh();
    }

    private void goodsList() {
        // Blocks onBottom from starting another page until onLoadEnd sets the flag back.
        isLoadEnd = false;
        RequestParams params = new RequestParams();
        params.put("currentPage", "" + current);
        params.put("orderType", "1");
        params.put("carTypes", addressObj.getString("carTypes"));
        params.put("sendProvince", addressObj.getString("sendProvince"));
        params.put("sendCity", addressObj.getString("sendCity"));
        params.put("sendArea", addressObj.getString("sendArea"));
        params.put("receiveProvince", addressObj.getString("receiveProvince"));
        params.put("receiveCity", addressObj.getString("receiveCity"));
        params.put("receiveArea", addressObj.getString("receiveArea"));
        // Each request gets its own number, captured in the final local so each callback can tell
        // whether a newer request has been made since it was sent.
        final int request = ++requests;
        RequestCenter.goodsList(new DisposeDataListener() {//找货源
            @Override
            public void onSuccess(Object responseObj) {
                // A newer request, such as one started by a filter change, has replaced this one,
                // so the reply is dropped and must not overwrite the list or the paging state.
                if (request != requests) return;
                JSONObject json = JSONObject.parseObject(responseObj.toString());
                // A reply with no data counts as a failure, so onLoadEnd(false) also rolls back a
                // page increment.
                if (PyUtils.isEmpty(json.getString("data"))) {
                    ToastUtil.showToast(context, "data null");
                    onLoadEnd(false);
                    return;
                }
                pages = json.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the list, which also clears results from old filters; later
                // pages append, so loading page 2 after 20 records from page 1 adds its records
                // after them.
                if (current == 1) {
                    goods = json.getJSONObject("data").getJSONArray("records");
                } else {
                    goods.addAll(json.getJSONObject("data").getJSONArray("records"));
                }
                findGoodsAdapter.setDatas(goods);
                // The empty-state view with the invite button is shown in place of the list when
                // no records exist.
                if (goods.size() > 0) {
                    fg_line_good_null_view.setVisibility(View.GONE);
                    fg_line_goods_rv.setVisibility(View.VISIBLE);
                } else {
                    fg_line_good_null_view.setVisibility(View.VISIBLE);
                    fg_line_goods_rv.setVisibility(View.GONE);
                }
                //关闭刷新
                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                // Failures from superseded requests are ignored as well, so they do not hide the
                // spinner of the current load or show a toast for it.
                if (request != requests) return;
                //关闭刷新
                onLoadEnd(false);
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                if (request != requests) return;
                //关闭刷新
                onLoadEnd(false);

                CarDialogs.showTokenInvaldDialog(context);
            }
        }, params);
    }

    @Override
    public void onRefresh() {
        // Called on swipe, after every filter change and at creation; requesting page 1 makes the
        // reply replace the whole list.
        current = 1;
        goodsList();
    }

    /**
     * True when no goods request is in flight; it starts true so the first bottom scroll is not
     * blocked before any load.
     */
    private boolean isLoadEnd = true;

    private void onLoadEnd(boolean isSuccess) {
        // Only turns the spinner off if it is showing; page loads after the first use the
        // load-more footer instead.
        if (fg_line_goods_sr.isRefreshing()) {
            fg_line_goods_sr.setRefreshing(false);
        }
        isLoadEnd = true;
        // Undoes the increment from onBottom after a failed page: if loading page 3 fails, current
        // goes back to 2, so the next bottom scroll retries page 3. Page 1 is never rolled back.
        if (!isSuccess && current > 1) {
            current--;
        }
        fg_line_good_load_more.setVisibility(View.GONE);
    }
}
