/*
 * Shows the account's available, total and withdrawn amounts and a paged list of records that
 * grows as the list is scrolled to the bottom. onCreate starts both requests: getAccountInfo fills
 * the figures through showView, and carriageDetail fills the list. The withdraw button opens
 * ApplyExtractActivity with the available balance and reloads account info when that screen
 * returns result 10002. The fields current, pages and isLoadEnd are shared between the scroll
 * listener and the load callbacks, so a new page is requested only after the previous request
 * finishes.
 */
package com.torlaVio.view.activity.earn;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.adapter.EarningAdapter;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.listener.OnRcvScrollListener;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.widget.CarDialogs;

public class EarningCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView earning_center_can_price;
    private TextView earning_center_cumulative;
    private TextView earning_center_use;
    /**
     * Last "data" object from the account request; showView reads the amounts from it.
     */
    private JSONObject account;
    private RecyclerView earning_center_rv;
    private EarningAdapter adapter;
    /**
     * Records on display, null until the first load; page 1 replaces them and later pages are
     * appended.
     */
    private JSONArray datas;
    private LinearLayout earning_center_load_more;
    /**
     * False while a page request is in flight; the scroll listener loads more only when this is
     * true, so bottom hits during a load are ignored.
     */
    private boolean isLoadEnd = true;
    private RelativeLayout earning_center_null_view;
    private RelativeLayout earning_center_content_layout;
    /**
     * Page to request, counted from 1; pages holds the total the server reported with the last
     * successful response.
     */
    private int current = 1;
    private int pages;
    //可用余额
    double carriageAvailable = 0.0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning_center);

        initView();
        getAccountInfo();
        carriageDetail();
    }

    private void initView() {
        earning_center_content_layout = findViewById(R.id.earning_center_content_layout);

        findViewById(R.id.earning_center_return).setOnClickListener(this);
        findViewById(R.id.earning_center_extract_detail).setOnClickListener(this);
        earning_center_can_price = findViewById(R.id.earning_center_can_price);
        earning_center_cumulative = findViewById(R.id.earning_center_cumulative);
        earning_center_use = findViewById(R.id.earning_center_use);
        findViewById(R.id.earning_center_extract_btn).setOnClickListener(this);

        // datas is still null here; the adapter receives the records through setDatas once they
        // are loaded.
        adapter = new EarningAdapter(datas, context);
        earning_center_rv = findViewById(R.id.earning_center_rv);
        earning_center_rv.setLayoutManager(new LinearLayoutManager(context));
        earning_center_rv.setAdapter(adapter);

        earning_center_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                // Example: with pages = 3 and current = 2, a bottom hit requests page 3; at
                // current = 3 nothing happens.
                if (isLoadEnd) {
                    if (current < pages) {
                        earning_center_load_more.setVisibility(View.VISIBLE);
                        current ++;
                        carriageDetail();
                    }
                }
            }
        });
        earning_center_load_more = findViewById(R.id.earning_center_load_more);

        earning_center_null_view = findViewById(R.id.earning_center_null_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.earning_center_return:
                finish();
                break;
            case R.id.earning_center_extract_detail:
                startActivity(new Intent(context, ExtractDetailActivity.class));
                break;
            case R.id.earning_center_extract_btn:
                // carriageAvailable stays 0.0 until account info arrives with a non-empty value,
                // so tapping earlier also shows the insufficient-balance toast.
                if (carriageAvailable <= 0){
                    ToastUtil.showToast(context,"余额不足");
                    return;
                }
                // Request code 10001 pairs with the check in onActivityResult.
                startActivityForResult(new Intent(context, ApplyExtractActivity.class)
                        .putExtra("money",carriageAvailable),10001);
                break;
        }
    }

    private void getAccountInfo() {
        RequestCenter.getAccountInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject obj = JSONObject.parseObject(responseObj.toString());
                // Stops the indicator that onActivityResult shows before a reload; onCreate shows
                // none before its own call.
                Loader.stopLoading();
                if (PyUtils.isEmpty(obj.getString("data"))) {
                    ToastUtil.showToast(context, "data = null");
                    return;
                }
                account = obj.getJSONObject("data");
                showView();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    private void showView() {
        // The value is overwritten only when the field is present, so a missing field keeps the
        // previous value instead of resetting it to zero.
        if (!PyUtils.isEmpty(account.getString("carriageAvailable"))){
            carriageAvailable =account.getDouble("carriageAvailable");
        }

        double carriageTotal =account.getDouble("carriageTotal");
        double carriageWithdrawal = account.getDouble("carriageWithdrawal");

        // Amounts are held in hundredths, so 250000 is scaled to 2500 before df formats it.
        earning_center_can_price.setText(df.format(carriageAvailable * 0.01));
        earning_center_cumulative.setText(df.format(carriageTotal * 0.01));
        earning_center_use.setText(df.format(carriageWithdrawal * 0.01));

        // The content stays hidden until the first successful account response.
        earning_center_content_layout.setVisibility(View.VISIBLE);
    }

    //activity回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the withdraw screen with its success code triggers a reload; backing
        // out of that screen leaves the figures unchanged.
        if (requestCode == 10001 && resultCode == 10002) {
            Loader.showLoading(context, getApplication());
            getAccountInfo();
        }
    }

    /**
     * 司机运费明细
     */
    private void carriageDetail(){
        // Cleared before the request and set again by onLoadEnd in every callback, so the scroll
        // listener cannot start another page meanwhile.
        isLoadEnd = false;
        RequestCenter.carriageDetail(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject obj = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(obj.getString("data"))) {
                    onLoadEnd(false);
                    ToastUtil.showToast(context, "data null");
                    return;
                }
                pages = obj.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the list and later pages append to it, so a reload from page 1
                // drops the older records.
                if (current == 1) {
                    datas = obj.getJSONObject("data").getJSONArray("records");
                } else {
                    datas.addAll(obj.getJSONObject("data").getJSONArray("records"));
                }
                adapter.setDatas(datas);

                // An empty list shows the empty-state view in place of the list.
                if (datas.size() > 0) {
                    earning_center_rv.setVisibility(View.VISIBLE);
                    earning_center_null_view.setVisibility(View.GONE);
                } else {
                    earning_center_rv.setVisibility(View.GONE);
                    earning_center_null_view.setVisibility(View.VISIBLE);
                }
                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                onLoadEnd(false);
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                onLoadEnd(false);
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, current+"");
    }

    /**
     * Every callback ends here. After a failure on any page past the first, current is stepped
     * back so the next bottom hit retries that page: if page 3 fails, current returns to 2, and
     * the next hit requests page 3 again.
     */
    private void onLoadEnd(boolean loadSuccess){
        isLoadEnd = true;
        if (!loadSuccess && current > 1) {
            current --;
        }
        earning_center_load_more.setVisibility(View.GONE);
    }
}
