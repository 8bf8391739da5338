/*
 * Shows one chat conversation with a card for the other party's shop above the message list, and
 * sends text, quick-reply and location messages into it. onCreate reads the ChatInfo from the
 * intent extras first, then initView sets up the navigation bar, the shop card, the UIKit
 * ChatLayout and its extra input actions, and may send a default message last. The shop card fills
 * in later: getShopInfo stores the response in shopInfo and calls setShopInfo. The click handlers
 * read shopInfo and signingStatus and do nothing until it arrives. Picked locations come back
 * through onActivityResult and are sent as a JSON custom element.
 */
package com.torlaVio.view.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.CircleImageView;
import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.im.ChatLayoutHelper;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.FinalText;
import com.torlaVio.widget.CarDialogs;
import com.torlaVio.widget.QuickMessageView;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.Set;

public class MessageActivity extends BaseActivity {
    private NavigationBarView message_bar;
    private CircleImageView message_shop_logo;
    private TextView message_shop_name, message_shop_project, message_shop_signing;
    private ImageView message_shop_hot_activity;
    private RelativeLayout message_shop_layout;
    private ChatLayout message_chat_layout;
    /**
     * Read from the serializable "chatInfo" extra; its id picks the shop lookup and its chat name
     * becomes the navigation title.
     */
    private ChatInfo mChatInfo;//传过来的值

    /**
     * Stays null until getShopInfo gets non-empty data; every click handler checks it before
     * opening StoreInfoActivity.
     */
    private JSONObject shopInfo;//店铺信息

    /**
     * Changed only by setShopInfo when the response has a non-empty signingStatus, so a missing
     * field keeps the earlier value.
     */
    private int signingStatus = 0;//0 未关注，其他为已关注

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Must run before initView, which reads mChatInfo for the chat layout, the title and the
        // shop lookup.
        chat(getIntent());
        // Without a chat (e.g. a notification with no chatInfo extra) there is nothing to show.
        if (mChatInfo == null) {
            finish();
            return;
        }
        initView();


    }

    private void initView() {

        message_bar = findViewById(R.id.message_bar);
        message_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                // Clears the shared FinalText.currentChatId when the conversation is left through
                // the toolbar's back button.
                finish();
                FinalText.currentChatId = "";
            }

            @Override
            public void onRightClick() {

            }
        });
        message_shop_layout = findViewById(R.id.message_shop_layout);
        message_shop_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the shop data has loaded are ignored; a loaded shop without a shopId
                // shows a toast instead of opening the store page.
                if (shopInfo != null) {
                    if (PyUtils.isEmpty(shopInfo.getString("shopId"))) {
                        ToastUtil.showToast(context, "该货主未创建货站");
                        return;
                    }
                    startActivity(new Intent(context, StoreInfoActivity.class).putExtra("storeId", shopInfo.getString("shopId")));
                }

            }
        });
        message_shop_logo = findViewById(R.id.message_shop_logo);
        message_shop_name = findViewById(R.id.message_shop_name);
        message_shop_hot_activity = findViewById(R.id.message_shop_hot_activity);
        message_shop_project = findViewById(R.id.message_shop_project);
        message_shop_signing = findViewById(R.id.message_shop_signing);
        message_shop_signing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow button only opens the store page when status is 0 and the data has
                // loaded; once the shop is followed the button does nothing.
                if (signingStatus != 0 || shopInfo == null) {
                    return;
                }
                //                未关注时跳转到货主详情
                startActivity(new Intent(context, StoreInfoActivity.class).putExtra("storeId", shopInfo.getString("shopId")));

            }
        });


        message_chat_layout = findViewById(R.id.message_chat_layout);
        // 传入刚才的 ChatInfo
        message_chat_layout.initDefault();

        // Setting the ChatInfo loads this conversation; each successful send below sets it again
        // to refresh the list.
        message_chat_layout.setChatInfo(mChatInfo);
        // The activity's own NavigationBarView carries the title, so the ChatLayout's built-in
        // title bar is hidden.
        message_chat_layout.getTitleBar().setVisibility(View.GONE);
        // 自定义消息渲染时，可以使用 setOnCustomMessageDrawListener 来定义一系列消息的externalMessageType
        // 消息类型值可由开发者自行定义，ChatLayoutHelper.CustomMessageDraw为开发者提供的示例
        // 右侧消息气泡背景图
        message_chat_layout.getMessageLayout().setRightBubble(getResources().getDrawable(R.drawable.card_dbd1ee));
        // 左侧消息气泡背景图
        message_chat_layout.getMessageLayout().setLeftBubble(getResources().getDrawable(R.drawable.card_ffffff));
        message_chat_layout.getMessageLayout().setOnCustomMessageDrawListener(new ChatLayoutHelper.CustomMessageDraw());

        //启用发送文件消息能力
        message_chat_layout.getInputLayout().disableSendFileAction(false);

        // 以下为增加更多扩展操作
        addMoreView();
        // 根据会话名更新标题
        message_bar.setTitle(mChatInfo.getChatName());

