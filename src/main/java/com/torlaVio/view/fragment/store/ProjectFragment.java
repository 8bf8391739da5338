/*
 * Hosts two child screens, MainProjectFragment and LclProjectFragment, in one container and
 * switches between them with two tab labels. Each child is created and added the first time its
 * tab is chosen, and afterwards it is only shown or hidden, so its own state survives tab
 * switches. The shop id must be set with setShopId before the view is created. onCreateView
 * selects the main tab at once, and each child receives the id only when it is built.
 */
package com.torlaVio.view.fragment.store;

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

import com.torlaVio.R;
import com.torlaVio.base.BaseFragment;

/**
 * @ClassName: ProjectFragment
 **/
public class ProjectFragment extends BaseFragment implements View.OnClickListener {

    private View mContentView;
    private TextView fg_project_main;
    private TextView fg_project_lcl;
    private MainProjectFragment mainProjectFragment;
    private LclProjectFragment lclProjectFragment;
    private FragmentManager fm;
    /**
     * Passed to each child when it is created; changing it later does not reach a child that
     * already exists.
     */
    private String shopId;

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tabs are not restored on recreation: the fields that track them start null, so
        // onCreateView adds them afresh as on a first start.
        super.onCreate(null);
    }

    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_project, container, false);
        initView();
        // Selects the main tab on every view creation, which also adds the main child.
        clickMain();
        return mContentView;
    }

    private void initView () {
        // The child manager ties the tab fragments to this fragment's lifecycle rather than the
        // activity's.
        fm = getChildFragmentManager();
        fg_project_main =  mContentView.findViewById(R.id.fg_project_main);
        fg_project_main.setOnClickListener(this);
        fg_project_lcl =  mContentView.findViewById(R.id.fg_project_lcl);
        fg_project_lcl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fg_project_main:
                clickMain();
                break;
            case R.id.fg_project_lcl:
                clickLcl();
                break;
        }
    }

    private void clickMain () {
        FragmentTransaction ft = fm.beginTransaction();
        // The chosen tab gets the purple outline and bold purple text, and the other tab gets the
        // grey outline and plain grey text.
        fg_project_main.setBackground(getResources().getDrawable(R.drawable.bgfff_line7d3dff));
        fg_project_main.setTextColor(getResources().getColor(R.color.color7D3DFF));
        fg_project_main.setTypeface(Typeface.DEFAULT_BOLD);
        fg_project_lcl.setBackground(getResources().getDrawable(R.drawable.bgfff_linee0e0e0));
        fg_project_lcl.setTextColor(getResources().getColor(R.color.color666666));
        fg_project_lcl.setTypeface(Typeface.DEFAULT);
        // Hiding the other child and showing or adding this one go in one transaction, so both
        // take effect together on commit.
        hideFragment(lclProjectFragment, ft);
        if (mainProjectFragment == null) {
            mainProjectFragment = new MainProjectFragment();
            mainProjectFragment.setShopId(shopId);
            ft.add(R.id.fg_project_content,mainProjectFragment);
        } else {
            ft.show(mainProjectFragment);
        }
        ft.commit();
    }

    private void clickLcl () {
        FragmentTransaction ft = fm.beginTransaction();
        fg_project_main.setBackground(getResources().getDrawable(R.drawable.bgfff_linee0e0e0));
        fg_project_main.setTextColor(getResources().getColor(R.color.color666666));
        fg_project_main.setTypeface(Typeface.DEFAULT);
        fg_project_lcl.setBackground(getResources().getDrawable(R.drawable.bgfff_line7d3dff));
        fg_project_lcl.setTextColor(getResources().getColor(R.color.color7D3DFF));
        fg_project_lcl.setTypeface(Typeface.DEFAULT_BOLD);
        // Same steps as clickMain, with the roles of the two tabs swapped.
        hideFragment(mainProjectFragment, ft);
        if (lclProjectFragment == null) {
            lclProjectFragment = new LclProjectFragment();
            lclProjectFragment.setShopId(shopId);
            ft.add(R.id.fg_project_content,lclProjectFragment);
        } else {
            ft.show(lclProjectFragment);
        }
        ft.commit();
    }


    /**
     * The child of a tab not yet opened is still null and is skipped.
     */
    private void hideFragment (Fragment fragment, FragmentTransaction ft) {
        if (fragment != null) ft.hide(fragment);
    }
}
