/*
 * Hosts two tab fragments in one container. Switching hides the visible one and adds or shows the
 * other in a single transaction, then restyles the two tab labels. Fragments are looked up by the
 * tags "goods" and "store" first, so after recreation the restored ones are reused instead of
 * added twice. It also answers the station fragment's tip callback with a one-button dialog.
 */
package com.torlaVio.view.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.view.fragment.goods.GoodsFragment;
import com.torlaVio.view.fragment.goods.StoreFragment;
import com.torlaVio.widget.SingleButtonDialogBuilder;

/**
 * 找货：两个标签，货源（GoodsFragment：干线/城配/闪送）与货站广场（goods.StoreFragment）。
 * Extra "type": 1 opens the goods tab, 2 the stations tab; without it the stations tab opens
 * (the home grid's "货站广场" button starts this screen with no extra).
 */
public class FindGoodsActivity extends BaseActivity implements View.OnClickListener, StoreFragment.OnTipListener {

    private TextView find_goods_tab_goods;
    private TextView find_goods_tab_store;
    private GoodsFragment goodsFragment;
    private StoreFragment storeFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_goods);
        NavigationBarView find_goods_bar = (NavigationBarView) findViewById(R.id.find_goods_bar);
        find_goods_bar.setTitle("找货");
        // Back closes the screen; the right text does nothing here.
        find_goods_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        find_goods_tab_goods = (TextView) findViewById(R.id.find_goods_tab_goods);
        find_goods_tab_store = (TextView) findViewById(R.id.find_goods_tab_store);
        find_goods_tab_goods.setOnClickListener(this);
        find_goods_tab_store.setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        // Both lookups return null on a fresh start and return the restored fragments after
        // recreation.
        goodsFragment = (GoodsFragment) fm.findFragmentByTag("goods");
        storeFragment = (StoreFragment) fm.findFragmentByTag("store");
        // A restored fragment is a new instance, so the listener has to be set on it again.
        if (storeFragment != null) {
            storeFragment.setOnTipListener(this);
        }
        // The default is 2, so any value other than 1, or no extra at all, opens the stations tab.
        if (getIntent().getIntExtra("type", 2) == 1) {
            showGoods();
        } else {
            showStores();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.find_goods_tab_goods:
                showGoods();
                break;
            case R.id.find_goods_tab_store:
                showStores();
                break;
        }
    }

    /**
     * The first call creates and adds the fragment under its tag; later calls only show it. commit
     * runs the transaction later, on the main thread.
     */
    private void showGoods() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragment(storeFragment, transaction);
        if (goodsFragment == null) {
            goodsFragment = new GoodsFragment();
            transaction.add(R.id.find_goods_content, goodsFragment, "goods");
        } else {
            transaction.show(goodsFragment);
        }
        transaction.commit();
        setTabs(find_goods_tab_goods, find_goods_tab_store);
    }

    private void showStores() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragment(goodsFragment, transaction);
        if (storeFragment == null) {
            storeFragment = new StoreFragment();
            // The fragment calls showTip() while building its view, so the listener goes first.
            storeFragment.setOnTipListener(this);
            transaction.add(R.id.find_goods_content, storeFragment, "store");
        } else {
            transaction.show(storeFragment);
        }
        transaction.commit();
        setTabs(find_goods_tab_store, find_goods_tab_goods);
    }

    /**
     * Allows null because the other tab may not have been created yet.
     */
    private void hideFragment(Fragment fragment, FragmentTransaction transaction) {
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    /**
     * The selected tab turns purple and bold, and the other turns grey and regular.
     */
    private void setTabs(TextView selected, TextView other) {
        selected.setTextColor(getResources().getColor(R.color.color7D3DFF));
        selected.setTypeface(Typeface.DEFAULT_BOLD);
        other.setTextColor(getResources().getColor(R.color.color666666));
        other.setTypeface(Typeface.DEFAULT);
    }

    /**
     * 首次进入货站广场时的说明（goods.StoreFragment 只提示一次，之后由 CarPreferences 记住）。
     */
    @Override
    public void showTip() {
        // Uses the context field set in BaseActivity.onCreate. The sure button's listener does
        // nothing extra.
        new SingleButtonDialogBuilder(context)
                .title("货站广场")
                .message("这里汇集了各地的货站，可按线路、车型筛选，按粉丝数或订单量排序。签约货站后，即可承接该货站发布的订单。")
                .sureText("我知道了")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .build().show();
    }
}