//        设置头像点击事件
        message_chat_layout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            //消息长按事件
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                // Only messages of type 0 are copied: their first element is cast to TIMTextElem
                // and its text goes to the system clipboard. Long presses on other types do
                // nothing.
                if (messageInfo.getMsgType() == 0) {
                    // 将message设置到系统剪贴板
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", ((TIMTextElem) messageInfo.getTIMMessage().getElement(0)).getText());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_LONG).show();
                }

            }

            //头像点击事件
            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                // Only the other party's avatar reacts, and it uses the same shopId checks as the
                // header click.
                if (!messageInfo.isSelf() && shopInfo != null) {
                    if (PyUtils.isEmpty(shopInfo.getString("shopId"))) {
                        ToastUtil.showToast(context, "该货主未创建货站");
                        return;
                    }
                    startActivity(new Intent(context, StoreInfoActivity.class).putExtra("storeId", shopInfo.getString("shopId")));

                }
            }
        });


        // For the chat id "pyps" no lookup is made and the shop card is hidden; every other id
        // triggers getShopInfo.
        if (!mChatInfo.getId().equals("pyps")) {
            getShopInfo();
        } else {
            message_shop_layout.setVisibility(View.GONE);
        }

//        发送消息
        sendMessage();

    }

    //    按需发送一条默认消息
    private void sendMessage() {
        // Reads the boolean extra "sendMessage", which defaults to false. Only a true value sends
        // the fixed greeting, once per initView.
        boolean sendMessage = getIntent().getBooleanExtra("sendMessage", false);
        if (sendMessage) {
            TIMTextElem elem = new TIMTextElem();
            elem.setText("老板，多来几单，万一成了呢！");
            TIMMessage message = new TIMMessage();//消息对象
            message.addElement(elem);//添加文本元素
            MessageInfo info = new MessageInfo();
            info.setTIMMessage(message);

            // 发送消息
            message_chat_layout.getChatManager().sendMessage(info, true, new IUIKitCallBack() {
                @Override
                public void onSuccess(Object data) {
                    // 消息发送成功，刷新会话
                    message_chat_layout.setChatInfo(mChatInfo);
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                }
            });

        }
    }

    /**
     * Adds two entries to the input's "more" panel: location, which opens SendLocationActivity
     * with request code 10001, and quick message, which pops up a QuickMessageView.
     */
    private void addMoreView() {
        InputMoreActionUnit action = new InputMoreActionUnit();
        action.setIconResId(R.drawable.im_location);
        action.setTitleId(R.string.location_tv);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult only sends a location when this request code, 10001, comes back
                // with result code 10022.
                startActivityForResult(new Intent(context, SendLocationActivity.class), 10001);
            }
        });
        message_chat_layout.getInputLayout().addAction(action);

