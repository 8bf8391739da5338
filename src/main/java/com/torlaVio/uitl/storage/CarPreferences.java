/*
 * Stores the signed-in user's profile fields, an auth token and a few UI flags in the app's
 * default SharedPreferences, through static getter and setter pairs keyed by the names of a
 * private enum. Every method goes through one SharedPreferences instance captured when the class
 * is first loaded. Each setter writes through apply(), so the next getter sees the new value at
 * once while the disk write happens in the background. removeData resets the user fields to the
 * same values the getters return when nothing is stored.
 */
package com.torlaVio.uitl.storage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torlaVio.base.CarApplication;


public class CarPreferences {

    /**
     * Resolved in the static initializer, so CarApplication.getInstance() must already return a
     * live instance the first time any method here runs.
     */
    private static final SharedPreferences PREFERENCES;

    static {
        PREFERENCES = PreferenceManager.getDefaultSharedPreferences(CarApplication.getInstance().getApplicationContext());
    }

    private static SharedPreferences getAppPreference() {
        return PREFERENCES;
    }

    /**
     * Keys are stored as the constant names via name(), so renaming a constant orphans values
     * already saved under the old name.
     */
    private enum PreferencesKey {
        FIRST_START,
        USER_TOKEN,
        USER_PHONE,
        USER_NAME,
        USER_HEADIMAGE,
        DRIVER_AUDIT,
        USER_ID,
        RECOMMEND,
        NIKE_NAME,
        INVIT_CODE,
        SHOW_STORE_TIP,
    }

    /**
     * Writes the same empty string and 0 the getters use as defaults, so a later read cannot tell
     * a cleared field from one never set; FIRST_START, RECOMMEND and SHOW_STORE_TIP keep their
     * values. Each setter applies its own edit, giving eight separate writes.
     */
    public static void removeData() {
        setToken("");
        setUserPhone("");
        setUserName("");
        setHeadImage("");
        setUserID("");
        setNikeName("");
        setInvitCode("");
        setDriverAudit(0);
    }

    /**
     * Defaults to true, so the tip counts as shown until setStoreTip(false) is saved.
     */
    public static boolean getStoreTip() {
        return getAppPreference().getBoolean(PreferencesKey.SHOW_STORE_TIP.name(), true);
    }

    public static void setStoreTip(boolean ask) {
        getAppPreference().edit().putBoolean(PreferencesKey.SHOW_STORE_TIP.name(), ask).apply();
    }

    public static String getUserID() {
        return getAppPreference().getString(PreferencesKey.USER_ID.name(), "");
    }

    public static void setUserID(String mUserID) {
        getAppPreference().edit().putString(PreferencesKey.USER_ID.name(), mUserID).apply();
    }

    /**
     * Returns true on a fresh install because no value has been written yet.
     */
    public static boolean getIsFirstStart() {
        return getAppPreference().getBoolean(PreferencesKey.FIRST_START.name(), true);
    }

    public static void setIsFirstStart(boolean is) {
        getAppPreference().edit().putBoolean(PreferencesKey.FIRST_START.name(), is).apply();
    }

    public static String getNikeName() {
        return getAppPreference().getString(PreferencesKey.NIKE_NAME.name(), "");
    }

    public static void setNikeName(String mNikeName) {
        getAppPreference().edit().putString(PreferencesKey.NIKE_NAME.name(), mNikeName).apply();
    }
    public static String getToken() {
        return getAppPreference().getString(PreferencesKey.USER_TOKEN.name(), "");
    }

    public static void setToken(String mToken) {
        getAppPreference().edit().putString(PreferencesKey.USER_TOKEN.name(), mToken).apply();
    }
    public static String getInvitCode() {
        return getAppPreference().getString(PreferencesKey.INVIT_CODE.name(), "");
    }

    public static void setInvitCode(String mInvitCode) {
        getAppPreference().edit().putString(PreferencesKey.INVIT_CODE.name(), mInvitCode).apply();
    }

    public static void setRecommend(String recommend) {
        getAppPreference().edit().putString(PreferencesKey.RECOMMEND.name(), recommend).apply();
    }

    public static String getRecommend() {
        return getAppPreference().getString(PreferencesKey.RECOMMEND.name(), "");
    }

    public static String getUserPhone() {
        return getAppPreference().getString(PreferencesKey.USER_PHONE.name(), "");
    }

    public static void setUserPhone(String mUserPhone) {
        getAppPreference().edit().putString(PreferencesKey.USER_PHONE.name(), mUserPhone).apply();
    }

    public static String getUserName() {
        return getAppPreference().getString(PreferencesKey.USER_NAME.name(), "");
    }

    public static void setUserName(String mUserName) {
        getAppPreference().edit().putString(PreferencesKey.USER_NAME.name(), mUserName).apply();
    }

    public static String getHeadImage() {
        return getAppPreference().getString(PreferencesKey.USER_HEADIMAGE.name(), "");
    }

    public static void setHeadImage(String mHeadImage) {
        getAppPreference().edit().putString(PreferencesKey.USER_HEADIMAGE.name(), mHeadImage).apply();
    }

    /**
     * Defaults to 0, the same value removeData writes back.
     */
    public static  int getDriverAudit() {
        return getAppPreference().getInt(PreferencesKey.DRIVER_AUDIT.name(), 0);
    }
    public static  void  setDriverAudit(int mDriverAudit) {
        getAppPreference().edit().putInt(PreferencesKey.DRIVER_AUDIT.name(), mDriverAudit).apply();
    }
}
