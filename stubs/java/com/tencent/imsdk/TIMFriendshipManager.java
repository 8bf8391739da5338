// Stand-in for the Tencent IM SDK's TIMFriendshipManager, written for this project: profiles
// (nickname "Tag_Profile_IM_Nick", face url "Tag_Profile_IM_Image") kept by StandInService.
// Error codes: 6014 not logged in, 40001 a field other than those two or a value that is not a String.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager sInstance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return sInstance;
    }

    public void modifySelfProfile(HashMap<String, Object> profileMap, final TIMCallBack callBack) {
        final String user = StandInService.loginUser();
        String nick = null;
        String face = null;
        String error = user == null ? "not logged in" : null;
        int code = 6014;
        if (error == null) {
            for (Map.Entry<String, Object> e : profileMap.entrySet()) {
                boolean known = TIMUserProfile.TIM_PROFILE_TYPE_KEY_NICK.equals(e.getKey())
                        || TIMUserProfile.TIM_PROFILE_TYPE_KEY_FACEURL.equals(e.getKey());
                if (!known || !(e.getValue() instanceof String)) {
                    error = "invalid profile field: " + e.getKey();
                    code = 40001;
                    break;
                }
                if (TIMUserProfile.TIM_PROFILE_TYPE_KEY_NICK.equals(e.getKey())) {
                    nick = (String) e.getValue();
                } else {
                    face = (String) e.getValue();
                }
            }
        }
        if (error == null) {
            StandInService.setProfile(user, nick, face);
        }
        final String desc = error;
        final int errCode = code;
        StandInService.post(new Runnable() {
            @Override
            public void run() {
                if (desc == null) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(errCode, desc);
                }
            }
        });
    }

    /** The logged-in user's profile (empty nickname and face url until set). */
    public void getSelfProfile(final TIMValueCallBack<TIMUserProfile> callBack) {
        final TIMUserProfile profile = querySelfProfile();
        StandInService.post(new Runnable() {
            @Override
            public void run() {
                if (profile == null) {
                    callBack.onError(6014, "not logged in");
                } else {
                    callBack.onSuccess(profile);
                }
            }
        });
    }

    /** The logged-in user's profile, or null when nobody is logged in. */
    public TIMUserProfile querySelfProfile() {
        String user = StandInService.loginUser();
        return user == null ? null : orEmpty(user);
    }

    /** One profile per id, in order; users who never set a profile have empty fields. */
    public void getUsersProfile(List<String> identifiers, boolean forceUpdate,
                                final TIMValueCallBack<List<TIMUserProfile>> callBack) {
        final boolean loggedIn = StandInService.loginUser() != null;
        final List<TIMUserProfile> result = new ArrayList<>();
        for (String id : identifiers) {
            result.add(orEmpty(id));
        }
        StandInService.post(new Runnable() {
            @Override
            public void run() {
                if (loggedIn) {
                    callBack.onSuccess(result);
                } else {
                    callBack.onError(6014, "not logged in");
                }
            }
        });
    }

    /** The stored profile of a user, or null when that user never set one. */
    public TIMUserProfile queryUserProfile(String identifier) {
        return StandInService.profile(identifier);
    }

    private static TIMUserProfile orEmpty(String id) {
        TIMUserProfile p = StandInService.profile(id);
        return p == null ? new TIMUserProfile(id, "", "") : p;
    }
}