//        快捷消息
        InputMoreActionUnit quickMessageAction = new InputMoreActionUnit();
        quickMessageAction.setIconResId(R.drawable.im_location);
        quickMessageAction.setTitleId(R.string.quick_message_tv);
        quickMessageAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen quick text is wrapped in a single TIMTextElem and sent like a typed
                // message, and the chat refreshes on success.
                QuickMessageView messageView = new QuickMessageView(context, new QuickMessageView.OnQuickMessageListener() {
                    @Override
                    public void quickMessage(String message) {
                        MessageInfo info = new MessageInfo();
                        TIMMessage timMessage = new TIMMessage();
                        TIMTextElem elem = new TIMTextElem();
                        elem.setText(message);
                        timMessage.addElement(elem);
                        info.setTIMMessage(timMessage);

                        // 发送消息
                        message_chat_layout.getChatManager().sendMessage(info, true, new IUIKitCallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                // 消息发送成功，刷新会话
                                message_chat_layout.setChatInfo(mChatInfo);
                            }

                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                            }
                        });
                    }
                });
                messageView.show();
            }

        });
        message_chat_layout.getInputLayout().addAction(quickMessageAction);
    }

    /**
     * Logs every extra, then takes mChatInfo from the "chatInfo" extra; when that is missing, the
     * only effect here is a log line, and without any extras mChatInfo stays null.
     */
    private void chat(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String ext = bundle.getString("ext");
        Log.e(TAG, "huawei push custom data ext: " + ext);
        // 解析用户定义的 key-value 键值对用法
        Set<String> keys = bundle.keySet();
        if (keys != null) {
            for (String key : keys) {
                // Bundle.getString returns null for values that are not Strings, so non-string
                // extras are logged as null.
                String values = bundle.getString(key);
                Log.e(TAG, "oppo push custom data key: " + key + " value: " + values);
            }
        }
        mChatInfo = (ChatInfo) bundle.getSerializable("chatInfo");
        if (mChatInfo == null) {
            Log.e(TAG, "mChatInfo == null");
        }

    }


    //    获取shop信息
    private void getShopInfo() {
        // The request id is the chat id without its first two characters; for example, "ab1024"
        // sends "1024".
        RequestCenter.idCheckId(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // When the data field is empty, shopInfo stays null, so header and avatar taps
                // stay inert.
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    ToastUtil.showToast(context, " data = null");
                    return;
                }
                // shopInfo is stored before the shopId check. With an empty shopId the card is
                // hidden, but an avatar tap still shows the no-station toast.
                shopInfo = jsonObject.getJSONObject("data");
                if (PyUtils.isEmpty(shopInfo.getString("shopId"))) {
                    message_shop_layout.setVisibility(View.GONE);
                    return;
                }
                message_shop_layout.setVisibility(View.VISIBLE);
                setShopInfo();

            }

            @Override
            public void onFailure(OkHttpException failuer) {
                // A failure only shows a toast; shopInfo and the card keep their current state.
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, mChatInfo.getId().substring(2));
    }

    //    设置shop信息
    private void setShopInfo() {
        // Missing counters default to "0". For example, with projectSum absent, lineSum "3" and
        // orderSum "12", the card shows "固定项目 0 | 线路 3 | 下单 12".
        String projectSum = PyUtils.isEmpty(shopInfo.getString("projectSum")) ? "0" : shopInfo.getString("projectSum");
        String lineSum = PyUtils.isEmpty(shopInfo.getString("lineSum")) ? "0" : shopInfo.getString("lineSum");
        String orderSum = PyUtils.isEmpty(shopInfo.getString("orderSum")) ? "0" : shopInfo.getString("orderSum");
        // The logo is loaded only when a URL is present; otherwise the image view keeps what the
        // layout gave it.
        if (!PyUtils.isEmpty(shopInfo.getString("shopLogoUrl"))) {
            Picasso.with(context).load(shopInfo.getString("shopLogoUrl")).into(message_shop_logo);
        }

        message_shop_name.setText(shopInfo.getString("storeName"));
        message_shop_project.setText("固定项目 " + projectSum + " | 线路 " + lineSum + " | 下单 " + orderSum);
        // getInteger returns null when the field is absent, and unboxing null into the int would
        // throw; the emptiness check keeps the current value instead.
        if (!PyUtils.isEmpty(shopInfo.getString("signingStatus"))) {
            signingStatus = shopInfo.getInteger("signingStatus");
        }

//        根据关注状态设置文字
        if (signingStatus == 0) {
            message_shop_signing.setText("关注");
        } else {
            message_shop_signing.setText("已关注");
        }

        // The activity badge is shown only when there is an activity logo URL, and is hidden
        // explicitly otherwise.
        if (!PyUtils.isEmpty(shopInfo.getString("shopActivityLogoUrl"))) {
            Picasso.with(context).load(shopInfo.getString("shopActivityLogoUrl")).into(message_shop_hot_activity);
            message_shop_hot_activity.setVisibility(View.VISIBLE);
        } else {
            message_shop_hot_activity.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location picker's result (request 10001, result 10022) is handled; all other
        // results stop after the super call.
        if (requestCode == 10001 && resultCode == 10022) {
            MessageInfo info = new MessageInfo();
            TIMMessage message = new TIMMessage();
            // The payload maps the "desc" extra to text and the "address" extra to desc. It takes
            // "lat" and "lng" as coordinates, defaulting to 0, and adds type "location" and
            // version "4".
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("text", data.getStringExtra("desc"));
            jsonObject.put("desc", data.getStringExtra("address"));
            jsonObject.put("latitude", data.getDoubleExtra("lat", 0));
            jsonObject.put("longitude", data.getDoubleExtra("lng", 0));
            jsonObject.put("type", "location");
            jsonObject.put("version", "4");

            TIMCustomElem elem = new TIMCustomElem();
            // The JSON string becomes the custom element's bytes, encoded with the platform
            // default charset, which is UTF-8 on Android.
            elem.setData(jsonObject.toString().getBytes());
            message.addElement(elem);
            info.setTIMMessage(message);

            // 发送位置消息
            message_chat_layout.getChatManager().sendMessage(info, true, new IUIKitCallBack() {
                @Override
                public void onSuccess(Object data) {
                    // 消息发送成功，刷新会话
                    message_chat_layout.setChatInfo(mChatInfo);
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                }
            });


        }
    }
}
