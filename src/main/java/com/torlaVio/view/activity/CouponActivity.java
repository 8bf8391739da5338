/*
 * Presents the user's coupons as three tabs, available, used and expired, each backed by its own
 * CouponFragment placed in one shared container. A tap on a tab row recolours the labels, moves
 * the underline view, and in one fragment transaction hides the other two fragments and either
 * adds or shows the chosen one. Fragments are created lazily on first selection and kept
 * afterwards, so switching back reuses the same instance rather than rebuilding it. onCreate opens
 * on the available tab.
 */
package com.torlaVio.view.activity;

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
import com.torlaVio.view.fragment.CouponFragment;

public class CouponActivity extends BaseActivity implements View.OnClickListener{

    private NavigationBarView coupon_bar;
    private TextView coupon_available_text,coupon_beenuse_text,coupon_overdue_text;
    private View coupon_available_view,coupon_beenuse_view,coupon_overdue_view;

    /**
     * Stay null until their tab is first chosen; hideFragment relies on that null to skip tabs
     * that were never opened.
     */
    private CouponFragment available,beenUse,overdue;
    private FragmentManager fm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Restored tab fragments would be untracked by the fields below and lie under new ones:
        // the tabs are built afresh instead, as on a first start.
        super.onCreate(null);
        setContentView(R.layout.activity_coupon);

        initView();
        // Called after initView because it uses the fragment manager and label views that initView
        // assigns.
        clickAvailableLayout();
    }

    private void initView(){
        fm = getSupportFragmentManager();
        coupon_bar = (NavigationBarView)findViewById(R.id.coupon_bar);
        coupon_bar.setTitle("我的优惠券");
        coupon_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        coupon_available_text = (TextView)findViewById(R.id.coupon_available_text);
        coupon_beenuse_text = (TextView)findViewById(R.id.coupon_beenuse_text);
        coupon_overdue_text = (TextView)findViewById(R.id.coupon_overdue_text);
        coupon_available_view = findViewById(R.id.coupon_available_view);
        coupon_beenuse_view = findViewById(R.id.coupon_beenuse_view);
        coupon_overdue_view = findViewById(R.id.coupon_overdue_view);

        findViewById(R.id.coupon_available_layout).setOnClickListener(this);
        findViewById(R.id.coupon_beenuse_layout).setOnClickListener(this);
        findViewById(R.id.coupon_overdue_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All three rows share this listener, so the view id decides which tab is selected.
        switch (view.getId()){
            case R.id.coupon_available_layout://待使用
                clickAvailableLayout();
                break;
            case R.id.coupon_beenuse_layout://已使用
                clickBeenUseLayout();
                break;
            case R.id.coupon_overdue_layout://已过期
                clickOverdueLayout();
                break;
        }
    }

    private void clickAvailableLayout(){
        FragmentTransaction ft = fm.beginTransaction();
        coupon_available_text.setTextColor(getResources().getColor(R.color.color7D3DFF));
        coupon_beenuse_text.setTextColor(getResources().getColor(R.color.color666666));
        coupon_overdue_text.setTextColor(getResources().getColor(R.color.color666666));
        // INVISIBLE rather than GONE keeps each underline's space, so the tab row does not shift
        // when the selection moves.
        coupon_available_view.setVisibility(View.VISIBLE);
        coupon_beenuse_view.setVisibility(View.INVISIBLE);
        coupon_overdue_view.setVisibility(View.INVISIBLE);

        hideFragment(beenUse,ft);
        hideFragment(overdue,ft);

        if (available == null) {
            available = new CouponFragment();
            // setCouponState gets 1 here, 2 for the used tab and 3 for the expired tab, which is
            // the only difference between the three fragments.
            available.setCouponState(1);
            ft.add(R.id.coupon_content,available);
        } else {
            ft.show(available);
        }
        // One commit applies the hides and the add or show together; tapping the tab already shown
        // just shows it again, changing nothing.
        ft.commit();
    }

    private void clickBeenUseLayout(){
        FragmentTransaction ft = fm.beginTransaction();
        coupon_available_text.setTextColor(getResources().getColor(R.color.color666666));
        coupon_beenuse_text.setTextColor(getResources().getColor(R.color.color7D3DFF));
        coupon_overdue_text.setTextColor(getResources().getColor(R.color.color666666));
        coupon_available_view.setVisibility(View.INVISIBLE);
        coupon_beenuse_view.setVisibility(View.VISIBLE);
        coupon_overdue_view.setVisibility(View.INVISIBLE);

        hideFragment(available,ft);
        hideFragment(overdue,ft);
        // E.g. first tap on used: available exists and was hidden above, overdue is null and
        // skipped, and beenUse is created with state 2 and added.
        if (beenUse == null) {
            beenUse = new CouponFragment();
            beenUse.setCouponState(2);
            ft.add(R.id.coupon_content,beenUse);
        } else {
            ft.show(beenUse);
        }
        ft.commit();
    }

    private void clickOverdueLayout(){
        FragmentTransaction ft = fm.beginTransaction();
        coupon_available_text.setTextColor(getResources().getColor(R.color.color666666));
        coupon_beenuse_text.setTextColor(getResources().getColor(R.color.color666666));
        coupon_overdue_text.setTextColor(getResources().getColor(R.color.color7D3DFF));
        coupon_available_view.setVisibility(View.INVISIBLE);
        coupon_beenuse_view.setVisibility(View.INVISIBLE);
        coupon_overdue_view.setVisibility(View.VISIBLE);

        hideFragment(available,ft);
        hideFragment(beenUse,ft);
        if (overdue == null) {
            overdue = new CouponFragment();
            overdue.setCouponState(3);
            ft.add(R.id.coupon_content,overdue);
        } else {
            ft.show(overdue);
        }
        ft.commit();
    }

    /**
     * Null means that tab's fragment was never added, so there is nothing to hide.
     */
    private void hideFragment(Fragment fragment,FragmentTransaction ft){
        if(fragment != null){
            ft.hide(fragment);
        }
    }
}
