/*
 * Holds shared constants: language codes, brand keys, header and protocol strings, preference
 * keys, timeouts, the API request keys matched in ApiManager, and package names of other apps. The
 * API request keys are compile-time constant strings, which is what lets them serve as case labels
 * in ApiManager.onNetworkResult. They must stay distinct, because each one selects its own
 * handling of a result.
 */
package com.application.mps.util;

public class ConstantValue {
    //region LANGUAGE
    public static final String LANGUAGE_EN = "en";
    /**
     * Lowercase language tags; the list starts with "en" just above.
     */
    public static final String LANGUAGE_ID = "id";
    public static final String LANGUAGE_MA = "ma";
    public static final String LANGUAGE_MY = "my";
    public static final String LANGUAGE_TH = "th";
    public static final String LANGUAGE_VN = "vn";
    public static final String LANGUAGE_CN = "cn";
    //endregion

    //region BRAND
    public final static String APP_NAME = "App-Name";
    /**
     * Brand keys are lowercase. ApiManager sends APP_MW upper-cased, so its "brand" field reads
     * "MW".
     */
    public final static String APP_CR88 = "cr88";
    public final static String APP_DCITY = "dcity";
    public final static String APP_ASIACITY = "asiacity";
    public final static String APP_GC88 = "gc88";
    public final static String APP_FUN92 = "fun92";
    public static final String APP_SVCRICKET = "svcricket";
    public static final String APP_KRAIN99 = "krain99";
    public static final String APP_KRAIN99_VIP = "kvip";
    public static final String APP_FAFA = "fafa";
    public static final String APP_GOTT7 = "gott7";
    public static final String APP_HOANG88 = "hoang88";
    public static final String APP_KASINO9 = "kasino9";
    public static final String APP_IBET369_88 = "ibet369_88";
    public static final String APP_KINGDOM = "kingdom";
    public static final String APP_KING88 = "king88";
    public static final String APP_PLAY8 = "play8";
    public static final String APP_EXTREME88 = "extreme88";
    public static final String APP_SDA = "sda";
    public static final String APP_SANOOKSLOT = "sanookslot";
    public static final String APP_INF988 = "inf988";
    public static final String APP_ID288 = "id288";
    public static final String APP_LUCKY2222 = "lucky2222";
    public static final String APP_MMK88 = "mmk88";
    public static final String APP_VSPORTS = "vsports";
    public static final String APP_M9 = "m9";
    public static final String APP_MW = "mw";
    public static final String APP_IBET877 = "ibet877";
    public static final String APP_DESIGNER = "designer";
    public static final String APP_WINBDT = "winbdt";
    public static final String APP_MAZA = "maza";
    public static final String APP_WOS = "wos";
    public static final String APP_M9IN = "m9in";
    public static final String APP_IBET369 = "ibet369";
    public static final String APP_IBET2289 = "ibet2289";
    public static final String APP_IBET168 = "ibet168";
    public static final String APP_SV = "sv";
    public static final String APP_MEXSB = "mexsb";
    public static final String APP_MOMBET = "mombet";
    public static final String APP_TWT = "twt";
    public static final String APP_TNT = "tnt";
    public static final String APP_SOG = "sog";
    public static final String APP_NX = "nx";
    public static final String APP_TMW = "tmw";
    public static final String APP_NUEBE = "nuebe";
    public static final String APP_KICKOFFBET = "kickoffbet";
    public static final String APP_SV38VN = "sv38vn";
    public static final String APP_MWGAMING = "mwgaming";
    public static final String APP_CLUB = "club";
    public static final String APP_MG = "mg";
    public static final String APP_SV99 = "sv99";
    public static final String APP_TMT = "tmt";
    //endregion

    //region QUICK LOGIN TOKEN ERROR
    public final static String ERROR_TOKEN_FAIL = "1009";
    //endregion

