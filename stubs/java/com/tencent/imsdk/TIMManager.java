// Stand-in for the Tencent IM SDK's TIMManager, written for this project: the login state and the
// logged-in user's conversations, answered from StandInService.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMManager {
    public static final int TIM_STATUS_LOGINED = 1;
    public static final int TIM_STATUS_LOGOUT = 3;

    private static final TIMManager sInstance = new TIMManager();

    public static TIMManager getInstance() {
        return sInstance;
    }

    /** 1 when a user is logged in, 3 when not. */
    public int getLoginStatus() {
        return StandInService.loginUser() == null ? TIM_STATUS_LOGOUT : TIM_STATUS_LOGINED;
    }

    /** The logged-in user's id, or "" when nobody is logged in. */
    public String getLoginUser() {
        String user = StandInService.loginUser();
        return user == null ? "" : user;
    }

    /** The logged-in user's conversations, pinned first, then the latest message first. */
    public List<TIMConversation> getConversationList() {
        String user = StandInService.loginUser();
        return user == null ? new ArrayList<TIMConversation>() : StandInService.conversations(user);
    }
}
