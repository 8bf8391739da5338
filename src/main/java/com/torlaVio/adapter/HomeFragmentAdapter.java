/*
 * Drives a home screen list in which each entry of a JSON array picks a section layout through its
 * "viewType" code and supplies that section's data. getItemViewType maps the code to one of nine
 * row types, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * fills it. Most sections are filled from the entry's "resources" array, while the certification,
 * store, goods and ongoing sections start a RequestCenter request whose callback fills the views
 * later. Driver info is written to CarPreferences before the certification label is read back from
 * there, and a tap on that label can notify the registered HomeFragmentListener. The
 * activityTitlePosition flag is shared across binds so that only one activity section shows its
 * title.
 */
package com.torlaVio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.FindGoodsActivity;
import com.torlaVio.view.activity.waybill.OrderListActivity;
import com.torlaVio.widget.CarDialogs;

public class HomeFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The row-type constants equal the server's viewType codes 1 to 9. None of them is 0, the
     * value the default RecyclerView type returns, so an unknown code can never be taken for a
     * known section.
     */
    private final int BANNER_VIEW = 1;
    private final int CERTIFICATION_VIEW = 2;
    private final int FUNCTION_VIEW = 3;
    private final int ONGOING_VIEW = 4;
    private final int STORE_RECOMMEND_VIEW = 5;
    private final int MIDBANNER_VIEW = 6;
    private final int GOODS_RECOMMEND_VIEW = 7;
    private final int ACTIVITY_VIEW = 8;
    private final int ADVERT_VIEW = 9;

    /**
     * The caller's section array is kept by reference, so getItemCount and each bind read it as it
     * stands at that moment.
     */
    private JSONArray datas;
    /**
     * Each nested adapter field is replaced whenever its section is bound, so it only holds the
     * adapter built most recently, for whichever row that was.
     */
    private FunctionButtonAdapter functionButtonAdapter;
    private Activity activity;
    private HomeStoreRecommendAdapter storeRecommendAdapter;
    private HomeGoodsRecommendAdapter goodsRecommendAdapter;
    /**
     * These arrays hold the last "data" array from the matching request and are overwritten on
     * each successful response.
     */
    private JSONArray storeRecommend;
    private JSONArray goodsRecommend;
    private HomeNewActivityAdapter activityAdvertAdapter;
    private HomeSmallAdvertAdapter advertAdapter;
    /**
     * context serves layout managers, toasts and startActivity calls; activity is handed to the
     * nested adapters that take one and to the token dialog.
     */
    private Context context;
    private JSONArray ongoing;
    private HomeOnGoingAdapter onGoingAdapter;
    /**
     * Flag for the activity advert title. 0 means the next activity section bound shows its title;
     * otherwise it is that section's position plus one, and only that section shows the title.
     */
    private int activityTitlePosition = 0;

    /**
     * Stores the three references as given; resetting the title flag to 0 lets the first activity
     * section bound show its title.
     */
    public HomeFragmentAdapter(JSONArray datas, Context context, Activity activity) {
        this.datas = datas;
        this.context = context;
        this.activity = activity;
        setActivityTitlePosition(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch inflates with attachToRoot false so that RecyclerView attaches the row
        // itself; the holder constructors look up their child views once, and later binds reuse
        // them.
        if (viewType == BANNER_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_banner, parent, false);
            return new BannerViewHolder(view);
        } else if (viewType == CERTIFICATION_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_certification, parent, false);
            return new CertificationViewHolder(view);
        } else if (viewType == FUNCTION_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_funtion, parent, false);
            return new FunctionViewHolder(view);
        } else if (viewType == STORE_RECOMMEND_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_store_recommend, parent, false);
            return new StoreRecommendViewHolder(view);
        } else if (viewType == MIDBANNER_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_mid_banner, parent, false);
            return new MidBannerViewHolder(view);
        } else if (viewType == GOODS_RECOMMEND_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_goods_recommend, parent, false);
            return new GoodsRecommendViewHolder(view);
        } else if (viewType == ACTIVITY_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_activity_advert, parent, false);
            return new ActivityAdvertViewHolder(view);
        } else if (viewType == ADVERT_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_small_advert, parent, false);
            return new AdvertViewHolder(view);
        } else if (viewType == ONGOING_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_ongoing, parent, false);
            return new OngoingViewHolder(view);
        } else {
            // A section type this version does not know gets an empty row, which binding skips.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

    }

    /**
     * Binds one section from datas at the same position. Every branch except certification
     * rebuilds its nested adapter or banner on every bind, so scrolling a row back into
     * view repeats that work. The recommendation and ongoing branches also repeat their network
     * request.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes datas directly, so the array must not change size between
        // getItemCount and a bind. The certification, store, goods and ongoing branches never read
        // this entry.
        final JSONObject object = datas.getJSONObject(position);
        // These are separate if tests rather than an else-if chain, but the holder classes are
        // distinct, so at most one matches; the empty holder made for unknown types matches none
        // and stays blank.
        if (holder instanceof BannerViewHolder) {
            final BannerViewHolder viewHolder = (BannerViewHolder) holder;
            // The top banner gets the pages listed in its entry's "resources" array.
            initBanner(viewHolder.item_fg_home_banner, object.getJSONArray("resources"));
        }
        if (holder instanceof CertificationViewHolder) {
            final CertificationViewHolder viewHolder = (CertificationViewHolder) holder;
            // The first call only refreshes the label. A tap calls again with jump true, so the
            // listener runs only once that second request succeeds; a failure or token error never
            // reaches it.
            getDriverInfo(false, viewHolder.fg_home_to_certification_btn);
            viewHolder.fg_home_to_certification_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDriverInfo(true, viewHolder.fg_home_to_certification_btn);
                }
            });
        }
        if (holder instanceof FunctionViewHolder) {
            final FunctionViewHolder viewHolder = (FunctionViewHolder) holder;
            // A four-column vertical grid. With nested scrolling off, the inner list does not
            // scroll by itself inside the outer one, and with focus off it cannot take focus.
            GridLayoutManager manager = new GridLayoutManager(context, 4);
            manager.setOrientation(GridLayoutManager.VERTICAL);
            viewHolder.item_fg_home_funtion_rv.setLayoutManager(manager);
            viewHolder.item_fg_home_funtion_rv.setNestedScrollingEnabled(false);
            viewHolder.item_fg_home_funtion_rv.setHasFixedSize(true);
            viewHolder.item_fg_home_funtion_rv.setFocusable(false);
            functionButtonAdapter = new FunctionButtonAdapter(object.getJSONArray("resources"), activity);
            viewHolder.item_fg_home_funtion_rv.setAdapter(functionButtonAdapter);
        }
        if (holder instanceof StoreRecommendViewHolder) {
            final StoreRecommendViewHolder viewHolder = (StoreRecommendViewHolder) holder;
            // A three-column grid; GridLayoutManager lays out vertically when no orientation is
            // set.
            viewHolder.item_fg_home_store_recommend_rv.setLayoutManager(new GridLayoutManager(context, 3));
            viewHolder.item_fg_home_store_recommend_rv.setNestedScrollingEnabled(false);
            viewHolder.item_fg_home_store_recommend_rv.setHasFixedSize(true);
            viewHolder.item_fg_home_store_recommend_rv.setFocusable(false);
            // The list stays as it was until the response arrives; getStoreRecommend then sets a
            // new adapter and shows either the list or the empty view.
            getStoreRecommend(viewHolder.item_fg_home_store_recommend_rv, viewHolder.item_fg_home_store_recommend_null_view);
            viewHolder.item_fg_home_store_recommend_more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store section opens FindGoodsActivity with type 2, and the goods section
                    // opens it with type 1.
                    context.startActivity(new Intent(context, FindGoodsActivity.class).putExtra("type", 2));
                }
            });
        }
        if (holder instanceof MidBannerViewHolder) {
            final MidBannerViewHolder viewHolder = (MidBannerViewHolder) holder;
            initBanner(viewHolder.item_fg_home_mid_banner, object.getJSONArray("resources"));
        }
        if (holder instanceof GoodsRecommendViewHolder) {
            final GoodsRecommendViewHolder viewHolder = (GoodsRecommendViewHolder) holder;
            // nestedProblem installs a vertical layout manager that refuses to scroll, so the
            // whole list shows in full inside the outer list.
            nestedProblem(viewHolder.item_fg_home_goods_recommend_rv);
            getGoodsRecommend(viewHolder.item_fg_home_goods_recommend_rv, viewHolder.item_fg_home_goods_recommend_null_view);
            viewHolder.item_fg_home_goods_recommend_more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, FindGoodsActivity.class).putExtra("type", 1));
                }
            });
        }
        if (holder instanceof ActivityAdvertViewHolder) {
            final ActivityAdvertViewHolder viewHolder = (ActivityAdvertViewHolder) holder;
            nestedProblem(viewHolder.item_fg_home_activity_advert_rv);
            // A fresh HomeNewActivityAdapter is built from this section's own resources on each
            // bind.
            activityAdvertAdapter = new HomeNewActivityAdapter(object.getJSONArray("resources"), context);
            viewHolder.item_fg_home_activity_advert_rv.setAdapter(activityAdvertAdapter);
            // Only the first activity section bound after a reset to 0 shows its title. For example,
            // with three activity sections bound in order, the title is visible on the first and
            // hidden on the next two. The flag keeps that section's position, so a later rebind of
            // it shows the title again.
            if (activityTitlePosition > 0 && activityTitlePosition != position + 1) {
                viewHolder.item_fg_home_new_activity_title.setVisibility(View.GONE);
            } else {
                viewHolder.item_fg_home_new_activity_title.setVisibility(View.VISIBLE);
                // Storing position plus one keeps 0 free as the reset value, since 0 is a valid
                // position; a section at position 0 stores 1.
                activityTitlePosition = position + 1;
            }
        }
        if (holder instanceof AdvertViewHolder) {
            final AdvertViewHolder viewHolder = (AdvertViewHolder) holder;
            // A two-column vertical grid for the small adverts, set up like the function grid.
            GridLayoutManager manager = new GridLayoutManager(context, 2);
            manager.setOrientation(GridLayoutManager.VERTICAL);
            viewHolder.item_fg_home_small_advert_rv.setLayoutManager(manager);
            viewHolder.item_fg_home_small_advert_rv.setNestedScrollingEnabled(false);
            viewHolder.item_fg_home_small_advert_rv.setHasFixedSize(true);
            viewHolder.item_fg_home_small_advert_rv.setFocusable(false);
            advertAdapter = new HomeSmallAdvertAdapter(object.getJSONArray("resources"), context);
            viewHolder.item_fg_home_small_advert_rv.setAdapter(advertAdapter);
        }
        if (holder instanceof OngoingViewHolder) {
            final OngoingViewHolder viewHolder = (OngoingViewHolder) holder;
            nestedProblem(viewHolder.item_fg_home_ongoing_rv);
            // The ongoing list and its empty view are filled later by the response, in the same
            // way as the recommendation sections.
            getHomeOngoing(viewHolder.item_fg_home_ongoing_rv, viewHolder.item_fg_home_ongoing_null_view);
            viewHolder.item_fg_home_ongoing_more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more button opens the order list with index 2.
                    context.startActivity(new Intent(context, OrderListActivity.class).putExtra("index", 2));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One row per section entry; an empty array shows no rows.
        return datas.size();
    }

    /**
     * Maps the "viewType" field of each entry to a row type. A missing field reads as 0 through
     * getIntValue. Any code outside 1 to 9 falls through to the default RecyclerView type, which
     * onCreateViewHolder shows as an empty row.
     */
    @Override
    public int getItemViewType(int position) {
        // The codes are tested in the order 1, 2, 3, 5, 6, 7, 8, 9, 4, and each code matches a
        // single branch. For example, an entry with viewType 7 fails the first five tests and
        // returns GOODS_RECOMMEND_VIEW.
        if (datas.getJSONObject(position).getIntValue("viewType") == 1) {
            return BANNER_VIEW;
        } else if (datas.getJSONObject(position).getIntValue("viewType") == 2) {
            return CERTIFICATION_VIEW;
        } else if (datas.getJSONObject(position).getIntValue("viewType") == 3) {
            return FUNCTION_VIEW;
        } else if (datas.getJSONObject(position).getIntValue("viewType") == 5) {
            return STORE_RECOMMEND_VIEW;
        } else if (datas.getJSONObject(position).getIntValue("viewType") == 6) {
            return MIDBANNER_VIEW;
        } else if (datas.getJSONObject(position).getIntValue("viewType") == 7) {
            return GOODS_RECOMMEND_VIEW;
        } else if (datas.getJSONObject(position).getIntValue("viewType") == 8) {
            return ACTIVITY_VIEW;
        } else if (datas.getJSONObject(position).getIntValue("viewType") == 9) {
            return ADVERT_VIEW;
        } else if (datas.getJSONObject(position).getIntValue("viewType") == 4) {
            return ONGOING_VIEW;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * 初始化banner
     *
     * @param view
     */
    private void initBanner(RollPagerView view, JSONArray resources) {
        // Page changes animate over 500 ms. With three resources the pager gets a 5000 ms play
        // delay and a white-on-gray dot hint view; with one or zero resources the delay is 0 and
        // no hint view is set.
        view.setAnimationDurtion(500);
        if (resources.size() > 1) {
            view.setPlayDelay(5000);
            view.setHintView(new ColorPointHintView(context, Color.WHITE, Color.GRAY));
        } else {
            view.setPlayDelay(0);
            view.setHintView(null);
        }
        view.setAdapter(new BannerAdapter(view, resources, context));
        // Notifies the adapter now attached to the inner ViewPager, so that its pages are rebuilt
        // from the resources just set.
        view.getViewPager().getAdapter().notifyDataSetChanged();
    }

    /**
     * Holds the RollPagerView of the top banner layout; MidBannerViewHolder holds the same kind of
     * pager from its own layout.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {

        private RollPagerView item_fg_home_banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            item_fg_home_banner = (RollPagerView) itemView.findViewById(R.id.item_fg_home_banner);
        }
    }

    /**
     * Holds the single label that shows the driver's audit state and acts as the certification
     * button.
     */
    class CertificationViewHolder extends RecyclerView.ViewHolder {

        private TextView fg_home_to_certification_btn;

        public CertificationViewHolder(View itemView) {
            super(itemView);
            fg_home_to_certification_btn = (TextView) itemView.findViewById(R.id.fg_home_to_certification_btn);
        }
    }

    class FunctionViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView item_fg_home_funtion_rv;

        public FunctionViewHolder(View itemView) {
            super(itemView);
            item_fg_home_funtion_rv = (RecyclerView) itemView.findViewById(R.id.item_fg_home_funtion_rv);
        }
    }

    /**
     * Holds the list, its more button and the empty view; the request callback switches between
     * the list and the empty view.
     */
    class StoreRecommendViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView item_fg_home_store_recommend_rv;
        private TextView item_fg_home_store_recommend_more_btn;
        private RelativeLayout item_fg_home_store_recommend_null_view;

        public StoreRecommendViewHolder(View itemView) {
            super(itemView);
            item_fg_home_store_recommend_more_btn = (TextView) itemView.findViewById(R.id.item_fg_home_store_recommend_more_btn);
            item_fg_home_store_recommend_rv = (RecyclerView) itemView.findViewById(R.id.item_fg_home_store_recommend_rv);
            item_fg_home_store_recommend_null_view = (RelativeLayout) itemView.findViewById(R.id.item_fg_home_store_recommend_null_view);
        }
    }

    class MidBannerViewHolder extends RecyclerView.ViewHolder {

        private RollPagerView item_fg_home_mid_banner;

        public MidBannerViewHolder(View itemView) {
            super(itemView);
            item_fg_home_mid_banner = (RollPagerView) itemView.findViewById(R.id.item_fg_home_mid_banner);
        }
    }

    class GoodsRecommendViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView item_fg_home_goods_recommend_rv;
        private TextView item_fg_home_goods_recommend_more_btn;
        private RelativeLayout item_fg_home_goods_recommend_null_view;

        public GoodsRecommendViewHolder(View itemView) {
            super(itemView);
            item_fg_home_goods_recommend_more_btn = (TextView) itemView.findViewById(R.id.item_fg_home_goods_recommend_more_btn);
            item_fg_home_goods_recommend_rv = (RecyclerView) itemView.findViewById(R.id.item_fg_home_goods_recommend_rv);
            item_fg_home_goods_recommend_null_view = (RelativeLayout) itemView.findViewById(R.id.item_fg_home_goods_recommend_null_view);
        }
    }

    /**
     * The list field is found by the item_fg_home_new_activity_rv id, and the title view is hidden
     * or shown by the title flag.
     */
    class ActivityAdvertViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView item_fg_home_activity_advert_rv;
        private TextView item_fg_home_new_activity_title;

        public ActivityAdvertViewHolder(View itemView) {
            super(itemView);
            item_fg_home_new_activity_title = (TextView) itemView.findViewById(R.id.item_fg_home_new_activity_title);
            item_fg_home_activity_advert_rv = (RecyclerView) itemView.findViewById(R.id.item_fg_home_new_activity_rv);
        }
    }

    class AdvertViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView item_fg_home_small_advert_rv;

        public AdvertViewHolder(View itemView) {
            super(itemView);
            item_fg_home_small_advert_rv = (RecyclerView) itemView.findViewById(R.id.item_fg_home_small_advert_rv);
        }
    }

    /**
     * Holds the more button, the list and the empty view of the ongoing section, plus a
     * surrounding layout looked up by id.
     */
    class OngoingViewHolder extends RecyclerView.ViewHolder {

        private TextView item_fg_home_ongoing_more_btn;
        private RecyclerView item_fg_home_ongoing_rv;
        private RelativeLayout item_fg_home_ongoing_null_view;
        private RelativeLayout item_fg_home_ongoing_layout;

        public OngoingViewHolder(View itemView) {
            super(itemView);
            item_fg_home_ongoing_more_btn = (TextView) itemView.findViewById(R.id.item_fg_home_ongoing_more_btn);
            item_fg_home_ongoing_rv = (RecyclerView) itemView.findViewById(R.id.item_fg_home_ongoing_rv);
            item_fg_home_ongoing_null_view = (RelativeLayout) itemView.findViewById(R.id.item_fg_home_ongoing_null_view);
            item_fg_home_ongoing_layout = (RelativeLayout) itemView.findViewById(R.id.item_fg_home_ongoing_layout);
        }
    }

    /**
     * 获取司机信息用来判断认证按钮状态
     *
     * @param jump
     * @param textView
     */
    private void getDriverInfo(final boolean jump, final TextView textView) {
        // On success the response's string form is parsed as JSON and handed to setDriverInfo. On
        // failure the loader stops, the error message is shown as a toast and the stored audit
        // code is reset to 0, while the label keeps its text. On an invalid token the loader
        // stops, the token dialog opens, and the stored code is left as it was.
        RequestCenter.getDriverInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                setDriverInfo(object, jump, textView);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
                CarPreferences.setDriverAudit(0);
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * 设置司机信息
     *
     * @param object
     */
    private void setDriverInfo(final JSONObject object, boolean jump, final TextView textView) {
        // The loader is stopped first on every path. When PyUtils.isEmpty reports the data field
        // empty, a toast is shown and the audit code is reset to 0, and the label keeps its text.
        Loader.stopLoading();
        if (PyUtils.isEmpty(object.getString("data"))) {
            ToastUtil.showToast(context, "data null");
            CarPreferences.setDriverAudit(0);
        } else {
            JSONObject json = object.getJSONObject("data");
            // Each field is stored only when present, so a field missing from the response keeps
            // the value saved earlier.
            if (!PyUtils.isEmpty(json.getString("driverName"))) {
                CarPreferences.setUserName(json.getString("driverName"));
            }
            if (!PyUtils.isEmpty(json.getString("driverMobile"))) {
                CarPreferences.setUserPhone(json.getString("driverMobile"));
            }
            if (!PyUtils.isEmpty(json.getString("headImageUrl"))) {
                CarPreferences.setHeadImage(json.getString("headImageUrl"));
            }
            if (!PyUtils.isEmpty(json.getString("auditStatus"))) {
                CarPreferences.setDriverAudit(json.getIntValue("auditStatus"));
            }
            if (!PyUtils.isEmpty(json.getString("driverId"))) {
                CarPreferences.setUserID(json.getString("driverId"));
            }
            if (!PyUtils.isEmpty(json.getString("nickname"))) {
                CarPreferences.setNikeName(json.getString("nickname"));
            }
            // The label follows the stored code, not the response, so when auditStatus is absent
            // an earlier value decides it. For example, a response with auditStatus 1 stores 1 and
            // selects the case 1 text. Codes outside -2 to 2 leave the text unchanged.
            switch (CarPreferences.getDriverAudit()) {
                case -2:
                    textView.setText("已冻结 >");
                    break;
                case -1:
                    textView.setText("审核失败 >");
                    break;
                case 0:
                    textView.setText("立即去认证 >");
                    break;
                case 1:
                    textView.setText("审核中 >");
                    break;
                case 2:
                    textView.setText("已认证 >");
                    break;
            }
        }
        // The jump is made whether or not data was present, and is skipped when no listener has
        // been set.
        if (jump) {
            if (homeFragmentListener != null) {
                homeFragmentListener.onCertificationJump();
            }
        }
    }

    /**
     * 获取首页推荐货源
     *
     * @param recommendRv
     * @param nullView
     */
    private void getStoreRecommend(final RecyclerView recommendRv, final RelativeLayout nullView) {
        // Each success parses the body, keeps its "data" array and sets a new adapter on the list.
        // For example, an empty array hides the list and shows the empty view, while three items
        // show the list. A failure only shows a toast and leaves both views as they were.
        RequestCenter.getStoreRecommend(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                storeRecommend = object.getJSONArray("data");
                storeRecommendAdapter = new HomeStoreRecommendAdapter(storeRecommend, context);
                recommendRv.setAdapter(storeRecommendAdapter);

                if (storeRecommend.size() > 0) {
                    recommendRv.setVisibility(View.VISIBLE);
                    nullView.setVisibility(View.GONE);
                } else {
                    recommendRv.setVisibility(View.GONE);
                    nullView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                CarDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * 获取运途推荐货源
     *
     * @param recommendRv
     * @param nullView
     */
    private void getGoodsRecommend(final RecyclerView recommendRv, final RelativeLayout nullView) {
        // Works like getStoreRecommend, but the goods adapter is given the Activity rather than
        // the Context.
        RequestCenter.getGoodsRecommend(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                goodsRecommend = object.getJSONArray("data");
                goodsRecommendAdapter = new HomeGoodsRecommendAdapter(goodsRecommend, activity);
                recommendRv.setAdapter(goodsRecommendAdapter);

                if (goodsRecommend.size() > 0) {
                    recommendRv.setVisibility(View.VISIBLE);
                    nullView.setVisibility(View.GONE);
                } else {
                    recommendRv.setVisibility(View.GONE);
                    nullView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                CarDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * Callers that reload the list should pass 0. For example, passing 3 hides the title on every
     * activity section except the one at position 2.
     */
    public void setActivityTitlePosition(int activityTitlePosition) {
        this.activityTitlePosition = activityTitlePosition;
    }

    /**
     * 进行中订单
     *
     * @param ongoingRv
     * @param nullView
     */
    private void getHomeOngoing(final RecyclerView ongoingRv, final RelativeLayout nullView) {
        // Each success parses the body, builds a HomeOnGoingAdapter from its "data" array and
        // shows either the list or the empty view, depending on whether that array has items.
        RequestCenter.getHomeOngoing(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                ongoing = object.getJSONArray("data");
                onGoingAdapter = new HomeOnGoingAdapter(ongoing, activity);
                ongoingRv.setAdapter(onGoingAdapter);

                if (ongoing.size() > 0) {
                    ongoingRv.setVisibility(View.VISIBLE);
                    nullView.setVisibility(View.GONE);
                } else {
                    ongoingRv.setVisibility(View.GONE);
                    nullView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                CarDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * 禁止滑动
     *
     * @param view
     */
    private void nestedProblem(RecyclerView view) {
        // Builds a vertical LinearLayoutManager whose canScrollVertically always returns false, so
        // drags reach the outer list. It is installed anew on every bind, replacing any manager
        // set before.
        view.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        view.setNestedScrollingEnabled(false);
        view.setHasFixedSize(true);
        view.setFocusable(false);
    }

    /**
     * Null until setHomeFragmentListener is called; setDriverInfo checks for null before making
     * the jump.
     */
    private HomeFragmentListener homeFragmentListener;

    /**
     * Registers the receiver of the certification jump; a later call replaces the earlier
     * listener.
     */
    public void setHomeFragmentListener(HomeFragmentListener homeFragmentListener) {
        this.homeFragmentListener = homeFragmentListener;
    }

    /**
     * 认证接口
     */
    public interface HomeFragmentListener {

        /**
         * 认证界面跳转
         */
        void onCertificationJump();
    }
}