    //region STRING
    public final static int EXCEPTION_CODE = 999;
    /**
     * Numbers from 995 to 999 sit beside the HTTP codes and are paired by name with the exception
     * names below. A code other than 200, 301 or 302 takes ApiManager's default branch and is
     * reported as a failure with that number as text.
     */
    public final static int CONNECT_CODE = 996;
    public final static int SOCKET_CODE = 997;
    public final static int UNKNOWN_HOST_CODE = 998;
    public final static int SOCKET_TIMEOUT_CODE = 995;
    /**
     * Simple class names of the java.net exceptions, plus the generic "Exception".
     */
    public final static String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
    public final static String CONNECT_EXCEPTION = "ConnectException";
    public final static String SOCKET_EXCEPTION = "SocketException";
    public final static String UNKNOWN_HOST_EXCEPTION = "UnknownHostException";
    public final static String EXCEPTION = "Exception";
    /**
     * Standard HTTP header names (User-Agent, Content-Type, Cookie) and the JSESSIONID cookie
     * name.
     */
    public final static String USER_AGENT = "User-Agent";
    public final static String JSESSIONID = "JSESSIONID";
    public final static String CONTENT_TYPE = "Content-Type";
    /**
     * "http.keepAlive" is the JVM system property that controls connection reuse for
     * HttpURLConnection.
     */
    public final static String HTTP_KEEP_ALIVE = "http.keepAlive";
    public final static String APP_JSON = "application/json";
    public final static String UTF8 = "UTF-8";
    public final static String ANDROID = "Android";
    public final static String AES = "AES";
    public final static String TRUE = "true";
    public final static String FALSE = "false";
    /**
     * Flags stored as text come in two spellings, "true"/"false" and "1"/"0", and the two forms
     * are not interchangeable as strings.
     */
    public final static String TRUE_1 = "1";
    public final static String FALSE_0 = "0";
    public final static String SHOW_LOG = "show_log";
    public final static String TRANSFORMATION = "AES/CBC/PKCS5Padding";// AES encrypt padding type
    public final static String COOKIE = "Cookie";
    public final static String HTTPS = "https";
    public final static String TLS = "TLS";
    public final static String MD5 = "MD5";
    /**
     * HTTP method names.
     */
    public final static String GET = "GET";
    /**
     * quickLogin passes this name to Utility.hashToString to build its token.
     */
    public final static String SHA1 = "SHA1";
    public final static String POST = "POST";
    public final static String VERSION = "Version";
    //endregion

    //region SHAREDPREFERENCE KEY
    public final static String PREFERENCE_LANGUAGE = "preference_language";
    /**
     * SharedPreferences keys. Renaming one makes values already saved under the old key
     * unreachable.
     */
    public final static String PREFERENCE_NEED_PUSHY = "preference_need_pushy",
            PREFERENCE_MPS_SESSION_ID = "preference_mps_session_id";

    public final static String PREFERENCE_ENABLE_QUICK_LOGIN = "preference_enable_quick_login",
            PREFERENCE_LOGIN_NAME = "preference_login_name",
            PREFERENCE_USER_NAME = "preference_user_name",
            PREFERENCE_QUICK_LOGIN_TOKEN = "preference_quick_login_token",
            PREFERENCE_API_SERVER = "preference_api_server",
            PREFERENCE_DEVICE_TOKEN = "preference_device_token";
    //endregion

    //region API TIMEOUT MILLISECOND
    public final static int API_TIMEOUT_MILLIS = 5 * 1000;
    /**
     * Timeouts are in milliseconds: 5000 for general calls above, 3000 for keep-session and 1000
     * for the cache-domain probe, so a probe of the saved server gives up fastest.
     */
    public final static int API_KEEP_SESSION_TIMEOUT_MILLIS = 3 * 1000;
    public final static int API_TEST_CACHE_DOMAIN_TIMEOUT_MILLIS = 1 * 1000;
    //endregion

    //region API REQUEST KEY
    public final static String API_GET_VERSION = "get_version",
            API_KEEP_SESSION = "keep_session",
            API_GET_QUICK_LOGIN_TOKEN = "get_quick_login_token",
            API_QUICK_LOGIN = "quick_login",
            API_TEST_CACHE_DOMAIN = "test_cache_domain";
    //endregion

    // PACKAGE NAME
    public final static String BHIM_PACKAGE_NAME = "in.org.npci.upiapp";
    /**
     * Android package names of other apps; the list starts with the UPI app just above. Each must
     * match the app's package exactly to identify it.
     */
    public final static String GOOGLEPAY_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";
    public final static String FREECHARGE_PACKAGE_NAME = "com.freecharge.android";
    public final static String MOBIKWIK_PACKAGE_NAME = "com.mobikwik_new";
    public final static String PHONEPE_PACKAGE_NAME = "com.phonepe.app";
    public final static String PAYTM_PACKAGE_NAME = "net.one97.paytm";
    public final static String WECHAT_PACKAGE_NAME = "com.tencent.mm";
    public final static String VIBER_PACKAGE_NAME = "com.viber.voip";
    public final static String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    public final static String LINE_PACKAGE_NAME = "jp.naver.line.android";
    public final static String TELEGRAM_PACKAGE_NAME = "org.telegram.messenger";
    public final static String MESSENGER_PACKAGE_NAME = "com.facebook.orca";
    public final static String SKYPE_PACKAGE_NAME = "com.skype.raider";
    public final static String AMAZONPAY_PACKAGE_NAME = "com.amazon.mShop.android.shopping";
    public final static String MEGA_PACKAGE_NAME = "com.mega888.Release";
}
