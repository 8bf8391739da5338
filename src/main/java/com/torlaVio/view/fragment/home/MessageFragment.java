/*
 * Shows the signed-in user's instant-messaging conversation list on a home screen. If the client
 * is logged out, it logs in first and shows a tappable error view when that login fails. After a
 * successful or existing login it requests peer profiles and pins the conversation whose id is
 * "pyps". Tapping a row opens MessageActivity for that conversation. Long-pressing a row opens a
 * popup menu built from mConversationPopActions, which initPopMenuAction fills during view setup.
 */
package com.torlaVio.view.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydavel.core.util.PyUtils;
import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.uitl.FinalText;
import com.torlaVio.uitl.signature.GenerateTestUserSig;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.MessageActivity;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：登入成功后，先 手动 更新一次 会话列表。
 */

public class MessageFragment extends BaseFragment {

    private View fg_message_state_bar;
    private View mContentView;
    private NavigationBarView fg_message_bar;
    private ConversationLayout fg_message_conversation_layout;
    private TextView fg_message_login_error;

    /**
     * Menu entries for the long-press popup, filled by initPopMenuAction and read by
     * showItemPopMenu; positions in the popup list map one-to-one onto indexes of this list.
     */
    private List<PopMenuAction> mConversationPopActions = new ArrayList<>();
    private PopDialogAdapter mConversationPopAdapter;
    private ListView mConversationPopList;
    /**
     * Replaced on every showItemPopMenu call; both the item click and the delayed auto-dismiss
     * read this field when they run, so they close whichever window it holds at that moment.
     */
    private PopupWindow mConversationPopWindow;
    private static final String TAG = "MessageFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context must be set before initView, which reads it to size the status-bar spacer.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_message, container, false);
        initView();
        return mContentView;
    }

    private void initView() {
        fg_message_state_bar = mContentView.findViewById(R.id.fg_message_state_bar);
        ViewGroup.LayoutParams layoutParams = fg_message_state_bar.getLayoutParams();
        // Makes the spacer exactly as tall as the system status bar.
        layoutParams.height = PyUtils.getStatusBarHeight(context);
        fg_message_state_bar.setLayoutParams(layoutParams);

        fg_message_bar = mContentView.findViewById(R.id.fg_message_bar);
        fg_message_bar.setTitle("消息");
        fg_message_bar.getBackView().setVisibility(View.GONE);


        fg_message_conversation_layout = mContentView.findViewById(R.id.fg_message_conversation_layout);
        // The layout gets its default setup first; its own title bar is then hidden because
        // fg_message_bar supplies the title.
        fg_message_conversation_layout.initDefault();
        fg_message_conversation_layout.getTitleBar().setVisibility(View.GONE);
        fg_message_conversation_layout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo conversationInfo) {
                startChatActivity(conversationInfo);
            }
        });
        fg_message_conversation_layout.getConversationList().setOnItemLongClickListener(new ConversationListLayout.OnItemLongClickListener() {
            @Override
            public void OnItemLongClick(View view, int position, ConversationInfo conversationInfo) {
                startPopShow(view, position, conversationInfo);
            }
        });

        fg_message_login_error = mContentView.findViewById(R.id.fg_message_login_error);
        // Tapping the error view retries the login; loginIM's onError is what makes this view
        // visible.
        fg_message_login_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginIM();
            }
        });


        // 3: 当前未登录
        if (TIMManager.getInstance().getLoginStatus() == TIMManager.TIM_STATUS_LOGOUT) {
            // Refreshing and pinning are deferred to loginIM's success callback, since the login
            // completes asynchronously.
            loginIM();
        } else {
            fg_message_login_error.setVisibility(View.GONE);
            fg_message_conversation_layout.setVisibility(View.VISIBLE);
            // Already logged in: refresh, then pin, the same steps loginIM runs on success.
            update();
            setTop();
        }

        // Runs on both branches, so the popup menu has its entries even while a login is still
        // pending.
        initPopMenuAction();

    }

    /**
     * Walks every item the list adapter currently holds and sets the top flag on the conversation
     * with id "pyps", unless it is already pinned; other items are untouched. With an empty
     * adapter the loop does nothing.
     */
    private void setTop() {
        int itemCount = fg_message_conversation_layout.getConversationList().getAdapter().getItemCount();
        for (int a = 0; a < itemCount; a++) {
            ConversationInfo item = fg_message_conversation_layout.getConversationList().getAdapter().getItem(a);
            if (item.getId().equals("pyps") && !item.isTop()) {
                Log.e(TAG, "id = " + item.getId() + " 设置置顶 ");
                item.setTop(true);
            }
        }
    }

    /**
     * Logs in as "d_" followed by the stored user id, using a signature generated on the device
     * for that id; a stored id of 42 gives the identifier "d_42". The callbacks swap visibility
     * between the list and the error view. On success they also refresh and pin, as initView does
     * for an existing login.
     */
    private void loginIM() {
        String d_userId = "d_" + CarPreferences.getUserID();
        final String userSig = GenerateTestUserSig.genTestUserSig(d_userId);
        TUIKit.login(d_userId, userSig, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                fg_message_login_error.setVisibility(View.GONE);
                fg_message_conversation_layout.setVisibility(View.VISIBLE);
                update();
                setTop();
            }

            @Override
            public void onError(String module, final int errCode, final String errMsg) {
                fg_message_login_error.setVisibility(View.VISIBLE);
                fg_message_conversation_layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the single "删除聊天" (delete chat) action, whose listener deletes the conversation at
     * the index passed to onActionClick. Clearing the list before addAll keeps repeated calls from
     * duplicating the entry.
     */
    private void initPopMenuAction() {
//        删除聊天
        List<PopMenuAction> actions = new ArrayList<>();
        PopMenuAction action = new PopMenuAction();
        action.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                fg_message_conversation_layout.deleteConversation(position, (ConversationInfo) data);
            }
        });
        action.setActionName("删除聊天");
        actions.add(action);

        mConversationPopActions.clear();
        mConversationPopActions.addAll(actions);
    }

    /**
     * Collects the peer id of every conversation the IM manager holds locally and requests those
     * users' profiles. If at least one peer exists, the first peer's profile is also queried; the
     * size check keeps get(0) from throwing on an empty list.
     */
    private void update() {
        List<String> userList = new ArrayList<>();
        List<TIMConversation> conversations =  TIMManager.getInstance().getConversationList();
        for(int a = 0 ;a < conversations.size();a++){
            userList.add(conversations.get(a).getPeer());
        }

        TIMFriendshipManager.getInstance().getUsersProfile(userList, true,  new TIMValueCallBack<List<TIMUserProfile>>(){
            @Override
            public void onError(int code, String desc){

            }

            @Override
            public void onSuccess(List<TIMUserProfile> result){

            }
        });

        if (userList.size()>0){
            TIMFriendshipManager.getInstance().queryUserProfile(userList.get(0));
        }
    }

    /**
     * Returns without showing anything when there are no actions. The chosen popup entry selects
     * the action, but the listener receives index, the conversation's row: long-pressing row 3 and
     * choosing entry 0 calls the delete action with 3.
     */
    private void showItemPopMenu(final int index, final ConversationInfo conversationInfo, float x, float y) {
        if (mConversationPopActions == null || mConversationPopActions.size() == 0) {
            return;
        }

        View itemPop = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu_layout, null);
        mConversationPopList = itemPop.findViewById(R.id.pop_menu_list);
        mConversationPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                PopMenuAction action = mConversationPopActions.get(position);
                if (action.getActionClickListener() != null) {
                    action.getActionClickListener().onActionClick(index, conversationInfo);
                }
                mConversationPopWindow.dismiss();
            }
        });
        // Relabels any pin/unpin entry to match the conversation's current top state: a pinned row
        // shows "取消置顶" (unpin) and an unpinned one "置顶聊天" (pin). The shared action objects are
        // changed, so the labels carry over into the next popup.
        for (int i = 0; i < mConversationPopActions.size(); i++) {
            PopMenuAction action = mConversationPopActions.get(i);
            if (conversationInfo.isTop()) {
                if (action.getActionName().equals("置顶聊天")) {
                    action.setActionName("取消置顶");
                }
            } else {
                if (action.getActionName().equals("取消置顶")) {
                    action.setActionName("置顶聊天");
                }
            }
        }
        mConversationPopAdapter = new PopDialogAdapter();
        mConversationPopList.setAdapter(mConversationPopAdapter);
        mConversationPopAdapter.setDataSource(mConversationPopActions);
        mConversationPopWindow = PopWindowUtil.popupWindow(itemPop, mContentView, (int) x, (int) y);
        // Closes the popup after 5000 ms if the user has not picked an entry.
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mConversationPopWindow.dismiss();
            }
        }, 5000);
    }

    /**
     * Places the menu at the row's left edge and vertical middle, in the coordinates of the row's
     * parent. For a row at y 200 with height 121, y becomes 200 + 60 = 260, because height / 2 is
     * integer division.
     */
    private void startPopShow(View view, int position, ConversationInfo conversationInfo) {
        float x = view.getX();
        float y = view.getY() + view.getHeight() / 2;
        showItemPopMenu(position, conversationInfo, x, y);
    }

    /**
     * Maps the conversation onto a ChatInfo with the same id and a Group or C2C type, and records
     * the id in FinalText.currentChatId before launching with FLAG_ACTIVITY_NEW_TASK. A title that
     * contains "c_" anywhere, such as "c_1001", is replaced by "未设置昵称" (nickname not set).
     */
    private void startChatActivity(ConversationInfo conversationInfo) {
        ChatInfo chatInfo = new ChatInfo();
        boolean isGroup = conversationInfo.isGroup();
        if (isGroup) {
            chatInfo.setType(TIMConversationType.Group);
        } else {
            chatInfo.setType(TIMConversationType.C2C);
        }
        chatInfo.setId(conversationInfo.getId());
        FinalText.currentChatId = conversationInfo.getId();

        String title = conversationInfo.getTitle();
        if (title.indexOf("c_") != -1) {
            title = "未设置昵称";
        }
        chatInfo.setChatName(title);
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
