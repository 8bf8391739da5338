/*
 * Shows a paged list of goods offers for order type 3, filtered by a sending area the user picks,
 * with pull-to-refresh and load-more on scroll. onCreateView builds the views and then calls
 * onRefresh, which resets to page 1 and calls goodsList; reaching the list bottom calls goodsList
 * for the next page. goodsList and onLoadEnd share current, pages and isLoadEnd: a load clears
 * isLoadEnd and its reply sets it back through onLoadEnd, so scrolling starts only one page load
 * at a time. The filter lives in addressObj, whose send fields the area picker rewrites before
 * refreshing, and the empty-view button opens a share dialog inviting drivers.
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
import com.torlaVio.widget.ShareDialog;
import com.torlaVio.widget.picker.AddressPickerView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ExpressGoodsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,
        AddressPickerView.OnAddressPickerListener {
    private View mContentView;

    private SwipeRefreshLayout fg_line_goods_sr;
    private TextView fg_express_good_area;
    private RecyclerView fg_line_goods_rv;
    private FindGoodsAdapter findGoodsAdapter;
    private LinearLayout fg_line_good_load_more;
    private LinearLayout fg_line_good_null_view;
    private AddressPickerView addressPickerView;  //全国、区域选择器

    /**
     * Filter sent with every list request; initData puts all seven keys as empty strings so each
     * key read in goodsList exists, and only the send fields change afterwards.
     */
    private JSONObject addressObj;

    /**
     * 1-based page last asked for; onLoadEnd rolls it back when a later page fails.
     */
    private int current = 1;
    /**
     * Page count from the latest reply; paging stops once current reaches it.
     */
    private int pages;
    /**
     * True while no load is awaiting its reply; onBottom does nothing while it is false.
     */
    private boolean isLoadEnd = true;
    private int requests;//the latest request's number; replies to earlier ones are dropped

    /**
     * All records loaded so far; page 1 replaces it and later pages append to it.
     */
    private JSONArray goods;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_express_goods, container, false);

        initView();
        // Starts the first page load; initView has already turned the refresh spinner on.
        onRefresh();

        return mContentView;
    }

    private void initView() {
        // addressObj must exist before any request reads from it.
        initData();

        fg_line_goods_sr = mContentView.findViewById(R.id.fg_line_goods_sr);
        fg_line_goods_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        fg_line_goods_sr.setOnRefreshListener(this);
        fg_line_goods_sr.setRefreshing(true);

        fg_express_good_area = mContentView.findViewById(R.id.fg_express_good_area);
        fg_express_good_area.setOnClickListener(this);

        // Must run before the scroll listener below, since this call is what assigns
        // fg_line_goods_rv.
        findGoods();

        fg_line_good_load_more = mContentView.findViewById(R.id.fg_line_good_load_more);
        fg_line_good_null_view = mContentView.findViewById(R.id.fg_line_good_null_view);

        fg_line_goods_rv.setOnScrollListener(new OnRcvScrollListener(){
            @Override
            public void onBottom() {
                if(isLoadEnd == false){
                    return;
                }
                // Example: with pages 3 and current 1, the first bottom reached loads page 2, the
                // next loads page 3, and after that nothing more is requested.
                if(current < pages){
                    fg_line_good_load_more.setVisibility(View.VISIBLE);
                    current ++;
                    goodsList();
                }
            }
        });
        mContentView.findViewById(R.id.fg_line_good_null_view_btn).setOnClickListener(this);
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

    //初始化货源列表
    private void findGoods() {
        findGoodsAdapter = new FindGoodsAdapter(null,context);
        fg_line_goods_rv = mContentView.findViewById(R.id.fg_line_goods_rv);
        fg_line_goods_rv.setLayoutManager(new LinearLayoutManager(context));
        fg_line_goods_rv.setAdapter(findGoodsAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //地址
            case R.id.fg_express_good_area:
                showAreaPickerView();
                break;
            case R.id.fg_line_good_null_view_btn:   //邀请司机
                inviteDriverShare();
                break;
        }
    }

    private void inviteDriverShare() {
        // Both the title and userName take only the first character of the stored user name,
        // falling back to a generic title and an empty name when the name is empty.
        String title = PyUtils.isEmpty(CarPreferences.getUserName()) ? "找货不如找客户，星途司机用户邀请你使用星途！" : "找货不如找客户，"+CarPreferences.getUserName().substring(0, 1)+"师傅邀请你使用星途！";
        String description = "来星途签约货站，合作稳定货找你，让利益回归司机群体！";
        String invitCode = CarPreferences.getInvitCode();
        String userName = PyUtils.isEmpty(CarPreferences.getUserName()) ? "" : CarPreferences.getUserName().substring(0,1);
        String headImageKey = CarPreferences.getHeadImage();

        // Each query value is URL-encoded as UTF-8 before being joined into the share link.
        try {
            userName = URLEncoder.encode(userName ,"UTF-8");
            headImageKey =  URLEncoder.encode(headImageKey ,"UTF-8");
            invitCode =  URLEncoder.encode(invitCode ,"UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = HttpConstants.SHAREDRIVER+"?driverName="+userName+"&headImageKey="+headImageKey+"&invitCode="+invitCode;
        ShareDialog shareDialog = new ShareDialog(context,context);
        shareDialog.setShareUrl(url).setShareDesc(description).setShareTitle(title).show();

    }

    private void showAreaPickerView(){
        addressPickerView = new AddressPickerView(context);
        addressPickerView.setOnAddressPickerSure(this);// 城市选择
        addressPickerView.show();
    }

    /*
    * 地址选择器确定事件
    * */
    @Override
    public void onSureClick(String province, String city, String area, String street, String code) {

        // Only the send fields change, and deeper levels are cleared from whichever level the
        // picker reports as 不限, so a province with city 不限 filters by province alone; the label
        // shows 全国, the province, province plus city, or city plus area.
        if (province.equals("全国")) {
            addressObj.put("sendProvince", "");
            addressObj.put("sendCity", "");
            addressObj.put("sendArea", "");
            fg_express_good_area.setText("全国");
        } else if (city.equals("不限")) {
            addressObj.put("sendProvince", province);
            addressObj.put("sendCity", "");
            addressObj.put("sendArea", "");
            fg_express_good_area.setText(province);
        } else if (area.equals("不限")) {
            addressObj.put("sendProvince", province);
            addressObj.put("sendCity", city);
            addressObj.put("sendArea", "");
            fg_express_good_area.setText(province + city);
        } else {
            addressObj.put("sendProvince", province);
            addressObj.put("sendCity", city);
            addressObj.put("sendArea", area);
            fg_express_good_area.setText(city + area);
        }
        // Any change to the filter restarts from page 1 with the spinner showing.
        fg_line_goods_sr.setRefreshing(true);
        onRefresh();
    }

    /**
     * 请求货源接口
     */
    private void goodsList() {
        // Blocks further load-more requests until onLoadEnd runs for this request.
        isLoadEnd = false;
        RequestParams params = new RequestParams();
        params.put("currentPage", current + "");
        params.put("orderType", "3");
        params.put("carTypes", addressObj.getString("carTypes"));
        params.put("sendProvince", addressObj.getString("sendProvince"));
        params.put("sendCity", addressObj.getString("sendCity"));
        params.put("sendArea", addressObj.getString("sendArea"));
        params.put("receiveProvince", addressObj.getString("receiveProvince"));
        params.put("receiveCity", addressObj.getString("receiveCity"));
        params.put("receiveArea", addressObj.getString("receiveArea"));
        // Each call takes a new number, and the callbacks compare it with requests, so a reply
        // overtaken by a newer call (for example a refresh during a page load) touches no state
        // and cannot end the newer load early.
        final int request = ++requests;
        RequestCenter.goodsList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (request != requests) return;
                JSONObject responseObject = JSONObject.parseObject(responseObj.toString());
                // When data is empty, a toast is shown and the load ends as a failure, so a later
                // page can be asked for again.
                if (PyUtils.isEmpty(responseObject.getString("data"))) {
                    ToastUtil.showToast(context, "data null");
                    onLoadEnd(false);
                } else {
                    pages = responseObject.getJSONObject("data").getInteger("pages");
                    // Page 1, from a refresh, replaces the list; later pages append to the list
                    // held from earlier pages.
                    if (current == 1) {
                        goods = responseObject.getJSONObject("data").getJSONArray("records");

                    } else {
                        goods.addAll(responseObject.getJSONObject("data").getJSONArray("records"));
                    }
                    findGoodsAdapter.setDatas(goods);

                    // An empty result swaps the list for the empty view with its invite button.
                    if (goods.size() > 0) {
                        fg_line_good_null_view.setVisibility(View.GONE);
                        fg_line_goods_rv.setVisibility(View.VISIBLE);
                    } else {
                        fg_line_good_null_view.setVisibility(View.VISIBLE);
                        fg_line_goods_rv.setVisibility(View.GONE);
                    }

                    onLoadEnd(true);
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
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
        // Called on swipe, from onCreateView and after an area is chosen; resetting current makes
        // the reply replace the list rather than extend it.
        current = 1;
        goodsList();
    }

    /**
     * Ends any load by stopping the spinner, re-enabling paging and hiding the load-more footer.
     * On failure of a later page current steps back, so with current 2 a failed page 2 returns it
     * to 1 and the next bottom reached asks for page 2 again; a failed page 1 leaves current at 1.
     */
    private void onLoadEnd(boolean isSuccess) {
        if (fg_line_goods_sr.isRefreshing()){
            fg_line_goods_sr.setRefreshing(false);
        }
        isLoadEnd = true;
        if(!isSuccess && current > 1){
            current --;
        }
        fg_line_good_load_more.setVisibility(View.GONE);
    }


}
