/*
 * Shows the first-launch introduction. GuideAdapter builds one centered page, with a title and a
 * description, for each row of PAGES, and a row of dots in guide_indicator follows the current
 * page. The page-change listener calls callSlidingPosition on every selected page, which recolors
 * the dots and hides the start button. It also calls callSlidingLast on the last page, which
 * reveals that button. Both the start button and skip end in onClickLastListener. It clears the
 * first-start flag and then opens a login screen or the home screen, depending on the stored
 * token.
 */
package com.torlaVio.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavel.core.app.ActivityCollector;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.widget.guide.CallBack;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.login.LoginActivity;
import com.torlaVio.view.activity.login.PhoneLoginActivity;

/**
 * 首次启动引导页：几页介绍，最后一页“立即体验”（或任意页“跳过”）后不再显示，
 * 然后与启动页倒计时结束时一样跳转（有token进首页，否则进登录）。
 */
public class GuideActivity extends BaseActivity implements CallBack, View.OnClickListener {

    /**
     * Each row is {title, description}. The row count sets the page count, the dot count and which
     * index is treated as the last page, so adding a row needs no other change.
     */
    private static final String[][] PAGES = {
            {"海量货源", "干线、城配、闪送货源实时更新\n随时随地找货接单"},
            {"签约货站", "签约优质货站\n货源稳定，收益有保障"},
            {"轻松结算", "运单全程跟踪，回单在线上传\n收益提现快速到账"}
    };

    /**
     * These are fields because callSlidingPosition and callSlidingLast update them after onCreate.
     */
    private LinearLayout guide_indicator;
    private TextView guide_start;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager guide_pager = (ViewPager) findViewById(R.id.guide_pager);
        guide_indicator = (LinearLayout) findViewById(R.id.guide_indicator);
        guide_start = (TextView) findViewById(R.id.guide_start);
        guide_start.setOnClickListener(this);
        findViewById(R.id.guide_skip).setOnClickListener(this);

        // Gives the dot side as 8dp in pixels, with half of it as the margin on each side. For
        // example, at density 2.0 a dot is 16px with 8px margins, so neighbouring dots sit 16px
        // apart.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PAGES.length; i++) {
            // Dots get no background here; the callSlidingPosition(0) call at the end of onCreate
            // colors them.
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            guide_indicator.addView(dot, params);
        }
        guide_pager.setAdapter(new GuideAdapter());
        guide_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                callSlidingPosition(position);
                // Only the last index reveals the start button. For any earlier page,
                // callSlidingPosition above hides it again, so swiping back from the last page
                // removes it.
                if (position == PAGES.length - 1) {
                    callSlidingLast();
                }
            }
        });
        // ViewPager does not report the initial page through onPageSelected, so page 0 is applied
        // here by hand. This also hides the start button, unless PAGES has a single row; in that
        // case the layout's own visibility stands.
        callSlidingPosition(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guide_start:
            case R.id.guide_skip:
                onClickLastListener();
                break;
        }
    }

    @Override
    public void onClickLastListener() {
        // The flag is cleared first, whichever screen is opened next.
        CarPreferences.setIsFirstStart(false);
        // Without a stored token, a device that passes both hasSimCard and isMobile goes to
        // LoginActivity and any other device to PhoneLoginActivity. With a token the user goes
        // straight to HomeActivity.
        if (PyUtils.isEmpty(CarPreferences.getToken())) {
            if (hasSimCard(context) && isMobile(context)) {
                ActivityCollector.startCleanActivity(new Intent(context, LoginActivity.class), context);
            } else {
                ActivityCollector.startCleanActivity(new Intent(context, PhoneLoginActivity.class), context);
            }
        } else {
            ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
        }
    }

    @Override
    public void callSlidingPosition(int position) {
        for (int i = 0; i < guide_indicator.getChildCount(); i++) {
            // The dot at position gets color7D3DFF and every other dot gets colorDEDEDE.
            guide_indicator.getChildAt(i).setBackgroundColor(i == position ? getResources().getColor(R.color.color7D3DFF) : getResources().getColor(R.color.colorDEDEDE));
        }
        // This branch only hides the button. Showing it is left to callSlidingLast, so it appears
        // on the last page only.
        if (position < PAGES.length - 1) {
            guide_start.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void callSlidingLast() {
        guide_start.setVisibility(View.VISIBLE);
    }

    /**
     * Pages are built in code. Each one is added to the container in instantiateItem and removed
     * in destroyItem. The page view itself is the key object, which is why isViewFromObject
     * compares by identity.
     */
    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            TextView title = new TextView(context);
            title.setText(PAGES[position][0]);
            title.setTextSize(28);
            title.setTextColor(getResources().getColor(R.color.color7D3DFF));
            title.setGravity(Gravity.CENTER);
            TextView desc = new TextView(context);
            desc.setText(PAGES[position][1]);
            desc.setTextSize(16);
            desc.setTextColor(getResources().getColor(R.color.color666666));
            desc.setGravity(Gravity.CENTER);
            // Puts a 16dp gap between title and description, converted to pixels the same way as
            // the dots.
            desc.setPadding(0, (int) (16 * getResources().getDisplayMetrics().density), 0, 0);
            page.addView(title);
            page.addView(desc);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
