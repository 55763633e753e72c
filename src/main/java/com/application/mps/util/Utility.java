/*
 * Static state shared across the app: the JSESSIONID that NetworkManager stores, the VersionInfo
 * domain list, the domain test's counters and flag, and values in the default SharedPreferences.
 * testApiServer starts keepSession for the next three domains per call until setApiServer saves
 * one.
 */
package com.application.mps.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.application.mps.object.VersionInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Utility {
    public static int mApiNumber = 0;// answers counted in the domain test
    public static int mRunIndex = 0;// groups of three domains started in the domain test

    static volatile String mSessionKey = "";// the JSESSIONID that NetworkManager last received

    private static boolean isTestApiState = false;
    private static final VersionInfo versionInfo = new VersionInfo();

    public static VersionInfo getVersionInfo() {
        return versionInfo;
    }

    //region API SERVER
    public static String getApiServer(Context context) {
        // Empty until a server is saved.
        return getPreferences(context).getString(ConstantValue.PREFERENCE_API_SERVER, "");
    }

    public static void setApiServer(Context context, String apiServer) {
        getPreferences(context).edit().putString(ConstantValue.PREFERENCE_API_SERVER, apiServer).apply();
        isTestApiState = false;// the first domain that answers ends the test
    }

    public static void testApiServer(ApiManager apiManager, boolean isFirst) {
        // isFirst restarts at the first group; later calls go on from mRunIndex.
        if (isFirst) {
            mApiNumber = 0;
            mRunIndex = 0;
        }
        isTestApiState = true;

        List<String> domainsList = versionInfo.getDomainsList();
        // Run n covers indices 3n to 3n+2, cut at the list's end: with 7 domains runs 0, 1 and 2
        // start 3, 3 and 1 calls, and run 3 starts none.
        for (int i = mRunIndex * 3; i < Math.min(mRunIndex * 3 + 3, domainsList.size()); i++) {
            apiManager.keepSession(domainsList.get(i));
        }
        mRunIndex++;
    }

    public static boolean getTestApiState() {
        return isTestApiState;
    }
    //endregion

    //region LOGIN
    public static String getLoginName(Context context) {
        return getPreferences(context).getString(ConstantValue.PREFERENCE_LOGIN_NAME, "");
    }

    public static String getLanguage(Context context) {
        return getPreferences(context).getString(ConstantValue.PREFERENCE_LANGUAGE, ConstantValue.LANGUAGE_EN);
    }

    public static void setQuickToken(Context context, String token) {
        getPreferences(context).edit().putString(ConstantValue.PREFERENCE_QUICK_LOGIN_TOKEN, token).apply();
    }

    public static String getQuickLoginToken(Context context) {
        return getPreferences(context).getString(ConstantValue.PREFERENCE_QUICK_LOGIN_TOKEN, "");
    }

    /**
     * Empty until a response sets JSESSIONID; while it is empty NetworkManager sends no Cookie.
     */
    public static String getSessionKey() {
        return mSessionKey;
    }
    //endregion

    public static String hashToString(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                // With a byte argument %02x prints the unsigned value, so -1 becomes "ff"; SHA-1
                // thus gives 40 lowercase hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name surfaces as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        // The same store the tests read and watch through PreferenceManager.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
