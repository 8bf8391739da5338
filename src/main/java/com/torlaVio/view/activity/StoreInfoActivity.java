/*
 * Shows one store's profile, fetched by the storeId passed in the Intent, along with two
 * switchable tabs of store projects and orders. onCreate shows a loading overlay, binds the views,
 * opens the project tab and starts a chain of two requests. getStoreInfo stores the response data
 * in storeData, then checkSigning sets isSigning, then setView fills the page and hides the
 * overlay. Click handlers for calling, the photo viewer, chat and signing all read storeData, so
 * they rely on that chain having finished. A signing result of 10002 closes this screen and opens
 * the goods search.
 */
package com.torlaVio.view.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.donkingliang.labels.LabelsView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.CircleImageView;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.waybill.PhotoViewActivity;
import com.torlaVio.view.fragment.store.OrderFragment;
import com.torlaVio.view.fragment.store.ProjectFragment;
import com.torlaVio.widget.CarDialogs;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.List;

public class StoreInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Support fragment manager that the tab methods use to add, show and hide the two tab
     * fragments inside store_info_data_layout.
     */
    private FragmentManager fm;

    /**
     * The "data" object from the store info response. It stays null until getStoreInfo succeeds,
     * and the click handlers and setView read their fields from it.
     */
    private JSONObject storeData;

    /**
     * Created lazily the first time each tab is opened and then reused. A null value means that
     * tab has never been shown.
     */
    private OrderFragment orderFragment;
    private ProjectFragment projectFragment;

    /**
     * Store id from the launching Intent. It is used for both requests and both fragments, and it
     * is passed on to SigningActivity.
     */
    private String storeId;

    /**
     * Set by checkSigning. When true, the signing button reads as followed and its clicks are
     * ignored.
     */
    private boolean isSigning = false;

    /**
     * Store photo URLs taken from "intrList" in setView, or an empty array. It drives the three
     * thumbnail slots and the photo viewer.
     */
    private JSONArray storeImage;

    private LinearLayout store_content_layout;

    private NavigationBarView store_info_bar;
    private TextView store_info_call;

    private ImageView store_info_top_bg;
    private ImageView store_info_top_bg2;
    private CircleImageView store_info_logo;
    private TextView store_info_fans_num;
    private TextView store_info_order_num;
    private TextView store_info_store_name;
    private LabelsView store_info_store_label;
    private ExpandableTextView store_info_store_desc;
    private ImageView store_info_security_img;
    private ImageView store_info_proprietary_img;
    private ImageView store_info_hot_activity;

    private LinearLayout store_info_store_image_layout;
    private RoundedImageView store_info_store_image1;
    private RoundedImageView store_info_store_image2;
    private RoundedImageView store_info_store_image3;

    private TextView store_info_signing;

    private TextView store_info_project_text;
    private TextView store_info_order_text;
    private View store_info_project_line;
    private View store_info_order_line;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Restored tab fragments would be untracked by the fields below and lie under new ones:
        // the tabs are built afresh instead, as on a first start.
        super.onCreate(null);

        setContentView(R.layout.activity_store_info);
        // The overlay stays up until setView finishes or one of the request callbacks stops it on
        // an error.
        Loader.showLoading(context, getApplication());
        initView();
        // The project tab is opened before any data arrives. The fragment only needs storeId,
        // which initView has already read.
        clickProjectLayout();
        // Starts the request chain that ends in setView.
        getStoreInfo();
    }

    private void initView() {

        fm = getSupportFragmentManager();

        // Read here, before any fragment or request uses it.
        storeId = getIntent().getStringExtra("storeId");

        store_content_layout = (LinearLayout) findViewById(R.id.store_content_layout);
        store_info_bar = (NavigationBarView) findViewById(R.id.store_info_bar);
        store_info_bar.setTitle("货站详情");
        store_info_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        store_info_call = (TextView) findViewById(R.id.store_info_call);
        store_info_call.setOnClickListener(this);

        store_info_top_bg = (ImageView) findViewById(R.id.store_info_top_bg);
        store_info_top_bg2 = (ImageView) findViewById(R.id.store_info_top_bg2);
        store_info_logo = (CircleImageView) findViewById(R.id.store_info_logo);
        store_info_fans_num = (TextView) findViewById(R.id.store_info_fans_num);
        store_info_order_num = (TextView) findViewById(R.id.store_info_order_num);
        store_info_store_name = (TextView) findViewById(R.id.store_info_store_name);
        store_info_store_label = (LabelsView) findViewById(R.id.store_info_store_label);
        store_info_store_desc = (ExpandableTextView) findViewById(R.id.store_info_store_desc);
        store_info_security_img = (ImageView) findViewById(R.id.store_info_security_img);
        store_info_proprietary_img = (ImageView) findViewById(R.id.store_info_proprietary_img);
        store_info_hot_activity = (ImageView) findViewById(R.id.store_info_hot_activity);

        store_info_store_image_layout = (LinearLayout) findViewById(R.id.store_info_store_image_layout);
        store_info_store_image1 = (RoundedImageView) findViewById(R.id.store_info_store_image1);
        store_info_store_image1.setOnClickListener(this);
        store_info_store_image2 = (RoundedImageView) findViewById(R.id.store_info_store_image2);
        store_info_store_image2.setOnClickListener(this);
        store_info_store_image3 = (RoundedImageView) findViewById(R.id.store_info_store_image3);
        store_info_store_image3.setOnClickListener(this);

        findViewById(R.id.store_info_send_message).setOnClickListener(this);

        store_info_signing = (TextView) findViewById(R.id.store_info_signing);
        store_info_signing.setOnClickListener(this);

        findViewById(R.id.store_info_project_layout).setOnClickListener(this);
        findViewById(R.id.store_info_order_layout).setOnClickListener(this);
        store_info_project_text = (TextView) findViewById(R.id.store_info_project_text);
        store_info_order_text = (TextView) findViewById(R.id.store_info_order_text);
        store_info_project_line = findViewById(R.id.store_info_project_line);
        store_info_order_line = findViewById(R.id.store_info_order_line);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_info_project_layout:
                clickProjectLayout();
                break;
            case R.id.store_info_order_layout:
                clickOrderLayout();
                break;
            case R.id.store_info_call:
                // The dial Intent is only built when the store has a mobile number. Otherwise a
                // toast is shown and nothing is dialled.
                if (PyUtils.isEmpty(storeData.getString("mobile"))) {
                    ToastUtil.showToast(context, "货站电话 = null");
                    return;
                }
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + storeData.getString("mobile"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case R.id.store_info_store_image1:
                showBigPhoto(0);
                break;
            case R.id.store_info_store_image2:
                showBigPhoto(1);
                break;
            case R.id.store_info_store_image3:
                showBigPhoto(2);
                break;
            case R.id.store_info_send_message:
                startConversation();
                break;
            case R.id.store_info_signing:
                // A store that is already signed or followed cannot be signed again from this
                // screen.
                if (isSigning) return;
                // Only a driver audit state of 2 may continue. Any other state shows the
                // certification dialog instead.
                if (CarPreferences.getDriverAudit() != 2) {
                    CarDialogs.showCertificationStateDialog(context);
                    return;
                }
                // The fan and order counts default to 0 when the field is missing or empty, so
                // getInteger is only called when the field has a value.
                int storeFans = 0;
                if (!PyUtils.isEmpty(storeData.getString("fanSum"))) {
                    storeFans = storeData.getInteger("fanSum");
                }
                int storeOrder = 0;
                if (!PyUtils.isEmpty(storeData.getString("orderSum"))) {
                    storeOrder = storeData.getInteger("orderSum");
                }
                Intent intent = new Intent(context, SigningActivity.class).putExtra("storeId", storeId)
                        .putExtra("logo", storeData.getString("shopLogoUrl"))
                        .putExtra("storeName", storeData.getString("storeName"))
                        .putExtra("storeFans", storeFans)
                        .putExtra("storeOrder", storeOrder)
                        .putExtra("type", storeData.getString("storeType"));
                // Request code 10001 is matched in onActivityResult.
                startActivityForResult(intent, 10001);
                break;
        }
    }

    /**
     * Opens the full-screen viewer at the tapped slot. Each URL is wrapped as {"imgUrl": url}, so
     * a two-image store sends a two-element array, and index 1 opens on the second image. The slot
     * index lines up with the array because setView fills slots in array order.
     */
    private void showBigPhoto(int index) {
        JSONArray image = new JSONArray();
        for (int i = 0; i < storeImage.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imgUrl", storeImage.getString(i));
            image.add(jsonObject);
        }
        context.startActivity(new Intent(context, PhotoViewActivity.class)
                .putExtra("images", image.toString())
                .putExtra("index", index));
    }


    /**
     * Opens a one-to-one chat with the store and then closes this screen. The peer id is the
     * store's "cid" with a "c_" prefix, and the name falls back to a default label when storeName
     * is empty.
     */
    public void startConversation() {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(TIMConversationType.C2C);
        chatInfo.setId("c_" + storeData.getString("cid"));
        if (PyUtils.isEmpty(storeData.getString("storeName"))) {
            chatInfo.setChatName("未设置昵称");
        } else {
            chatInfo.setChatName(storeData.getString("storeName"));
        }
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("sendMessage", true);
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * First step of the load chain. An empty "data" field or a failure stops the overlay and shows
     * a toast, and setView never runs. On success, control goes on to checkSigning.
     */
    private void getStoreInfo() {
        RequestCenter.getStoreInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "store info null");
                    return;
                }
                storeData = jsonObject.getJSONObject("data");
                checkSigning();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }

        }, storeId);
    }


    /**
     * Second step of the load chain. It works out isSigning, labels the signing button, then calls
     * setView.
     */
    private void checkSigning() {
        RequestCenter.checkSigning(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // A missing "data" field counts as not signed. Otherwise the boolean value is used
                // as it is.
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    isSigning = false;
                } else {
                    isSigning = jsonObject.getBoolean("data");
                }
                if (isSigning) {
                    store_info_signing.setText("已关注");
                } else {
                    store_info_signing.setText("签约TA");
                }
                setView();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                // This one server message is treated as not signed, and the page still renders.
                // Any other failure stops the overlay and leaves the content hidden.
                if (failuer.getEmsg().toString().equals("司机未定约店铺")) {
                    isSigning = false;
                    if (isSigning) {
                        store_info_signing.setText("已关注");
                    } else {
                        store_info_signing.setText("签约TA");
                    }
                    setView();
                } else {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, failuer.getEmsg().toString());
                }
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, storeId);
    }


    /**
     * Fills every header widget from storeData and reveals the content layout. Missing fields fall
     * back to defaults, and an absent store image list becomes an empty array.
     */
    private void setView() {
        store_info_call.setVisibility(View.VISIBLE);
        //货站logo
        if (!PyUtils.isEmpty(storeData.getString("shopLogoUrl"))) {
            Picasso.with(context).load(storeData.getString("shopLogoUrl")).into(store_info_logo);
        }
        //粉丝
        if (!PyUtils.isEmpty(storeData.getString("fanSum"))) {
            store_info_fans_num.setText("打赏关注 " + storeData.getString("fanSum"));
        } else {
            store_info_fans_num.setText("打赏关注 0");
        }
        //下单
        if (!PyUtils.isEmpty(storeData.getString("orderSum"))) {
            store_info_order_num.setText("累计下单 " + storeData.getString("orderSum"));
        } else {
            store_info_order_num.setText("累计下单 0");
        }
        //货站名
        store_info_store_name.setText(storeData.getString("storeName"));
        //标签
        if (!PyUtils.isEmpty(storeData.getString("storeLabel"))) {
            String label = storeData.getString("storeLabel");
            List<String> labelList = new ArrayList<String>();
            // The label string is split on commas, so "a,b,c" becomes three labels.
            for (int i = 0; i < label.split(",").length; i++) {
                labelList.add(label.split(",")[i]);
            }
            store_info_store_label.setLabels(labelList);
        } else {
            store_info_store_label.setVisibility(View.GONE);
        }
        //简介
        if (!PyUtils.isEmpty(storeData.getString("storeSummary"))) {
            store_info_store_desc.setContent("货站简介：" + storeData.getString("storeSummary"));
        } else {
            store_info_store_desc.setContent("货站简介：暂无货站简介");
        }
        //图标
        int storeType = storeData.getIntValue("storeType");
        if (storeType == 2 || storeType == 3 || storeType == 4) {
            store_info_proprietary_img.setVisibility(View.VISIBLE);
        } else {
            store_info_proprietary_img.setVisibility(View.GONE);
        }
        int shopAuthStatus;
        // A missing actualStatus is treated as 1, which hides the security icon. Only 2 or 3 show
        // it.
        if (PyUtils.isEmpty(storeData.getString("actualStatus"))) {
            shopAuthStatus = 1;
        } else {
            shopAuthStatus = storeData.getIntValue("actualStatus");
        }
        if (shopAuthStatus == 2 || shopAuthStatus == 3) {
            store_info_security_img.setVisibility(View.VISIBLE);
        } else {
            store_info_security_img.setVisibility(View.GONE);
        }
        if (!PyUtils.isEmpty(storeData.getString("shopActivityLogoUrl"))) {
            Picasso.with(context).load(storeData.getString("shopActivityLogoUrl")).into(store_info_hot_activity);
            store_info_hot_activity.setVisibility(View.VISIBLE);
        } else {
            store_info_hot_activity.setVisibility(View.GONE);
        }
        //货站图片
        if (!PyUtils.isEmpty(storeData.getString("intrList"))) {
            // storeImage is set here before any thumbnail is loaded or showBigPhoto can be called.
            // The empty-array fallback keeps the size checks below from failing.
            storeImage = storeData.getJSONArray("intrList");
        } else {
            storeImage = new JSONArray();
        }
        if (!PyUtils.isEmpty(storeData.getString("headBackgroundUrl"))) {
            // Both header images load the same background URL. The block below decides which one
            // is visible.
            Picasso.with(context).load(storeData.getString("headBackgroundUrl")).into(store_info_top_bg);
            Picasso.with(context).load(storeData.getString("headBackgroundUrl")).into(store_info_top_bg2);
        }
        if (storeImage.size() == 0) {
            store_info_store_image_layout.setVisibility(View.GONE);
        } else {
            store_info_store_image_layout.setVisibility(View.VISIBLE);
            // Slots are filled in order from index 0. Sizes above three fill the three slots with
            // the first three images.
            switch (storeImage.size()) {
                default:
                case 3:
                    Picasso.with(context).load(storeImage.getString(0)).into(store_info_store_image1);
                    Picasso.with(context).load(storeImage.getString(1)).into(store_info_store_image2);
                    Picasso.with(context).load(storeImage.getString(2)).into(store_info_store_image3);
                    store_info_store_image1.setVisibility(View.VISIBLE);
                    store_info_store_image2.setVisibility(View.VISIBLE);
                    store_info_store_image3.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    Picasso.with(context).load(storeImage.getString(0)).into(store_info_store_image1);
                    Picasso.with(context).load(storeImage.getString(1)).into(store_info_store_image2);
                    store_info_store_image1.setVisibility(View.VISIBLE);
                    store_info_store_image2.setVisibility(View.VISIBLE);
                    store_info_store_image3.setVisibility(View.GONE);
                    break;
                case 1:
                    Picasso.with(context).load(storeImage.getString(0)).into(store_info_store_image1);
                    store_info_store_image1.setVisibility(View.VISIBLE);
                    store_info_store_image2.setVisibility(View.GONE);
                    store_info_store_image3.setVisibility(View.GONE);
                    break;
            }
        }
        // The second header image is used when the label, the summary or the image list is empty.
        // The first is used only when all three are present.
        if (PyUtils.isEmpty(storeData.getString("storeLabel")) || PyUtils.isEmpty(storeData.getString("storeSummary")) || storeImage.size() <= 0) {
            store_info_top_bg.setVisibility(View.GONE);
            store_info_top_bg2.setVisibility(View.VISIBLE);
        } else {
            store_info_top_bg.setVisibility(View.VISIBLE);
            store_info_top_bg2.setVisibility(View.GONE);
        }
        // End of the load chain. The overlay is hidden and the store content becomes visible.
        Loader.stopLoading();
        store_content_layout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10002 from the signing screen (request 10001) acts here. This screen
        // closes, and the goods screen opens with type 2.
        if (requestCode == 10001 && resultCode == 10002) {
            finish();
            startActivity(new Intent(context, FindGoodsActivity.class).putExtra("type", 2));
        }
    }


    /**
     * Switches to the project tab. It styles the tab headers, hides the order fragment, then adds
     * the project fragment on first use or shows the existing one, all in one transaction.
     */
    private void clickProjectLayout() {
        FragmentTransaction transaction = fm.beginTransaction();
        store_info_project_text.setTextColor(getResources().getColor(R.color.color333333));
        store_info_order_text.setTextColor(getResources().getColor(R.color.color666666));
        store_info_project_line.setVisibility(View.VISIBLE);
        store_info_order_line.setVisibility(View.GONE);
        store_info_project_text.setTypeface(Typeface.DEFAULT_BOLD);
        store_info_order_text.setTypeface(Typeface.DEFAULT);
        hideFragment(orderFragment, transaction);
        if (projectFragment == null) {
            projectFragment = new ProjectFragment();
            projectFragment.setShopId(storeId);
            // The fragment is added only once. Later switches show and hide it, so its state is
            // kept between tab changes.
            transaction.add(R.id.store_info_data_layout, projectFragment);
        } else {
            transaction.show(projectFragment);
        }
        transaction.commit();
    }


    //订单


    private void clickOrderLayout() {
        // Mirror of clickProjectLayout for the order tab. It hides the project fragment and adds
        // or shows the order fragment.
        FragmentTransaction transaction = fm.beginTransaction();
        store_info_order_text.setTextColor(getResources().getColor(R.color.color333333));
        store_info_project_text.setTextColor(getResources().getColor(R.color.color666666));
        store_info_order_line.setVisibility(View.VISIBLE);
        store_info_project_line.setVisibility(View.GONE);
        store_info_order_text.setTypeface(Typeface.DEFAULT_BOLD);
        store_info_project_text.setTypeface(Typeface.DEFAULT);
        hideFragment(projectFragment, transaction);
        if (orderFragment == null) {
            orderFragment = new OrderFragment();
            orderFragment.setShopId(storeId);
            transaction.add(R.id.store_info_data_layout, orderFragment);
        } else {
            transaction.show(orderFragment);
        }
        transaction.commit();
    }


    /**
     * Skips a fragment that has not been created yet, since that tab was never opened.
     */
    private void hideFragment(Fragment fragment, FragmentTransaction ft) {
        if (null != fragment) {
            ft.hide(fragment);
        }
    }
}
