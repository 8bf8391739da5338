/*
 * Shows a bottom dialog where the user picks two province, city and district paths from a bundled
 * address.json asset: one for the loading place and one for the unloading place. Each side has its
 * own header text, tab strip, list and selection fields. Both sides share one adapter class and
 * one tab listener, which read isSelectLoading to decide which side's data to use. Tapping a row
 * stores that level's choice, clears the levels below it and selects the next tab, and the tab
 * listener then rebuilds the list. Confirm passes all six chosen names to the listener once every
 * level on both sides is set.
 */
package com.torlaVio.widget.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.torlaVio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick handles the close button, the confirm button and the two side headers, which act as
 * toggles between the loading and unloading sides.
 */
public class AreaPickerView extends Dialog implements View.OnClickListener {

    /**
     * Kept for asset access, view inflation, color resources and toasts.
     */
    private Context mContext;

    /**
     * Header for the loading side; setText writes the chosen path into it, and clicking it makes
     * the loading side active.
     */
    private TextView custom_area_picker_loading_text;
    /**
     * Container of the loading tabs and list, shown or hidden when the active side changes.
     */
    private LinearLayout mLoadingLayout;
    private TabLayout mLoadingTabLayout;
    private RecyclerView mLoadingRvList;
    /**
     * Header for the unloading side; it works like the loading header.
     */
    private TextView custom_area_picker_unloading_text;
    private LinearLayout mUnLoadingLayout;
    private TabLayout mUnLoadingTabLayout;
    private RecyclerView mUnLoadingRvList;

    /**
     * Parsed address data for the loading side; it stays null until initData runs, and also if
     * parsing yields nothing.
     */
    private AddressBean addressLoadingBean;
    /**
     * Separate parse of the same JSON text, so the unloading side never shares ItemBean instances
     * with the loading side.
     */
    private AddressBean addressUnLoadingBean;

    /**
     * Text color of a row whose id equals the current selection at the visible tab level; every
     * other row uses the unselected color.
     */
    private int defaultSelectedColor = Color.parseColor("#50AA00");
    private int defaultUnSelectedColor = Color.parseColor("#262626");
    /**
     * Initial tab labels, restored on the lower tabs whenever a higher level is chosen again.
     */
    private String defaultProvince = "省份";
    private String defaultCity = "城市";
    private String defaultDistrict = "区县";

    /**
     * Loading-side choices; null means not yet chosen, and choosing a level resets every level
     * below it to null.
     */
    private AddressBean.ItemBean mSelectProvice, mSelectCity, mSelectDistrict;

    /**
     * Unloading-side choices, with the same reset rules as the loading side.
     */
    private AddressBean.ItemBean mSelectProvice2, mSelectCity2, mSelectDistrict2;

    private OnAddressPickerSureListener onAddressPickerSureListener;

    /**
     * The adapter and the list it reads; the list's contents are replaced each time a tab is
     * selected.
     */
    private AddressAdapter mLoadingAdapter;
    private List<AddressBean.ItemBean> mLoadingRvData;

    private AddressAdapter mUnLoadingAdapter;
    private List<AddressBean.ItemBean> mUnLoadingRvData;

    /**
     * True while the loading side is active; the adapter, tab listener and setText all branch on
     * it. Header clicks toggle it, and picking a loading district switches it off when no
     * unloading province exists yet.
     */
    private boolean isSelectLoading = true;

    /**
     * Row positions of the last choices, used to scroll back when a tab is selected again; a
     * position is reset to 0 when the level above it changes.
     */
    private int mSelectProvicePosition = 0;
    private int mSelectCityPosition = 0;
    private int mSelectDistrictPosition = 0;

    private int mSelectProvicePosition2 = 0;
    private int mSelectCityPosition2 = 0;
    private int mSelectDistrictPosition2 = 0;

    /**
     * Only applies the dialog style and keeps the context; all view setup waits for onCreate.
     */
    public AreaPickerView(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_area_picker_view);
        Window window = getWindow();
        // The window is anchored to the bottom at full width with its own animation, and
        // setCancelable(false) keeps back presses and outside touches from dismissing it, so only
        // close or a complete confirm closes it.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.PickerAnim);
        setCancelable(false);

        findViewById(R.id.custom_area_picker_close).setOnClickListener(this);
        findViewById(R.id.custom_area_picker_sure).setOnClickListener(this);

        mLoadingRvData = new ArrayList<>();

