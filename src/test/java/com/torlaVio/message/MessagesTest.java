/*
 * Tests conversations, chat and the send-message buttons of the order and receipt screens against
 * StandInService, which seeds messages with deliver, logs in with login and reads back messages
 * and conversations. Each test writes login state first, builds screens with Robolectric and finds
 * text in the view tree with find, tapping through it with tap. started and nextActivity catch the
 * screens that clicks open. RecyclerView rows exist only after layout, so lists are laid out at
 * 1080 x 20000 before they are searched or clicked.
 */
package com.torlaVio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.imsdk.StandInService;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListAdapter;
import com.torlaVio.AppTestBase;
import com.torlaVio.R;
import com.torlaVio.uitl.FinalText;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.CouponActivity;
import com.torlaVio.view.activity.HomeActivity;
import com.torlaVio.view.activity.LocationActivity;
import com.torlaVio.view.activity.MessageActivity;
import com.torlaVio.view.activity.SendLocationActivity;
import com.torlaVio.view.activity.StoreInfoActivity;
import com.torlaVio.view.activity.waybill.LineWayBillDetailsActivity;
import com.torlaVio.view.activity.waybill.UploadReceiptActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Conversations, chat, and "发消息" from the order and receipt screens, on the IM stand-in. */
public class MessagesTest extends AppTestBase {

    /**
     * The identity logIn uses; messages and conversations below are looked up by this ID and a
     * peer ID.
     */
    private static final String ME = "d_10001";

    /**
     * Writes the token and user ID and logs ME in to StandInService; the failed-login test writes
     * the same two values but skips the IM login.
     */
    private static void logIn() {
        CarPreferences.setToken("seed-token-13800000001");
        CarPreferences.setUserID("10001");
        StandInService.login(ME);
    }

