/*
 * Lists a shop's orders a page at a time, with a load button under the list in place of
 * pull-to-refresh or scroll paging. onCreateView asks for page 1 with the shop id from setShopId,
 * and each tap on the button raises current and calls getShopOrder. A reply to page 1 replaces the
 * list, and a reply to a later page is appended to it. Every callback ends in onLoadEnd, which
 * clears the busy flag, steps current back on failure and shows the button only while more pages
 * remain.
 */
package com.torlaVio.view.fragment.store;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.adapter.StoreOrderAdapter;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.widget.CarDialogs;

public class OrderFragment extends BaseFragment {

    private View mContentView;
    private TextView fg_decor_order_null_view,fg_decor_order_load;
    private RecyclerView fg_decor_order_rv;
    private JSONArray orders;
    private int current = 1;
    /**
     * Starts at 0, so the load button stays hidden until a reply reports more than one page.
     */
    private int pages = 0;

    private StoreOrderAdapter orderAdapter;

    /**
     * False while a request is out; only onLoadEnd sets it back.
     */
    private boolean isLoadEnd = true;

    private String shopId;
    /**
     * Must be set before the view is created, because onCreateView sends the first request with
     * it.
     */
    public void setShopId(String shopId){
        this.shopId = shopId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_decor_order,container,false);
        initView();
        // A view made again for this fragment starts over from page 1, which replaces the list.
        current = 1;
        getShopOrder();
        return mContentView;
    }

    private void initView(){
        fg_decor_order_null_view = mContentView.findViewById(R.id.fg_decor_order_null_view);
        fg_decor_order_load = mContentView.findViewById(R.id.fg_decor_order_load);
        fg_decor_order_rv = mContentView.findViewById(R.id.fg_decor_order_rv);
        nestedProblem(fg_decor_order_rv);

        orderAdapter = new StoreOrderAdapter(orders,context);
        fg_decor_order_rv.setAdapter(orderAdapter);

        fg_decor_order_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a request is out is ignored, so two pages are never asked for at
                // once; replies carry no request number here, so this flag is the only guard.
                if (!isLoadEnd) return;

                current ++;
                getShopOrder();
            }
        });
    }

    private void getShopOrder(){
        // Set back to true only in onLoadEnd, which every callback path reaches.
        isLoadEnd = false;
        // The page number and the shop id both go to RequestCenter.getStoreOrder as strings.
        RequestCenter.getStoreOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());

                // Empty "data" ends the load as failed, so the page counter is rolled back.
                if (PyUtils.isEmpty(object.getString("data"))){
                    onLoadEnd(false);
                    ToastUtil.showToast(context,"data null");
                    return;
                }
                pages = object.getJSONObject("data").getInteger("pages");
                // Page 1 replaces orders; later pages add their records to the same array.
                if (current == 1){
                    orders = object.getJSONObject("data").getJSONArray("records");
                }else {
                    orders.addAll(object.getJSONObject("data").getJSONArray("records"));
                }

                orderAdapter.setDatas(orders);

                // For example, zero records hides the list and shows the placeholder text.
                if (orders.size() > 0){
                    fg_decor_order_null_view.setVisibility(View.GONE);
                    fg_decor_order_rv.setVisibility(View.VISIBLE);
                }else {
                    fg_decor_order_null_view.setVisibility(View.VISIBLE);
                    fg_decor_order_rv.setVisibility(View.GONE);

                }
                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException error) {
                onLoadEnd(false);
                // The failure paths also stop the shared loader, which the success path leaves
                // alone.
                Loader.stopLoading();
                ToastUtil.showToast(context,error.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                onLoadEnd(false);
                Loader.stopLoading();CarDialogs.showTokenInvaldDialog(context);
            }
        },""+current,shopId);
    }

    private void onLoadEnd(boolean isOK){
        isLoadEnd = true;
        // For example, a failed page-3 load puts current back to 2, so the next tap asks for page
        // 3 again; page 1 never goes below 1.
        if (!isOK) if (current > 1) current --;
        // For example, with pages 3 the button shows after pages 1 and 2 and is hidden once
        // current reaches 3.
        if (pages > current){
            fg_decor_order_load.setVisibility(View.VISIBLE);
        }else {
            fg_decor_order_load.setVisibility(View.GONE);
        }
    }
}
