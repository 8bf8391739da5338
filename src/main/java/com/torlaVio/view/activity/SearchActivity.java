/*
 * Runs a search screen that looks things up either by order code or by freight station name, with
 * one results fragment for each mode. A popup next to the type label switches modes. Each switch
 * hides one fragment and adds or shows the other, so both keep their state. The search button and
 * the keyboard's search action both read the input box and hand the text to whichever fragment
 * matches searchType. The screen starts in station-name mode, so onCreate must show the station
 * fragment before any query is sent.
 */
package com.torlaVio.view.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydavel.core.util.PyUtils;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.view.fragment.search.OrderSearchFragment;
import com.torlaVio.view.fragment.search.StoreSearchFragment;

/**
 * description:按订单编码或货站名称搜索
 */

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Support FragmentManager that the click*Layout methods use to swap the two result fragments
     * inside R.id.search_content.
     */
    private FragmentManager fm;
    private TextView search_type;
    private OrderSearchFragment orderSearchFragment;
    private StoreSearchFragment storeSearchFragment;
    /**
     * Search mode: 1 sends queries to the order fragment and any other value to the station
     * fragment. It starts at 2 to match the fragment that onCreate shows.
     */
    private int searchType = 2;
    private AutoCompleteTextView search_input_box;
    /**
     * A new PopupWindow is built on every showPop call. The two popup rows dismiss it through
     * onClick.
     */
    private PopupWindow mPopupWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        // Creates and shows the station fragment at once, so storeSearchFragment is non-null
        // before the first search in the default mode.
        clickStoreSearchLayout();
    }

    private void initView() {
        fm = getSupportFragmentManager();
        findViewById(R.id.search_return).setOnClickListener(this);
        search_input_box = (AutoCompleteTextView) findViewById(R.id.search_input_box);
        search_type = (TextView) findViewById(R.id.search_type);
        search_type.setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        // Lets the soft keyboard's search key run the same search as the search button.
        search_input_box.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    String inputBox = search_input_box.getText().toString();
                    if(PyUtils.isEmpty(inputBox)){
                        // Blank input still returns true, so the search action is consumed and
                        // nothing is sent to a fragment.
                        return true;
                    }
                    // The target fragment exists because switching modes always calls the matching
                    // click*Layout method, which creates it on first use.
                    if (searchType == 1) {
                        orderSearchFragment.setSearchText(inputBox);
                    } else {
                        storeSearchFragment.setSearchText(inputBox);
                    }
                    return true;
                }
                // Returning false for other editor actions leaves them to the default handling.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_return:
                finish();
                break;
            case R.id.search_type:
                showPop();
                break;
            case R.id.search_btn:
                String inputBox = search_input_box.getText().toString();
                // Empty text aborts the click without touching either fragment.
                if(PyUtils.isEmpty(inputBox)){
                    return;
                }
                if (searchType == 1) {
                    orderSearchFragment.setSearchText(inputBox);
                } else {
                    storeSearchFragment.setSearchText(inputBox);
                }
                break;
            // The popup rows reach this switch because showPop registers this activity as their
            // click listener. The order is label, then dismiss, then fragment swap.
            case R.id.pop_switch_order_layout:
                searchType = 1;
                search_type.setText("订单编码");
                mPopupWindow.dismiss();
                clickOrderSearchLayout();
                break;
            // Switching back to 2 restores the initial station-name mode and shows the existing
            // station fragment.
            case R.id.pop_switch_store_layout:
                searchType = 2;
                search_type.setText("货站名称");
                mPopupWindow.dismiss();
                clickStoreSearchLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the mode-switch popup and anchors it below the type label.
     */
    private void showPop(){
        mPopupWindow = new PopupWindow(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_switch,null);
        view.findViewById(R.id.pop_switch_order_layout).setOnClickListener(this);
        view.findViewById(R.id.pop_switch_store_layout).setOnClickListener(this);
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT );
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // With a background set and outside touch enabled, a tap outside the popup dismisses it.
        // Focusable lets it take focus while it is open.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Drops the popup below search_type, shifted 100 pixels to the left.
        mPopupWindow.showAsDropDown(search_type,-100,0);
    }

    /**
     * Hides the station fragment and creates the order fragment on first use, or shows it again if
     * it already exists. All of this happens in one committed transaction.
     */
    private void clickOrderSearchLayout() {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        hideFragment(storeSearchFragment, fragmentTransaction);
        if (orderSearchFragment == null) {
            orderSearchFragment = new OrderSearchFragment();
            fragmentTransaction.add(R.id.search_content, orderSearchFragment);
        } else {
            fragmentTransaction.show(orderSearchFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Mirror of clickOrderSearchLayout. On the first call from onCreate, orderSearchFragment is
     * null, so nothing is hidden.
     */
    private void clickStoreSearchLayout() {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        hideFragment(orderSearchFragment, fragmentTransaction);
        if (storeSearchFragment == null) {
            storeSearchFragment = new StoreSearchFragment();
            fragmentTransaction.add(R.id.search_content, storeSearchFragment);
        } else {
            fragmentTransaction.show(storeSearchFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Skips fragments that have not been created yet, because a never-added fragment cannot be
     * hidden.
     */
    private void hideFragment(Fragment fragment, FragmentTransaction fragmentTransaction) {
        if (fragment != null) {
            fragmentTransaction.hide(fragment);
        }
    }
}