    /**
     * A message with one text element.
     */
    private static TIMMessage text(String s) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s);
        TIMMessage m = new TIMMessage();
        m.addElement(elem);
        return m;
    }

    /**
     * A message with one custom element holding data's bytes in the platform default charset, so a
     * test can send text that is not JSON at all.
     */
    private static TIMMessage custom(String data) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data.getBytes());
        TIMMessage m = new TIMMessage();
        m.addElement(elem);
        return m;
    }

    /**
     * A fixed 1080 x 20000 layout, tall enough that a long list binds all its rows.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    /** The shown TextView under root whose text is s, or null. */
    private static TextView find(View root, String s) {
        // A TextView is matched whatever its own visibility; only its parent groups have to be
        // visible.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(s)) {
            return (TextView) root;
        }
        // Only visible groups are searched, so text inside GONE or INVISIBLE containers is not
        // found; children are searched depth first and the first match wins.
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), s);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing s, as a finger on it would reach the nearest clickable parent. */
    private static void tap(View root, String s) {
        // Walks up from the matched text to the first parent with a click listener, then idles the
        // main looper so work the click posted runs before the caller goes on.
        View v = find(root, s);
        assertNotNull("no view shows " + s, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Class<? extends Activity> type) {
        // Discards queued starts of other activities until one for type; the intents skipped on
        // the way are consumed and a later call cannot see them.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("not started: " + type.getSimpleName(), intent);
        return intent;
    }

    private static void waitForMessages(final String peer, final int count) {
        waitFor(count + " messages with " + peer, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, not be at least count.
                return StandInService.messages(ME, peer).size() == count;
            }
        });
    }

    private static String shown(MessageActivity chat, int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }

    private static ConversationLayout messagesTab() {
        // Builds a fresh home screen and opens its messages tab; it requires the conversation list
        // to be visible, which the failed-login test shows is not so while the IM service is
        // unreachable.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.home_tab_message);
        ConversationLayout conversations = home.findViewById(R.id.fg_message_conversation_layout);
        assertEquals(View.VISIBLE, conversations.getVisibility());
        return conversations;
    }

    @Test
    public void stationSendMessageOpensChatWithCardGreetingTypedAndQuickMessagesThenDelete() {
        logIn();
        // Opens station 101; the wait below holds once the station's name is loaded.
        final StoreInfoActivity store = Robolectric.buildActivity(StoreInfoActivity.class,
                new Intent().putExtra("storeId", "101")).setup().get();
        waitFor("the station", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "穗通物流货站".equals(((TextView) store.findViewById(R.id.store_info_store_name)).getText().toString());
            }
        });
        click(store, R.id.store_info_send_message);
        final MessageActivity chat = nextActivity(MessageActivity.class);
        // The chat's navigation bar shows the station's name as its title.
        assertEquals("穗通物流货站", ((com.cydavel.core.widget.NavigationBarView) chat.findViewById(R.id.message_bar)).getTitleView().getText().toString());
        waitFor("the station card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "穗通物流货站".equals(shown(chat, R.id.message_shop_name));
            }
        });
        // The card's counts line must follow the pattern 固定项目 n | 线路 n | 下单 n.
        assertTrue(shown(chat, R.id.message_shop_project).matches("固定项目 \\d+ \\| 线路 \\d+ \\| 下单 \\d+"));
        assertEquals("已关注", shown(chat, R.id.message_shop_signing));
        // One message with c_201 already exists before anything is typed: the greeting found
        // further down.
        waitForMessages("c_201", 1);

        ChatLayout chatLayout = chat.findViewById(R.id.message_chat_layout);
        chatLayout.getInputLayout().getInputText().setText("明天几点装货？");
        chatLayout.getInputLayout().getSendButton().performClick();
        chatLayout.getInputLayout().getMoreButton().performClick();
        // Opens the quick phrases from the extra actions.
        tap(chatLayout.getInputLayout(), "快捷短语");
        Dialog quick = ShadowDialog.getLatestDialog();
        RecyclerView phrases = quick.findViewById(R.id.custom_quick_message_rv);
        layout(phrases);
        // The phrase dialog lists 9 phrases.
        assertEquals(9, phrases.getAdapter().getItemCount());
        tap(phrases, "我已签约，老板多下单！");
        // Picking a phrase closes the dialog.
        assertTrue(!quick.isShowing());
        // The greeting, the typed text and the phrase make 3 messages.
        waitForMessages("c_201", 3);
        shadowOf(Looper.getMainLooper()).idle();
        layout(chatLayout.getMessageLayout());
        assertNotNull(find(chatLayout.getMessageLayout(), "老板，多来几单，万一成了呢！"));
        assertNotNull(find(chatLayout.getMessageLayout(), "明天几点装货？"));
        assertNotNull(find(chatLayout.getMessageLayout(), "我已签约，老板多下单！"));

        ConversationLayout conversations = messagesTab();
        ConversationListAdapter rows = conversations.getConversationList().getAdapter();
        // Only this chat appears in the conversation list, with the phrase as its last message.
        assertEquals(1, rows.getItemCount());
        assertEquals("c_201", rows.getItem(0).getId());
        assertEquals("我已签约，老板多下单！", rows.getItem(0).getLastMessage().getExtra());

        layout(conversations);
        // A long press on the row opens the popup menu whose first action is 删除聊天.
        conversations.getConversationList().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView actions = pop.getContentView().findViewById(R.id.pop_menu_list);
        assertEquals("删除聊天", ((TextView) actions.getAdapter().getView(0, null, actions)).getText().toString());
        actions.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes the row from the adapter and the conversation from StandInService.
        assertEquals(0, rows.getItemCount());
        assertTrue(StandInService.conversations(ME).isEmpty());
    }

    @Test
    public void systemConversationIsPinnedUnreadCountsAndOpeningAChatReadsIt() {
        logIn();
        // Seeds an older message from pyps and two from c_202, so c_202 has 2 unread.
        StandInService.deliver("pyps", ME, text("欢迎使用"));
        StandInService.deliver("c_202", ME, text("在吗"));
        StandInService.deliver("c_202", ME, text("明天有货"));

        ConversationLayout conversations = messagesTab();
        ConversationListAdapter rows = conversations.getConversationList().getAdapter();
        assertEquals("pyps", rows.getItem(0).getId());
        // pyps is pinned and stays first although c_202's messages are newer.
        assertTrue(rows.getItem(0).isTop());
        assertEquals("c_202", rows.getItem(1).getId());
        assertEquals(2, rows.getItem(1).getUnRead());
        layout(conversations);
        // The unread count 2 is drawn in the row.
        assertNotNull(find(conversations, "2"));

        // a newer message from the station does not move it above the pinned conversation
        StandInService.deliver("c_202", ME, text("三单"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pyps", rows.getItem(0).getId());
        // The third message raises the unread count to 3 without reordering the rows.
        assertEquals(3, rows.getItem(1).getUnRead());

        layout(conversations);
        // Opening the second row opens the c_202 chat.
        conversations.getConversationList().findViewHolderForAdapterPosition(1).itemView.performClick();
        final MessageActivity chat = nextActivity(MessageActivity.class);
        // The chat records c_202 as the chat currently open.
        assertEquals("c_202", FinalText.currentChatId);
        // The ChatInfo carries the name 未设置昵称, while the card loads the station name 鹏城快运
        // separately.
        assertEquals("未设置昵称", ((ChatInfo) chat.getIntent().getSerializableExtra("chatInfo")).getChatName());
        waitFor("the station card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "鹏城快运".equals(shown(chat, R.id.message_shop_name));
            }
        });
        // Opening the chat clears its unread count; conversation 1 in StandInService's list is
        // taken to be c_202.
        assertEquals(0, StandInService.conversations(ME).get(1).getUnreadMessageNum());
        // Reading the chat leaves its 3 messages unchanged.
        assertEquals(3, StandInService.messages(ME, "c_202").size());

        conversations.getConversationList().findViewHolderForAdapterPosition(0).itemView.performClick();
        MessageActivity system = nextActivity(MessageActivity.class);
        // The pyps chat hides the station card.
        assertEquals(View.GONE, system.findViewById(R.id.message_shop_layout).getVisibility());
    }

    @Test
    public void failedImLoginShowsRetryThatLogsInAgain() {
        CarPreferences.setToken("seed-token-13800000001");
        CarPreferences.setUserID("10001");
        // A message is seeded before the failure, so the list has a row to show once login works.
        StandInService.deliver("c_203", ME, text("您好"));
        // With the service unreachable, the IM login fails when the messages tab opens.
        StandInService.setReachable(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.home_tab_message);
        View retry = home.findViewById(R.id.fg_message_login_error);
        ConversationLayout conversations = home.findViewById(R.id.fg_message_conversation_layout);
        // The retry view replaces the conversation list.
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, conversations.getVisibility());

        StandInService.setReachable(true);
        // With the service reachable again, clicking retry logs in and swaps the two views back.
        click(home, R.id.fg_message_login_error);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, conversations.getVisibility());
        assertEquals(ME, StandInService.loginUser());
        // The seeded c_203 chat is the first row after the retry.
        assertEquals("c_203", conversations.getConversationList().getAdapter().getItem(0).getId());
    }

    @Test
    public void customMessagesDrawAndOpenWhatTheyName() {
        logIn();
        // Five custom messages: a coupon with type and amount, a coupon with only text, an
        // invitation naming shop 101, one with no type, and one that is not JSON.
        StandInService.deliver("c_201", ME, custom("{\"type\":\"coupon\",\"couponType\":\"3\",\"couponAmount\":\"1999\"}"));
        StandInService.deliver("c_201", ME, custom("{\"type\":\"coupon\",\"text\":\"送你一张券\"}"));
        StandInService.deliver("c_201", ME, custom("{\"type\":\"invitation\",\"text\":\"邀请您签约本站\",\"shopId\":\"101\"}"));
        StandInService.deliver("c_201", ME, custom("{\"text\":\"没有类型\"}"));
        StandInService.deliver("c_201", ME, custom("不是JSON"));
        ChatInfo info = new ChatInfo();
        info.setId("c_201");
        info.setChatName("穗通物流货站");
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("chatInfo", info)).setup().get();

        // the driver sends a location picked on the map
        ChatLayout chatLayout = chat.findViewById(R.id.message_chat_layout);
        chatLayout.getInputLayout().getMoreButton().performClick();
        tap(chatLayout.getInputLayout(), "位置");
        Intent pick = started(SendLocationActivity.class);
        // Answers the picker with result code 10022 and desc, address, lat and lng, the same
        // extras the picker test in MapsTest reads from its result.
        shadowOf(chat).receiveResult(pick, 10022, new Intent().putExtra("desc", "白云仓").putExtra("address", "广州市白云区太和镇")
                .putExtra("lat", 23.3).putExtra("lng", 113.4));
        // 5 delivered messages plus the sent location make 6.
        waitForMessages("c_201", 6);
        shadowOf(Looper.getMainLooper()).idle();

        View list = chatLayout.getMessageLayout();
        layout(list);
        // The two malformed messages are drawn with fallback texts instead of being dropped.
        assertNotNull(find(list, "请设置自定义消息 type"));
        assertNotNull(find(list, "自定义消息 data = null"));
        assertNotNull(find(list, "送你一张券"));
        assertNotNull(find(list, "广州市白云区太和镇"));

        // couponAmount 1999 is drawn as ￥19.99, that is 1999 / 100, and tapping the coupon opens
        // CouponActivity.
        tap(list, "司机安全保证金抵用券 ￥19.99");
        started(CouponActivity.class);
        tap(list, "邀请您签约本站");
        // Tapping the invitation opens the store screen with shopId 101 as the storeId extra.
        assertEquals("101", started(StoreInfoActivity.class).getStringExtra("storeId"));
        tap(list, "白云仓");
        // Tapping the location opens LocationActivity with the picked lat and lng.
        Intent location = started(LocationActivity.class);
        assertEquals(23.3, location.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(113.4, location.getDoubleExtra("lng", 0), 1e-9);
        // No other screen was started by these taps.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void orderAndReceiptSendMessageOpenTheShippersChat() {
        logIn();
        // Opens the line order L2024050001, whose shipper is the c_201 station.
        LineWayBillDetailsActivity details = Robolectric.buildActivity(LineWayBillDetailsActivity.class,
                new Intent().putExtra("orderCode", "L2024050001")).setup().get();
        // Waits until the shipper's name is on screen before using the send-message button.
        waitForShown(details, "穗通物流货站");
        click(details, R.id.line_waybill_details_send_message);
        ChatInfo chat = (ChatInfo) started(MessageActivity.class).getSerializableExtra("chatInfo");
        assertEquals("c_201", chat.getId());
        assertEquals("穗通物流货站", chat.getChatName());
        // The details screen finishes after opening the chat.
        assertTrue(details.isFinishing());

        UploadReceiptActivity receipt = Robolectric.buildActivity(UploadReceiptActivity.class,
                new Intent().putExtra("orderCode", "L2024050006")).setup().get();
        waitForShown(receipt, "穗通物流货站");
        click(receipt, R.id.upload_receipt_send_message);
        // The receipt screen of order L2024050006 opens the same c_201 chat.
        assertEquals("c_201", ((ChatInfo) started(MessageActivity.class).getSerializableExtra("chatInfo")).getId());
    }

    /** Opened without its chat (e.g. from a notification), the chat screen closes instead of crashing. */
    @Test
    public void chatWithoutChatInfoCloses() {
        logIn();
        // First with no extras at all, then with only an ext extra; both times there is no
        // chatInfo and the screen finishes.
        assertTrue(Robolectric.buildActivity(MessageActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("ext", "{}")).setup().get().isFinishing());
    }

    private static void waitForShown(final Activity screen, final String text) {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches the whole decor view of the screen, not only its content view.
                return find(screen.getWindow().getDecorView(), text) != null;
            }
        });
    }
}
