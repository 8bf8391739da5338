/*
 * Shows the order centre as eight tabs, each backed by its own OrderListFragmnet placed in the
 * order_list_content container. initView builds the tabs and picks the starting tab from the
 * "index" intent extra. The tab listener then routes each selected position to one click method.
 * Every click method hides the other seven fragments and either creates its own on first use or
 * shows it again, all in one transaction. Fragment instances and their state therefore survive tab
 * switches instead of being rebuilt.
 */
package com.torlaVio.view.activity.waybill;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.view.fragment.OrderListFragmnet;

public class OrderListActivity extends BaseActivity {
    private NavigationBarView order_list_bar;
    private TabLayout order_list_tab;

    /**
     * One fragment per tab, null until its tab is first selected; the click methods create each at
     * most once and afterwards only hide and show it.
     */
    private OrderListFragmnet all;
    private OrderListFragmnet wait;
    private OrderListFragmnet offLine;
    private OrderListFragmnet waitPay;
    private OrderListFragmnet hasPay;
    private OrderListFragmnet cancel;
    private OrderListFragmnet complete;
    private OrderListFragmnet ongoing;
    /**
     * Supplies every transaction; it is set first in initView because a click method may already
     * run there.
     */
    private FragmentManager fm;

    /**
     * Tab titles in display order; position i here drives case i in tabSelectedListener, so
     * reordering or inserting a title must be matched in that switch.
     */
    private String[] tabText = {"全部", "已申请", "运输中", "已完成", "待收款", "已收款", "线下交易", "已取消"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Saved fragments are not restored: initView builds the tabs and their fragments afresh,
        // as on a first start, which restored ones would overlap.
        super.onCreate(null);
        setContentView(R.layout.activity_order_list);
        initView();
    }

    private void initView() {
        fm = getSupportFragmentManager();
        order_list_bar = findViewById(R.id.order_list_bar);
        order_list_bar.setTitle("订单中心");
        order_list_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        order_list_tab = findViewById(R.id.order_list_tab);
        order_list_tab.setTabIndicatorFullWidth(false);
        for (int i = 0; i < tabText.length; i++) {
            order_list_tab.addTab(order_list_tab.newTab().setText(tabText[i]));
        }
        // The listener is attached after the tabs are added, so adding them fires no selection
        // callback, even though TabLayout selects the first tab added on its own.
        order_list_tab.addOnTabSelectedListener(tabSelectedListener);

        // With a start index of 0 the first tab is already selected, so select() below counts only
        // as a reselection, which the listener ignores; the all-orders fragment must therefore be
        // shown here directly.
        if (getIntent().getIntExtra("index", 0) == 0)
            clickAllLayout();

        // For any other index, select() fires onTabSelected, which shows that tab's fragment; for
        // example, index 3 opens the completed tab with order type 4. The index must be 0 to 7,
        // because getTabAt returns null outside that range.
        order_list_tab.getTabAt(getIntent().getIntExtra("index", 0)).select();
    }

    /**
     * Maps tab positions to click methods; position p always ends up showing a fragment created
     * with order type p + 1, so position 6, offline trades, uses type 7.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            switch (tab.getPosition()) {
                case 0:
                    clickAllLayout();
                    break;
                case 1:
                    clickWaitLayout();
                    break;
                case 2:
                    clickOngoingLayout();
                    break;
                case 3:
                    clickCompleteLayout();
                    break;
                case 4:
                    clickWaitPayLayout();
                    break;
                case 5:
                    clickHasPayLayout();
                    break;
                case 6:
                    clickOffLineLayout();
                    break;
                case 7:
                    clickCancelLayout();
                    break;

            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        // Reselecting the current tab does nothing, which is why initView has to show the first
        // fragment itself.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Pattern shared by all eight click methods: queue hides for the other seven fragments, add or
     * show this one, then commit once so the whole switch lands together.
     */
    private void clickAllLayout() {
        FragmentTransaction beginTransaction = fm.beginTransaction();
        hideFragment(wait, beginTransaction);
        hideFragment(ongoing, beginTransaction);
        hideFragment(complete, beginTransaction);
        hideFragment(waitPay, beginTransaction);
        hideFragment(hasPay, beginTransaction);
        hideFragment(offLine, beginTransaction);
        hideFragment(cancel, beginTransaction);
        if (all == null) {
            all = new OrderListFragmnet();
            // The order type is set only on the new instance; a fragment that is shown again keeps
            // the type it was given when created.
            all.setOrderType(1);
            beginTransaction.add(R.id.order_list_content, all);
        } else {
            beginTransaction.show(all);
        }
        beginTransaction.commit();
    }

    /**
     * Tab 1, applied orders, uses order type 2.
     */
    private void clickWaitLayout() {
        FragmentTransaction beginTransaction = fm.beginTransaction();
        hideFragment(all, beginTransaction);
        hideFragment(ongoing, beginTransaction);
        hideFragment(complete, beginTransaction);
        hideFragment(waitPay, beginTransaction);
        hideFragment(hasPay, beginTransaction);
        hideFragment(offLine, beginTransaction);
        hideFragment(cancel, beginTransaction);
        if (wait == null) {
            wait = new OrderListFragmnet();
            wait.setOrderType(2);
            beginTransaction.add(R.id.order_list_content, wait);
        } else {
            beginTransaction.show(wait);
        }
        beginTransaction.commit();
    }

