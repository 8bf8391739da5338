// Stand-in for the Tencent IM cloud service behind the IM SDK (com.tencent.imsdk), written for this
// project. It keeps in memory, per user, the conversations (peer, type, messages, unread count,
// pinned flag) and the profiles (nickname, face url), and the user logged in on this device.
// Listeners (the TUIKit stand-in's views) are held weakly and called on the main looper after each
// change, as are all SDK callbacks.
//
// Stand-in-only calls (no such class in the real SDK), for tests:
//   StandInService.deliver(String fromUser, String toUser, TIMMessage msg)
//       does what the service does when fromUser sends msg to toUser: the message lands in both
//       users' C2C conversations, toUser's unread count goes up by one, both conversations move to
//       the top, and open ChatLayout / ConversationLayout views refresh (posted to the main looper).
//   StandInService.reset()   forgets all users, messages, profiles and the login.
//   StandInService.setReachable(boolean)   false: the device can't reach the service, so logins
//       fail (TUIKit.login answers 6200) until it is set back to true (reset does that too).
// Conversations are read through the SDK: TIMManager.getInstance().getConversationList() (for the
// logged-in user; TIMConversation.getPeer/getUnreadMessageNum/getLastMsg), or ConversationLayout's
// getConversationList().getAdapter().getItem(i) (ConversationInfo: getTitle, getUnRead, getLastMessage).
// The other public methods are the plumbing used by the TUIKit stand-in.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class StandInService {

    private static final class Conv {
        final String peer;
        final TIMConversationType type;
        final List<TIMMessage> messages = new ArrayList<>();
        long unread;
        long lastSeq;
        boolean top;

        Conv(String peer, TIMConversationType type) {
            this.peer = peer;
            this.type = type;
        }
    }

    private static final Map<String, Map<String, Conv>> inboxes = new HashMap<>();
    private static final Map<String, TIMUserProfile> profiles = new HashMap<>();
    private static final Map<Runnable, Boolean> listeners = new WeakHashMap<>();
    private static String loginUser;
    private static boolean reachable = true;
    private static long seq;

    private StandInService() {
    }

    /** Stand-in-only: fromUser sends msg to toUser (C2C), as the service would relay it. */
    public static synchronized void deliver(String fromUser, String toUser, TIMMessage msg) {
        if (isEmpty(fromUser) || isEmpty(toUser) || msg == null || msg.getElementCount() == 0) {
            throw new IllegalArgumentException("deliver needs a sender, a receiver and a message with elements");
        }
        store(fromUser, toUser, TIMConversationType.C2C, msg);
    }

    /** Stand-in-only: forgets everything. */
    public static synchronized void reset() {
        inboxes.clear();
        profiles.clear();
        loginUser = null;
        reachable = true;
        seq = 0;
        changed();
    }

    /** Sends msg from the logged-in user to peer; a group message stays in the sender's conversation. */
    public static synchronized void send(String peer, TIMConversationType type, TIMMessage msg) {
        store(loginUser, peer, type == null ? TIMConversationType.C2C : type, msg);
    }

    private static void store(String from, String peer, TIMConversationType type, TIMMessage msg) {
        msg.sender = from;
        msg.seq = ++seq;
        msg.timestamp = System.currentTimeMillis() / 1000;
        Conv own = conv(from, peer, type);
        own.messages.add(msg);
        own.lastSeq = msg.seq;
        if (type == TIMConversationType.C2C && !peer.equals(from)) {
            Conv other = conv(peer, from, type);
            other.messages.add(msg);
            other.lastSeq = msg.seq;
            other.unread++;
        }
        changed();
    }

    private static Conv conv(String user, String peer, TIMConversationType type) {
        Map<String, Conv> inbox = inboxes.get(user);
        if (inbox == null) {
            inbox = new HashMap<>();
            inboxes.put(user, inbox);
        }
        Conv c = inbox.get(peer);
        if (c == null) {
            c = new Conv(peer, type);
            inbox.put(peer, c);
        }
        return c;
    }

    private static Conv find(String user, String peer) {
        Map<String, Conv> inbox = inboxes.get(user);
        return inbox == null ? null : inbox.get(peer);
    }

    /** Stand-in-only: whether the service can be reached from the device. */
    public static synchronized void setReachable(boolean canReach) {
        reachable = canReach;
    }

    public static synchronized boolean isReachable() {
        return reachable;
    }

    public static synchronized void login(String userId) {
        loginUser = userId;
        changed();
    }

    public static synchronized String loginUser() {
        return loginUser;
    }

    /** The user's conversations: pinned ones first, then the latest message first. */
    public static synchronized List<TIMConversation> conversations(String user) {
        List<Conv> convs = new ArrayList<>();
        Map<String, Conv> inbox = inboxes.get(user);
        if (inbox != null) {
            convs.addAll(inbox.values());
        }
        Collections.sort(convs, new Comparator<Conv>() {
            @Override
            public int compare(Conv a, Conv b) {
                if (a.top != b.top) {
                    return a.top ? -1 : 1;
                }
                return Long.compare(b.lastSeq, a.lastSeq);
            }
        });
        List<TIMConversation> result = new ArrayList<>();
        for (Conv c : convs) {
            TIMMessage last = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
            result.add(new TIMConversation(c.peer, c.type, c.unread, last));
        }
        return result;
    }

    public static synchronized List<TIMMessage> messages(String user, String peer) {
        Conv c = find(user, peer);
        return c == null ? new ArrayList<TIMMessage>() : new ArrayList<>(c.messages);
    }

    public static synchronized void markRead(String user, String peer) {
        Conv c = find(user, peer);
        if (c != null && c.unread > 0) {
            c.unread = 0;
            changed();
        }
    }

    public static synchronized void deleteConversation(String user, String peer) {
        Map<String, Conv> inbox = inboxes.get(user);
        if (inbox != null && inbox.remove(peer) != null) {
            changed();
        }
    }

    public static synchronized boolean isTop(String user, String peer) {
        Conv c = find(user, peer);
        return c != null && c.top;
    }

    public static synchronized void setTop(String user, String peer, boolean top) {
        Conv c = find(user, peer);
        if (c != null && c.top != top) {
            c.top = top;
            changed();
        }
    }

    /** A copy of the stored profile, or null when the user never set one. */
    static synchronized TIMUserProfile profile(String user) {
        TIMUserProfile p = profiles.get(user);
        return p == null ? null : new TIMUserProfile(p.getIdentifier(), p.getNickName(), p.getFaceUrl());
    }

    static synchronized void setProfile(String user, String nickName, String faceUrl) {
        TIMUserProfile old = profiles.get(user);
        if (nickName == null) {
            nickName = old == null ? "" : old.getNickName();
        }
        if (faceUrl == null) {
            faceUrl = old == null ? "" : old.getFaceUrl();
        }
        profiles.put(user, new TIMUserProfile(user, nickName, faceUrl));
        changed();
    }

    /** Registers a change listener, held weakly: the caller keeps the Runnable alive. */
    public static synchronized void addListener(Runnable listener) {
        listeners.put(listener, Boolean.TRUE);
    }

    public static synchronized void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private static void changed() {
        for (Runnable r : new ArrayList<>(listeners.keySet())) {
            post(r);
        }
    }

    /** Runs r on the main looper, as the SDK does with its callbacks. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
