/*
 * Hosts three tabs (line, city and express goods) in one container, switching between child
 * fragments when a tab label is clicked. Each click method restyles the three labels so the chosen
 * one is bold, dark and on a rounded background, hides the other two fragments, and either adds
 * the chosen fragment on first use or shows it again. Fragments are kept once created and only
 * hidden, so a tab keeps its loaded list and filters when the user comes back to it. The view
 * opens on the line tab.
 */
package com.torlaVio.view.fragment.goods;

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

public class GoodsFragment extends BaseFragment implements View.OnClickListener {

    private View mContentView;

    private TextView fg_goods_line,fg_goods_city,fg_goods_express;

    /**
     * Child fragment manager set in initView; every tab transaction goes through it, so the tab
     * fragments belong to this fragment.
     */
    private FragmentManager fm;
    /**
     * Each tab fragment stays null until its tab is first chosen, which is how the click methods
     * decide whether to add it or show it.
     */
    private LineGoodsFragment lineGoodsFragment;
    private CityGoodsFragment cityGoodsFragment;
    private ExpressGoodsFragment expressGoodsFragment;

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
        mContentView = inflater.inflate(R.layout.fragment_goods,container,false);

        initView();
        // Selects the line tab by default, creating LineGoodsFragment on the first view.
        clickLineLayout();

        return mContentView;
    }

    private void initView() {

        fm = getChildFragmentManager();

        fg_goods_line = mContentView.findViewById(R.id.fg_goods_line);
        fg_goods_city = mContentView.findViewById(R.id.fg_goods_city);
        fg_goods_express = mContentView.findViewById(R.id.fg_goods_express);
        fg_goods_line.setOnClickListener(this);
        fg_goods_city.setOnClickListener(this);
        fg_goods_express.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Clicking the tab already shown runs the same steps, which only show its fragment again.
        switch (v.getId()){
            case R.id.fg_goods_city:
            clickCityLayout();
                break;
            case R.id.fg_goods_express:
            clickExpressLayout();
                break;
            case R.id.fg_goods_line:
            clickLineLayout();
                break;
        }
    }

    /**
     * Hiding is done in the same transaction as the add or show, so the switch is committed as one
     * step.
     */
    private void clickLineLayout() {
        FragmentTransaction transaction = fm.beginTransaction();
        fg_goods_line.setBackgroundResource(R.drawable.bgfff_linee4e4_round);
        fg_goods_city.setBackgroundResource(R.color.colorFFFFFF);
        fg_goods_express.setBackgroundResource(R.color.colorFFFFFF);
        fg_goods_line.setTypeface(Typeface.DEFAULT_BOLD);
        fg_goods_city.setTypeface(Typeface.DEFAULT);
        fg_goods_express.setTypeface(Typeface.DEFAULT);
        // The selected label gets the darker color and the others the lighter one; each click
        // method sets all three labels this way.
        fg_goods_line.setTextColor(context.getResources().getColor(R.color.color333333));
        fg_goods_city.setTextColor(context.getResources().getColor(R.color.color666666));
        fg_goods_express.setTextColor(context.getResources().getColor(R.color.color666666));
        hideFragment(cityGoodsFragment,transaction);
        hideFragment(expressGoodsFragment,transaction);

        if(lineGoodsFragment == null){
            lineGoodsFragment = new LineGoodsFragment();
            transaction.add(R.id.fg_goods_content_layout,lineGoodsFragment);
        }else{
            transaction.show(lineGoodsFragment);
        }
        transaction.commit();
    }

    /**
     * Same steps as clickLineLayout, with the city tab selected.
     */
    private void clickCityLayout() {

        FragmentTransaction transaction = fm.beginTransaction();
        fg_goods_line.setBackgroundResource(R.color.colorFFFFFF);
        fg_goods_city.setBackgroundResource(R.drawable.bgfff_linee4e4_round);
        fg_goods_express.setBackgroundResource(R.color.colorFFFFFF);
        fg_goods_line.setTypeface(Typeface.DEFAULT);
        fg_goods_city.setTypeface(Typeface.DEFAULT_BOLD);
        fg_goods_express.setTypeface(Typeface.DEFAULT);
        fg_goods_line.setTextColor(context.getResources().getColor(R.color.color666666));
        fg_goods_city.setTextColor(context.getResources().getColor(R.color.color333333));
        fg_goods_express.setTextColor(context.getResources().getColor(R.color.color666666));
        hideFragment(lineGoodsFragment,transaction);
        hideFragment(expressGoodsFragment,transaction);

        if(cityGoodsFragment == null){
            cityGoodsFragment = new CityGoodsFragment();
            transaction.add(R.id.fg_goods_content_layout,cityGoodsFragment);
        }else{
            transaction.show(cityGoodsFragment);
        }
        transaction.commit();
    }

    private void clickExpressLayout() {
        FragmentTransaction transaction = fm.beginTransaction();
        fg_goods_line.setBackgroundResource(R.color.colorFFFFFF);
        fg_goods_city.setBackgroundResource(R.color.colorFFFFFF);
        fg_goods_express.setBackgroundResource(R.drawable.bgfff_linee4e4_round);
        fg_goods_line.setTypeface(Typeface.DEFAULT);
        fg_goods_city.setTypeface(Typeface.DEFAULT);
        fg_goods_express.setTypeface(Typeface.DEFAULT_BOLD);
        fg_goods_line.setTextColor(context.getResources().getColor(R.color.color666666));
        fg_goods_city.setTextColor(context.getResources().getColor(R.color.color666666));
        fg_goods_express.setTextColor(context.getResources().getColor(R.color.color333333));
        hideFragment(lineGoodsFragment,transaction);
        hideFragment(cityGoodsFragment,transaction);

        if(expressGoodsFragment == null){
            expressGoodsFragment = new ExpressGoodsFragment();
            transaction.add(R.id.fg_goods_content_layout,expressGoodsFragment);
        }else{
            transaction.show(expressGoodsFragment);
        }
        transaction.commit();
    }

    /**
     * Skips tabs not yet created, since a null fragment has nothing to hide.
     */
    private void hideFragment(Fragment fragment, FragmentTransaction transaction){
        if(fragment!=null){
            transaction.hide(fragment);
        }
    }
}