    /**
     * Tab 2, in transit, uses order type 3 under the same p + 1 rule.
     */
    private void clickOngoingLayout() {
        FragmentTransaction beginTransaction = fm.beginTransaction();
        hideFragment(all, beginTransaction);
        hideFragment(wait, beginTransaction);
        hideFragment(complete, beginTransaction);
        hideFragment(waitPay, beginTransaction);
        hideFragment(hasPay, beginTransaction);
        hideFragment(offLine, beginTransaction);
        hideFragment(cancel, beginTransaction);
        if (ongoing == null) {
            ongoing = new OrderListFragmnet();
            ongoing.setOrderType(3);
            beginTransaction.add(R.id.order_list_content, ongoing);
        } else {
            beginTransaction.show(ongoing);
        }
        beginTransaction.commit();
    }

    /**
     * Tab 3, completed, uses order type 4.
     */
    private void clickCompleteLayout() {
        FragmentTransaction beginTransaction = fm.beginTransaction();
        hideFragment(all, beginTransaction);
        hideFragment(wait, beginTransaction);
        hideFragment(ongoing, beginTransaction);
        hideFragment(waitPay, beginTransaction);
        hideFragment(hasPay, beginTransaction);
        hideFragment(offLine, beginTransaction);
        hideFragment(cancel, beginTransaction);
        if (complete == null) {
            complete = new OrderListFragmnet();
            complete.setOrderType(4);
            beginTransaction.add(R.id.order_list_content, complete);
        } else {
            beginTransaction.show(complete);
        }
        beginTransaction.commit();
    }

    /**
     * Tab 4, awaiting payment, uses order type 5.
     */
    private void clickWaitPayLayout() {
        FragmentTransaction beginTransaction = fm.beginTransaction();
        hideFragment(all, beginTransaction);
        hideFragment(wait, beginTransaction);
        hideFragment(ongoing, beginTransaction);
        hideFragment(complete, beginTransaction);
        hideFragment(hasPay, beginTransaction);
        hideFragment(offLine, beginTransaction);
        hideFragment(cancel, beginTransaction);
        if (waitPay == null) {
            waitPay = new OrderListFragmnet();
            waitPay.setOrderType(5);
            beginTransaction.add(R.id.order_list_content, waitPay);
        } else {
            beginTransaction.show(waitPay);
        }
        beginTransaction.commit();
    }

    /**
     * Tab 5, payment received, uses order type 6.
     */
    private void clickHasPayLayout() {
        FragmentTransaction beginTransaction = fm.beginTransaction();
        hideFragment(all, beginTransaction);
        hideFragment(wait, beginTransaction);
        hideFragment(ongoing, beginTransaction);
        hideFragment(complete, beginTransaction);
        hideFragment(waitPay, beginTransaction);
        hideFragment(offLine, beginTransaction);
        hideFragment(cancel, beginTransaction);
        if (hasPay == null) {
            hasPay = new OrderListFragmnet();
            hasPay.setOrderType(6);
            beginTransaction.add(R.id.order_list_content, hasPay);
        } else {
            beginTransaction.show(hasPay);
        }
        beginTransaction.commit();
    }

    /**
     * Tab 6, offline trades, uses order type 7.
     */
    private void clickOffLineLayout() {
        FragmentTransaction beginTransaction = fm.beginTransaction();
        hideFragment(all, beginTransaction);
        hideFragment(wait, beginTransaction);
        hideFragment(ongoing, beginTransaction);
        hideFragment(complete, beginTransaction);
        hideFragment(waitPay, beginTransaction);
        hideFragment(hasPay, beginTransaction);
        hideFragment(cancel, beginTransaction);
        if (offLine == null) {
            offLine = new OrderListFragmnet();
            offLine.setOrderType(7);
            beginTransaction.add(R.id.order_list_content, offLine);
        } else {
            beginTransaction.show(offLine);
        }
        beginTransaction.commit();
    }

    /**
     * Tab 7, cancelled, uses order type 8, the highest type any tab uses.
     */
    private void clickCancelLayout() {
        FragmentTransaction beginTransaction = fm.beginTransaction();
        hideFragment(all, beginTransaction);
        hideFragment(wait, beginTransaction);
        hideFragment(ongoing, beginTransaction);
        hideFragment(complete, beginTransaction);
        hideFragment(waitPay, beginTransaction);
        hideFragment(hasPay, beginTransaction);
        hideFragment(offLine, beginTransaction);
        if (cancel == null) {
            cancel = new OrderListFragmnet();
            cancel.setOrderType(8);
            beginTransaction.add(R.id.order_list_content, cancel);
        } else {
            beginTransaction.show(cancel);
        }
        beginTransaction.commit();
    }

    /**
     * Skips fragments that were never created, so each click method can pass all seven others
     * without tracking which tabs were visited.
     */
    private void hideFragment(Fragment fragment, FragmentTransaction beginTransaction) {
        if (fragment != null) {
            beginTransaction.hide(fragment);
        }
    }
}
