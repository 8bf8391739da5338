/*
 * Lists the user's bound bank cards in a RecyclerView and supports adding and deleting them.
 * bankCards is shared by the adapter, the add button's limit check and the delete menu; it is
 * replaced on every load and passed to the adapter through setDatas. Tapping a card goes through
 * clickItem to a bottom menu, then to delBankCard, and finally reloads the list. Adding opens
 * AddBankCardActivity for a result, and result 10002 triggers the same reload.
 */
package com.torlaVio.view.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.adapter.BankCardAdapter;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.widget.BottomMenuDialog;
import com.torlaVio.widget.CarDialogs;

public class BankCardActivity extends BaseActivity implements BankCardAdapter.OnBankCardAdapterListener {

    private LinearLayout bank_card_content_layout;
    private NavigationBarView bank_card_bar;
    private RecyclerView bank_card_rv;
    private TextView bank_card_null_view;

    /**
     * Null until the first successful response, then replaced with a new array on every load; the
     * adapter and the delete menu index into whichever array was loaded last.
     */
    private JSONArray bankCards;
    private BankCardAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actyivity_bank_card);
        initView();
        bankCarList();
    }


    private void initView() {
        bank_card_bar = findViewById(R.id.bank_card_bar);
        bank_card_bar.setTitle("银行卡");
        bank_card_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }

        });

        bank_card_content_layout = findViewById(R.id.bank_card_content_layout);

        findViewById(R.id.bank_card_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 司机认证通过后才能添加银行卡
                if(CarPreferences.getDriverAudit()!=2){
                    CarDialogs.showCertificationStateDialog(context);
                    return;
                }

                // The count comes from the last loaded list. With five cards shown the toast
                // appears; with four, the add screen opens.
                if(bankCards.size() >=5){
                    ToastUtil.showToast(context, "最多添加5张银行卡");
                    return;
                }
                // Request code 10001 is the one onActivityResult checks before reloading.
                startActivityForResult(new Intent(context, AddBankCardActivity.class), 10001);
            }

        });

        bank_card_null_view = findViewById(R.id.bank_card_null_view);
        bank_card_rv = findViewById(R.id.bank_card_rv);
        bank_card_rv.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is created once, while bankCards has not yet been loaded; every later list
        // reaches it through setDatas rather than a new adapter.
        adapter = new BankCardAdapter(
                bankCards,
                context
        );
        adapter.setOnBankCardAdapterListener(this);
        bank_card_rv.setAdapter(adapter);

    }



    private void bankCarList() {
        RequestCenter.bankList(
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        // bankCarList never shows the loader itself; this call ends the loader
                        // that the delete flow leaves running through the reload.
                        Loader.stopLoading();
                        JSONObject object=JSONObject.parseObject(responseObj.toString());
                        // A missing or empty data field becomes an empty array, so the size checks
                        // and the adapter always get a non-null list after a successful load.
                        if(PyUtils.isEmpty(object.getString("data"))) {
                            bankCards = new JSONArray();
                        }else{
                            bankCards = object.getJSONArray("data");
                        }
                        adapter.setDatas(bankCards);

                        // Exactly one of the empty-state text and the list is visible: with zero
                        // cards the text shows, otherwise the list does.
                        if(bankCards.size() >0){
                            bank_card_null_view.setVisibility(View.GONE);
                            bank_card_rv.setVisibility(View.VISIBLE);
                        }else{
                            bank_card_null_view.setVisibility(View.VISIBLE);
                            bank_card_rv.setVisibility(View.GONE);
                        }

                        // The content area appears only after the first response, so the add
                        // button is hidden until a list has been received.
                        bank_card_content_layout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(OkHttpException failuer) {
                        Loader.stopLoading();
                        ToastUtil.showToast(context,failuer.getEmsg().toString());
                    }

                    @Override
                    public void onTokenInvald() {
                        Loader.stopLoading();
                        CarDialogs.showTokenInvaldDialog(context);
                    }
                });
    }


    /**
     * index is the adapter position. The card id is read from bankCards when Delete is tapped,
     * which relies on bankCards matching the adapter's order. The cancel item has no listener.
     */
    private void showBottomDialog(final int index) {
        new BottomMenuDialog.BottomMenuBuilder()
                .addItem("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Loader.showLoading(context,getApplication());
                        // The loader started here stays up through the delete request and the
                        // reload that follows, and bankCarList's success callback ends it.
                        delBankCard(bankCards.getJSONObject(index).getString("cardId"));
                    }
                })
                .addItem("取消",null)
                .build()
                .show(getSupportFragmentManager());

    }

    private void delBankCard(String cardId){
        RequestCenter.delBankCard(
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        // On success the loader is left running; the reload stops it and refreshes
                        // both the list and the limit count.
                        bankCarList();
                    }

                    @Override
                    public void onFailure(OkHttpException failuer) {
                        // On failure no reload follows, so the loader has to be stopped here.
                        Loader.stopLoading();
                        ToastUtil.showToast(context,failuer.getEmsg().toString());
                    }

                    @Override
                    public void onTokenInvald() {
                        Loader.stopLoading();
                        CarDialogs.showTokenInvaldDialog(context);
                    }
                },
                cardId
        );
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10001 combined with result 10002 reloads the list; returning without
        // binding leaves the current list as it is.
        switch (requestCode) {
            case 10001:
                switch (resultCode) {
                    case 10002:
                        bankCarList();
                        break;
                }
                break;
        }
    }

    @Override
    public void clickItem(int position) {
        showBottomDialog(position);
    }
}
