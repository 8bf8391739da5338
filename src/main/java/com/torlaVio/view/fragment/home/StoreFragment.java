/*
 * Hosts two tabs, an order list (SigningOrderFragment) and a store list (SigningStoreFragment),
 * switched by tapping their header layouts; the order tab is selected when the view is created.
 * Each tab's child fragment is created and added to fg_store_content the first time that tab is
 * selected. After that it is only hidden or shown, so both fragments keep their state while the
 * user switches. The two click methods mirror each other: each restyles both headers and swaps the
 * fragments in a single transaction.
 */
package com.torlaVio.view.fragment.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavel.core.util.PyUtils;
import com.torlaVio.R;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.view.fragment.store.SigningOrderFragment;
import com.torlaVio.view.fragment.store.SigningStoreFragment;

public class StoreFragment extends BaseFragment implements View.OnClickListener {

    private View fg_store_state_bar;
    private View mContentView;
    private View fg_store_order_view;
    private TextView fg_store_order_text;
    private View fg_store_store_view;
    private TextView fg_store_store_text;

    /**
     * The child fragment manager and both tab fragments are created lazily; a null fragment means
     * that tab has not been opened yet.
     */
    private FragmentManager fm;
    private SigningOrderFragment orderFragment;
    private SigningStoreFragment storeFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tabs are not restored on re-creation: the fields above start null, so onCreateView
        // builds them afresh as on a first start.
        super.onCreate(null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragmnet_store, container, false);
        initView();
        // Selects the order tab by default, which also adds its fragment on first display.
        clickOrderLayout();
        return mContentView;
    }

    private void initView() {
        fg_store_state_bar = mContentView.findViewById(R.id.fg_store_state_bar);
        ViewGroup.LayoutParams layoutParams = fg_store_state_bar.getLayoutParams();
        layoutParams.height = PyUtils.getStatusBarHeight(context);
        fg_store_state_bar.setLayoutParams(layoutParams);


        mContentView.findViewById(R.id.fg_store_order_layout).setOnClickListener(this);
        fg_store_order_text = mContentView.findViewById(R.id.fg_store_order_text);
        fg_store_order_view = mContentView.findViewById(R.id.fg_store_order_view);
        mContentView.findViewById(R.id.fg_store_store_layout).setOnClickListener(this);
        fg_store_store_text = mContentView.findViewById(R.id.fg_store_store_text);
        fg_store_store_view = mContentView.findViewById(R.id.fg_store_store_view);

    }

    @Override
    public void onClick(View view) {
        // Only the two header layouts register this listener; any other id falls through with no
        // effect.
        switch (view.getId()) {
            case R.id.fg_store_order_layout:
                clickOrderLayout();
                break;

            case R.id.fg_store_store_layout:
                clickStoreLayout();
                break;
        }
    }

    /**
     * Highlights the order header (darker colour, bold text, its marker view visible) and dims the
     * store header. The store fragment is hidden if it exists, and the order fragment is added on
     * first use or shown again.
     */
    private void clickOrderLayout() {
        if (fm == null) {
            fm = getChildFragmentManager();
        }
        FragmentTransaction transaction = fm.beginTransaction();

        fg_store_order_text.setTextColor(getResources().getColor(R.color.color333333));
        fg_store_order_view.setVisibility(View.VISIBLE);
        fg_store_store_text.setTextColor(getResources().getColor(R.color.color666666));
        fg_store_store_view.setVisibility(View.INVISIBLE);

        fg_store_order_text.setTypeface(Typeface.DEFAULT_BOLD);
        fg_store_store_text.setTypeface(Typeface.DEFAULT);

        hideFragment(storeFragment, transaction);
        if (orderFragment == null) {
            orderFragment = new SigningOrderFragment();
            transaction.add(R.id.fg_store_content, orderFragment);
        } else {
            transaction.show(orderFragment);
        }
        // All steps go into this one transaction, which runs asynchronously when the manager next
        // executes pending transactions.
        transaction.commit();
    }

    /**
     * Mirror of clickOrderLayout with the roles swapped: the store header is highlighted and the
     * order fragment is hidden.
     */
    private void clickStoreLayout() {
        if (fm == null) {
            fm = getChildFragmentManager();
        }
        FragmentTransaction transaction = fm.beginTransaction();

        fg_store_order_text.setTextColor(getResources().getColor(R.color.color666666));
        fg_store_order_view.setVisibility(View.INVISIBLE);
        fg_store_store_text.setTextColor(getResources().getColor(R.color.color333333));
        fg_store_store_view.setVisibility(View.VISIBLE);

        fg_store_order_text.setTypeface(Typeface.DEFAULT);
        fg_store_store_text.setTypeface(Typeface.DEFAULT_BOLD);

        hideFragment(orderFragment, transaction);
        if (storeFragment == null) {
            storeFragment = new SigningStoreFragment();
            transaction.add(R.id.fg_store_content, storeFragment);
        } else {
            transaction.show(storeFragment);
        }
        transaction.commit();
    }

    /**
     * A tab that was never opened has no fragment yet, so nothing is queued for it.
     */
    private void hideFragment(Fragment fragment, FragmentTransaction transaction) {
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

}