        custom_area_picker_loading_text = findViewById(R.id.custom_area_picker_loading_text);
        custom_area_picker_loading_text.setOnClickListener(this);
        mLoadingLayout = findViewById(R.id.custom_area_picker_layout_loading);
        mLoadingTabLayout = findViewById(R.id.custom_area_picker_tab_loading);
        // Indicator is sized to the tab content, not the full tab width.
        mLoadingTabLayout.setTabIndicatorFullWidth(false);
        //添加默认三个Tab
        mLoadingTabLayout.addTab(mLoadingTabLayout.newTab().setText(defaultProvince));
        mLoadingTabLayout.addTab(mLoadingTabLayout.newTab().setText(defaultCity));
        mLoadingTabLayout.addTab(mLoadingTabLayout.newTab().setText(defaultDistrict));
        // Registered after the tabs are added, so selecting the first added tab does not call the
        // listener before any address data exists. Both tab strips share this listener, which
        // picks a side from isSelectLoading, not from the strip that fired.
        mLoadingTabLayout.addOnTabSelectedListener(tabSelectedListener);

        mLoadingRvList = findViewById(R.id.custom_area_picker_rv_loading);
        mLoadingRvList.setLayoutManager(new LinearLayoutManager(mContext));
        // Two instances of the same adapter class, one per side.
        mLoadingAdapter = new AddressAdapter();
        mLoadingRvList.setAdapter(mLoadingAdapter);

        mUnLoadingRvData = new ArrayList<>();

        custom_area_picker_unloading_text = findViewById(R.id.custom_area_picker_unloading_text);
        custom_area_picker_unloading_text.setOnClickListener(this);
        mUnLoadingLayout = findViewById(R.id.custom_area_picker_layout_unloading);
        mUnLoadingTabLayout = findViewById(R.id.custom_area_picker_tab_unloading);
        mUnLoadingTabLayout.setTabIndicatorFullWidth(false);
        //添加默认三个Tab
        mUnLoadingTabLayout.addTab(mUnLoadingTabLayout.newTab().setText(defaultProvince));
        mUnLoadingTabLayout.addTab(mUnLoadingTabLayout.newTab().setText(defaultCity));
        mUnLoadingTabLayout.addTab(mUnLoadingTabLayout.newTab().setText(defaultDistrict));
        mUnLoadingTabLayout.addOnTabSelectedListener(tabSelectedListener);

        mUnLoadingRvList = findViewById(R.id.custom_area_picker_rv_unloading);
        mUnLoadingRvList.setLayoutManager(new LinearLayoutManager(mContext));
        mUnLoadingAdapter = new AddressAdapter();
        mUnLoadingRvList.setAdapter(mUnLoadingAdapter);

        // Colors the headers for the initial state, in which the loading side is active.
        setTextColor();

