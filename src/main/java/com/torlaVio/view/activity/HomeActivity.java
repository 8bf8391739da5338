/*
 * Hosts the four bottom tabs of the main screen in one container. TAGS, tabs and fragments share
 * the same index order. selectTab is the one path that shows a tab's fragment and hides the rest
 * in a single transaction, creating the fragment on first use. current prevents a transaction when
 * the active tab is tapped again. onBackPressed needs two presses within two seconds to finish.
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

import com.cydavel.core.util.system.ToastUtil;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.view.fragment.home.DynamicHomeFragment;
import com.torlaVio.view.fragment.home.MeFragment;
import com.torlaVio.view.fragment.home.MessageFragment;
import com.torlaVio.view.fragment.home.StoreFragment;

/**
 * 主界面：底部四个标签（首页/货站/消息/我的），四个Fragment放在同一容器中，切换时show/hide。
 * Permission and activity results of the fragments reach them through the support FragmentActivity,
 * so this class overrides neither.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index i here matches tabs[i], fragments[i] and the same case in createFragment. These tags
     * are also how onCreate finds restored fragments.
     */
    private static final String[] TAGS = {"home", "store", "message", "me"};

    private TextView[] tabs;
    /**
     * Slots stay null until a tab is first opened.
     */
    private Fragment[] fragments = new Fragment[TAGS.length];
    /**
     * -1 means nothing is selected yet, so the first selectTab(0) in onCreate is never skipped.
     */
    private int current = -1;
    private long lastBackTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        tabs = new TextView[]{
                (TextView) findViewById(R.id.home_tab_home),
                (TextView) findViewById(R.id.home_tab_store),
                (TextView) findViewById(R.id.home_tab_message),
                (TextView) findViewById(R.id.home_tab_me)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // After a re-creation the FragmentManager has restored the fragments: pick them up by tag
        // instead of adding second copies.
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < TAGS.length; i++) {
            fragments[i] = fm.findFragmentByTag(TAGS[i]);
        }
        // The screen always opens on the first tab, including after re-creation.
        selectTab(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_tab_home:
                selectTab(0);
                break;
            case R.id.home_tab_store:
                selectTab(1);
                break;
            case R.id.home_tab_message:
                selectTab(2);
                break;
            case R.id.home_tab_me:
                selectTab(3);
                break;
        }
    }

    private void selectTab(int index) {
        if (index == current) {
            return;
        }
        current = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // Null slots are skipped because those fragments were never added.
            if (i != index && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        // The first visit adds the fragment under its tag from TAGS; later visits only show it, so
        // a hidden fragment keeps its state.
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            transaction.add(R.id.home_content, fragments[index], TAGS[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        // The selected tab gets the selected state, color7D3DFF and bold text; the others revert
        // to color666666 and normal weight.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(i == index ? getResources().getColor(R.color.color7D3DFF) : getResources().getColor(R.color.color666666));
            tabs[i].setTypeface(i == index ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return new DynamicHomeFragment();
            case 1:
                return new StoreFragment();
            case 2:
                return new MessageFragment();
            // Any index outside 0–2 yields MeFragment; onClick only ever passes 3 to reach here.
            default:
                return new MeFragment();
        }
    }

    @Override
    public void onBackPressed() {
        // lastBackTime starts at 0, so the first press always takes this branch. It records the
        // time and shows the toast. For example, a press at t followed by one at t+1500 ms
        // finishes the activity, while one at t+2500 ms shows the toast again.
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            lastBackTime = System.currentTimeMillis();
            ToastUtil.showToast(context, "再按一次退出程序");
        } else {
            finish();
        }
    }
}