        //获取地址数据
        mLoadingRvList.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the asset is read after the list view is attached; the parse still
                // runs on the main thread.
                initData();
            }
        });

    }

    /**
     * Reads address.json line by line into one string, dropping line breaks, then parses it twice
     * with Gson into independent beans. Each list gets the nationwide entry followed by all
     * provinces. On an IOException the stack trace is printed and the builder may be empty; Gson
     * returns null for empty input, and the null checks below then leave the lists empty.
     */
    private void initData() {
        String jsonStr = "";
        StringBuilder stringBuilder = new StringBuilder();
        // try-with-resources closes the reader and the asset stream even when a read fails.
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                mContext.getAssets().open("address.json")))) {
            while ((jsonStr = bf.readLine()) != null) {
                stringBuilder.append(jsonStr);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //装货地
        addressLoadingBean = new Gson().fromJson(stringBuilder.toString(), AddressBean.class);
        // A null bean leaves the list empty and addressLoadingBean null.
        if (addressLoadingBean != null) {
            mLoadingRvData.clear();
            // The nationwide entry goes first, so provinces start at index 1 and a saved province
            // position counts it.
            addNotiona(mLoadingRvData);
            mLoadingRvData.addAll(addressLoadingBean.getProvince());
            mLoadingAdapter.notifyDataSetChanged();
        }
        //卸货地
        addressUnLoadingBean = new Gson().fromJson(stringBuilder.toString(), AddressBean.class);
        // Same fill for the unloading side, from its own parsed bean.
        if (addressUnLoadingBean != null) {
            mUnLoadingRvData.clear();
            addNotiona(mUnLoadingRvData);
            mUnLoadingRvData.addAll(addressUnLoadingBean.getProvince());
            mUnLoadingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加全国数据
     *
     * @param list
     */
    private void addNotiona(List<AddressBean.ItemBean> list) {
        // Synthetic nationwide entry whose id and parent are "00". Choosing it as a province makes
        // the city tab list only cities whose parent id is "00", after the leading entry that
        // addCity adds.
        AddressBean.ItemBean i = new AddressBean.ItemBean();
        i.setP("00");
        i.setN("全国");
        i.setI("00");
        i.setCenter_lat("00");
        i.setCenter_lng("00");
        list.add(i);
    }

    /**
     * 添加城市不限数据
     *
     * @param itemBean
     * @param list
     */
    private void addCity(AddressBean.ItemBean itemBean, List<AddressBean.ItemBean> list) {
        // Leading entry of every city or district list, with id "00" so it can be chosen and
        // highlighted like any row. Its name repeats the nationwide label when the parent is the
        // nationwide entry and is the unrestricted label otherwise. For example, choosing the
        // nationwide province, then this entry as city, gives a district list that also starts
        // with the nationwide label.
        AddressBean.ItemBean i = new AddressBean.ItemBean();
        i.setP("00");
        i.setI("00");
        i.setCenter_lat("00");
        i.setCenter_lng("00");
        if (itemBean.getN().equals("全国")) {
            i.setN("全国");
        } else {
            i.setN("不限");
        }
        list.add(i);
    }

    @Override
    public void onClick(View v) {
        // Chooses the action from the id of the clicked view.
        switch (v.getId()) {
            case R.id.custom_area_picker_close:
                dismiss();
                break;
            case R.id.custom_area_picker_loading_text:
                // A click on the already active side does nothing; otherwise the containers, the
                // flag and the header colors are switched together.
                if (isSelectLoading) return;
                mLoadingLayout.setVisibility(View.VISIBLE);
                mUnLoadingLayout.setVisibility(View.GONE);
                isSelectLoading = true;
                setTextColor();
                break;
            case R.id.custom_area_picker_unloading_text:
                if (!isSelectLoading) return;
                mLoadingLayout.setVisibility(View.GONE);
                mUnLoadingLayout.setVisibility(View.VISIBLE);
                isSelectLoading = false;
                setTextColor();
                break;
            case R.id.custom_area_picker_sure:
                // All six levels must be chosen; the synthetic nationwide and unrestricted entries
                // count as valid choices.
                if (mSelectProvice == null || mSelectCity == null || mSelectDistrict == null ||
                        mSelectProvice2 == null || mSelectCity2 == null || mSelectDistrict2 == null) {
                    ToastUtil.showToast(mContext, "请选择完整");
                    return;
                }
                // The listener is optional, but the dialog is dismissed after a complete confirm
                // either way.
                if (onAddressPickerSureListener != null) {
                    onAddressPickerSureListener.onSureClick(mSelectProvice.getN(), mSelectCity.getN(), mSelectDistrict.getN(), mSelectProvice2.getN(), mSelectCity2.getN(), mSelectDistrict2.getN());
                }
                dismiss();
                break;
        }
    }

    /**
     * Each instance reads isSelectLoading at bind time to choose its data, tab strip and
     * selections, not from the list it is attached to.
     */
    class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching; RecyclerView adds the row itself.
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_address_text, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Reads the visible tab level of the active side and resets the color to unselected
            // first, because recycled holders may still carry the highlight.
            int tabSelectPosition = 0;
            if (isSelectLoading) {
                tabSelectPosition = mLoadingTabLayout.getSelectedTabPosition();
                holder.mTitle.setText(mLoadingRvData.get(position).getN());
                holder.mTitle.setTextColor(defaultUnSelectedColor);
            } else {
                tabSelectPosition = mUnLoadingTabLayout.getSelectedTabPosition();
                holder.mTitle.setText(mUnLoadingRvData.get(position).getN());
                holder.mTitle.setTextColor(defaultUnSelectedColor);
            }
            // The tab level sets which choice (province, city or district) a row is compared with.
            switch (tabSelectPosition) {
                case 0:
                    if (isSelectLoading) {
                        if (mLoadingRvData.get(position) != null && mSelectProvice != null) {
                            // Matching is by id, not by object, so any row whose id equals the
                            // chosen one is highlighted; the "00" entries match each other this
                            // way.
                            if (mLoadingRvData.get(position).getI().equals(mSelectProvice.getI())) {
                                holder.mTitle.setTextColor(defaultSelectedColor);
                            }
                        }
                    } else {
                        if (mUnLoadingRvData.get(position) != null && mSelectProvice2 != null) {
                            if (mUnLoadingRvData.get(position).getI().equals(mSelectProvice2.getI())) {
                                holder.mTitle.setTextColor(defaultSelectedColor);
                            }
                        }
                    }
                    break;
                case 1:
                    if (isSelectLoading) {
                        if (mLoadingRvData.get(position) != null && mSelectCity != null) {
                            if (mLoadingRvData.get(position).getI().equals(mSelectCity.getI())) {
                                holder.mTitle.setTextColor(defaultSelectedColor);
                            }
                        }
                    } else {
                        if (mUnLoadingRvData.get(position) != null && mSelectCity2 != null) {
                            if (mUnLoadingRvData.get(position).getI().equals(mSelectCity2.getI())) {
                                holder.mTitle.setTextColor(defaultSelectedColor);
                            }
                        }
                    }
                    break;
                case 2:
                    if (isSelectLoading) {
                        if (mLoadingRvData.get(position) != null && mSelectDistrict != null) {
                            if (mLoadingRvData.get(position).getI().equals(mSelectDistrict.getI())) {
                                holder.mTitle.setTextColor(defaultSelectedColor);
                            }
                        }
                    } else {
                        if (mUnLoadingRvData.get(position) != null && mSelectDistrict2 != null) {
                            if (mUnLoadingRvData.get(position).getI().equals(mSelectDistrict2.getI())) {
                                holder.mTitle.setTextColor(defaultSelectedColor);
                            }
                        }
                    }
                    break;
            }
            // Freezes the tab level at bind time for the click listener below.
            final int finalTabSelectPosition = tabSelectPosition;
            holder.mTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (finalTabSelectPosition) {
                        case 0:
                            if (isSelectLoading) {
                                // A province choice stores the row, clears city and district with
                                // their scroll positions, resets the lower tab labels and names
                                // tab 0. Selecting tab 1 then calls the tab listener, which reads
                                // the new mSelectProvice to list its cities; clearing after
                                // select() would give the listener stale values.
                                mSelectProvice = mLoadingRvData.get(position);
                                mSelectCity = null;
                                mSelectDistrict = null;
                                mSelectCityPosition = 0;
                                mSelectDistrictPosition = 0;
                                mLoadingTabLayout.getTabAt(1).setText(defaultCity);
                                mLoadingTabLayout.getTabAt(2).setText(defaultDistrict);
                                mLoadingTabLayout.getTabAt(0).setText(mSelectProvice.getN());
                                //调用一次选中, 触发Tab选择事件, 执行notifyDataSetChanged刷新数据
                                mLoadingTabLayout.getTabAt(1).select();
                                // Saved so that returning to tab 0 scrolls back to this province.
                                mSelectProvicePosition = position;
                                // Refreshes the active side's header with the new path.
                                setText();
                            } else {
                                // Same province handling for the unloading side.
                                mSelectProvice2 = mUnLoadingRvData.get(position);
                                mSelectCity2 = null;
                                mSelectDistrict2 = null;
                                mSelectCityPosition2 = 0;
                                mSelectDistrictPosition2 = 0;
                                mUnLoadingTabLayout.getTabAt(1).setText(defaultCity);
                                mUnLoadingTabLayout.getTabAt(2).setText(defaultDistrict);
                                mUnLoadingTabLayout.getTabAt(0).setText(mSelectProvice2.getN());
                                //调用一次选中, 触发Tab选择事件, 执行notifyDataSetChanged刷新数据
                                mUnLoadingTabLayout.getTabAt(1).select();
                                mSelectProvicePosition2 = position;
                                setText();
                            }
                            break;
                        case 1:
                            if (isSelectLoading) {
                                // A city choice clears only the district level, labels tab 1 and
                                // selects tab 2, whose listener lists the districts of this city.
                                mSelectCity = mLoadingRvData.get(position);
                                mSelectDistrict = null;
                                mSelectDistrictPosition = 0;
                                mLoadingTabLayout.getTabAt(2).setText(defaultDistrict);
                                mLoadingTabLayout.getTabAt(1).setText(mSelectCity.getN());
                                mLoadingTabLayout.getTabAt(2).select();
                                mSelectCityPosition = position;
                                setText();
                            } else {
                                // Same city handling for the unloading side.
                                mSelectCity2 = mUnLoadingRvData.get(position);
                                mSelectDistrict2 = null;
                                mSelectDistrictPosition2 = 0;
                                mUnLoadingTabLayout.getTabAt(2).setText(defaultDistrict);
                                mUnLoadingTabLayout.getTabAt(1).setText(mSelectCity2.getN());
                                mUnLoadingTabLayout.getTabAt(2).select();
                                mSelectCityPosition2 = position;
                                setText();
                            }
                            break;
                        case 2:
                            if (isSelectLoading) {
                                // A district is the last level, so no tab changes; the adapter is
                                // refreshed here to recolor the chosen row.
                                mSelectDistrict = mLoadingRvData.get(position);
                                mLoadingTabLayout.getTabAt(2).setText(mSelectDistrict.getN());
                                //更新选中后的数据
                                notifyDataSetChanged();

                                mSelectDistrictPosition = position;
                                setText();
                                //自动切换到卸货地
                                if (mSelectProvice2 == null) {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    mUnLoadingLayout.setVisibility(View.VISIBLE);
                                    isSelectLoading = false;
                                }
                                // Called in both cases so the header colors follow the possibly
                                // changed flag.
                                setTextColor();
                            } else {
                                // An unloading district choice never switches back to the loading
                                // side.
                                mSelectDistrict2 = mUnLoadingRvData.get(position);
                                mUnLoadingTabLayout.getTabAt(2).setText(mSelectDistrict2.getN());
                                //更新选中后的数据
                                notifyDataSetChanged();

                                mSelectDistrictPosition2 = position;
                                setText();
                            }

                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the active side, in line with the data that onBindViewHolder
            // reads.
            if (isSelectLoading) {
                return mLoadingRvData.size();
            } else {
                return mUnLoadingRvData.size();
            }

        }

        /**
         * Caches the title view of the row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView mTitle;

            ViewHolder(View itemView) {
                super(itemView);
                // Every row layout must contain itemTvTitle, because binding writes to it
                // directly.
                mTitle = itemView.findViewById(R.id.itemTvTitle);
            }
        }

    }


    /**
     * 设置选中的item显示样式和数据
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Empties the active side's list, then refills it for the tab's level and scrolls to
            // the last saved position at that level.
            if (isSelectLoading) {
                mLoadingRvData.clear();
            } else {
                mUnLoadingRvData.clear();
            }
            switch (tab.getPosition()) {
                case 0:
                    if (isSelectLoading) {
                        addNotiona(mLoadingRvData);
                        // Provinces are rebuilt from the parsed bean, again after the nationwide
                        // entry.
                        mLoadingRvData.addAll(addressLoadingBean.getProvince());
                        mLoadingAdapter.notifyDataSetChanged();
                        mLoadingRvList.smoothScrollToPosition(mSelectProvicePosition);
                    } else {
                        addNotiona(mUnLoadingRvData);
                        mUnLoadingRvData.addAll(addressUnLoadingBean.getProvince());
                        mUnLoadingAdapter.notifyDataSetChanged();
                        mUnLoadingRvList.smoothScrollToPosition(mSelectProvicePosition2);
                    }
                    break;
                case 1:
                    //自动移到选中的城市
                    if (isSelectLoading) {
                        // Lists the leading entry plus the cities whose parent id equals the
                        // province id; e.g. a province with id 11 gives the cities whose p is 11,
                        // starting at index 1. With no province chosen, a toast is shown and the
                        // list stays empty.
                        if (mSelectProvice != null) {
                            addCity(mSelectProvice, mLoadingRvData);
                            for (AddressBean.ItemBean cityDataBean : addressLoadingBean.getCity()) {
                                if (cityDataBean.getP().equals(mSelectProvice.getI())) {
                                    mLoadingRvData.add(cityDataBean);
                                }
                            }
                        } else {
                            ToastUtil.showToast(getContext(), "请您先选择省份");
                        }
                        mLoadingAdapter.notifyDataSetChanged();
                        // Scrolls to the saved city position, which is 0 right after a new
                        // province.
                        mLoadingRvList.smoothScrollToPosition(mSelectCityPosition);
                    } else {
                        if (mSelectProvice2 != null) {
                            addCity(mSelectProvice2, mUnLoadingRvData);
                            for (AddressBean.ItemBean cityDataBean : addressUnLoadingBean.getCity()) {
                                if (cityDataBean.getP().equals(mSelectProvice2.getI())) {
                                    mUnLoadingRvData.add(cityDataBean);
                                }
                            }
                        } else {
                            ToastUtil.showToast(getContext(), "请您先选择省份");
                        }
                        mUnLoadingAdapter.notifyDataSetChanged();
                        mUnLoadingRvList.smoothScrollToPosition(mSelectCityPosition2);
                    }
                    break;
                case 2:
                    if (isSelectLoading) {
                        // Districts need both a province and a city; they are the leading entry
                        // plus every district whose parent id equals the city id.
                        if (mSelectProvice != null && mSelectCity != null) {
                            addCity(mSelectCity, mLoadingRvData);
                            for (AddressBean.ItemBean areaDataBean : addressLoadingBean.getDistrict()) {
                                if (areaDataBean.getP().equals(mSelectCity.getI())) {
                                    mLoadingRvData.add(areaDataBean);
                                }
                            }

                            if (mLoadingRvData.size() <= 0) {
                                mLoadingRvData.add(mSelectCity);
                            }
                        } else {
                            // Without both choices the list stays empty after the toast.
                            ToastUtil.showToast(getContext(), "请您先选择省份与城市");
                        }
                        mLoadingAdapter.notifyDataSetChanged();
                        // Scrolls to the saved district position, which is 0 right after a new
                        // city.
                        mLoadingRvList.smoothScrollToPosition(mSelectDistrictPosition);
                    } else {
                        if (mSelectProvice2 != null && mSelectCity2 != null) {
                            addCity(mSelectCity2, mUnLoadingRvData);
                            for (AddressBean.ItemBean areaDataBean : addressUnLoadingBean.getDistrict()) {
                                if (areaDataBean.getP().equals(mSelectCity2.getI())) {
                                    mUnLoadingRvData.add(areaDataBean);
                                }
                            }

                            if (mUnLoadingRvData.size() <= 0) {
                                mUnLoadingRvData.add(mSelectCity2);
                            }
                        } else {
                            ToastUtil.showToast(getContext(), "请您先选择省份与城市");
                        }
                        mUnLoadingAdapter.notifyDataSetChanged();
                        mUnLoadingRvList.smoothScrollToPosition(mSelectDistrictPosition2);
                    }
                    break;
            }
        }

        // Leaving a tab needs no work, because the next selected tab rebuilds the list.
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        // Selecting the current tab again does not rebuild the list.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * 设置当前选中的省市区显示的文字
     */
    private void setText() {
        // Joins the active side's non-null choices with " - ", e.g. only province P and city C
        // give "P - C". When nothing is chosen the text stays empty and the prompt is shown
        // instead.
        if (isSelectLoading) {
            String text = "";
            if (mSelectProvice != null) {
                text = text + mSelectProvice.getN();
            }
            if (mSelectCity != null) {
                text = text + " - " + mSelectCity.getN();
            }
            if (mSelectDistrict != null) {
                text = text + " - " + mSelectDistrict.getN();
            }
            if (PyUtils.isEmpty(text)) {
                text = "请选择";
            }
            custom_area_picker_loading_text.setText(text);
        } else {
            // Builds the same text for the unloading header.
            String text = "";
            if (mSelectProvice2 != null) {
                text = text + mSelectProvice2.getN();
            }
            if (mSelectCity2 != null) {
                text = text + " - " + mSelectCity2.getN();
            }
            if (mSelectDistrict2 != null) {
                text = text + " - " + mSelectDistrict2.getN();
            }
            if (PyUtils.isEmpty(text)) {
                text = "请选择";
            }
            custom_area_picker_unloading_text.setText(text);
        }

    }

    /**
     * 设置装货地与卸货地文字颜色
     */
    private void setTextColor() {
        // The active side's header gets the highlight color and the other header gets the muted
        // color.
        if (isSelectLoading) {
            custom_area_picker_loading_text.setTextColor(mContext.getResources().getColor(R.color.color7D3DFF));
            custom_area_picker_unloading_text.setTextColor(mContext.getResources().getColor(R.color.color999999));
        } else {
            custom_area_picker_loading_text.setTextColor(mContext.getResources().getColor(R.color.color999999));
            custom_area_picker_unloading_text.setTextColor(mContext.getResources().getColor(R.color.color7D3DFF));
        }
    }

    /**
     * Must be set before confirm for the choices to be delivered; a later call replaces the
     * earlier listener.
     */
    public void setOnAddressPickerSure(OnAddressPickerSureListener listener) {
        this.onAddressPickerSureListener = listener;
    }


    /**
     * Gets display names (getN), not ids: the loading province, city and district first, then the
     * unloading ones.
     */
    public interface OnAddressPickerSureListener {
        void onSureClick(String loadingProvince, String loadingCity, String loadingDistrict, String unloadingProvince, String unloadingCity, String unloadingDistrict);
    }

}
