/*
 * Sends the app's JSON POST requests through NetworkManager and turns their answers into one
 * success-or-failure report for the screen. Each request method builds a URL from a server base,
 * the "/mobile/api" path and an endpoint, and tags the call with an API key from ConstantValue.
 * NetworkManager later hands an ApiResult back through CustomCallBack to onNetworkResult. That
 * method branches on the HTTP code, the body's "status" field and the API key, and updates state
 * shared through Utility (saved server, test counters, quick-login token). It then calls the
 * ApiCallback registered on the same CustomCallBack. The version request falls back once from
 * API_SERVER_1 to API_SERVER_2, steered by isLoginAgain.
 */
package com.application.mps.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.application.mps.BuildConfig;
import com.application.mps.R;
import com.application.mps.object.ApiResult;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager implements CustomCallBack.NetworkCallback {
    private final String TAG = getClass().getSimpleName();

    /**
     * Prefix placed between the server base and each endpoint, so a version lookup goes to
     * API_SERVER_1 + "/mobile/api/getVersion".
     */
    private final String API_URL_PATH = "/mobile/api";

    //region API
    private final String GET_VERSION = "/getVersion";
    private final String KEEP_SESSION = "/keepSession";
    private final String GET_QUICK_LOGIN_TOKEN = "/getQuickLoginToken";
    private final String QUICK_LOGIN = "/quickLogin";
    //endregion

    private NetworkManager mNetworkManager;
    private CustomCallBack mCustomCallBack;

    private Context mContext;
    private Handler mHandler;

    /**
     * True while the version request is being retried against API_SERVER_2. getVersion reads it to
     * pick the base, and each success path and the second version failure set it back to false.
     */
    private boolean isLoginAgain = false;
    private boolean isSendLogAgain = false;
    /**
     * Kept from the last getVersion call because the answer is handled later in onNetworkResult,
     * which starts domain testing only when this is true. The fallback retry passes the same value
     * on.
     */
    private boolean isCreate = false;

    /**
     * Registering this object as the network callback before building NetworkManager routes this
     * manager's responses into onNetworkResult. The screen's ApiCallback has to be set on the same
     * CustomCallBack, or results are dropped.
     */
    public ApiManager(Context context, CustomCallBack customCallBack){
        this.mContext = context;
        this.mCustomCallBack = customCallBack;
        this.mCustomCallBack.setNetworkCallback(this);
        this.mNetworkManager = new NetworkManager(this.mCustomCallBack);
    }

    public void setHandler(Handler handler){
        this.mHandler = handler;
    }

    //region VERSION
    public void getVersion(boolean isCreate){
        this.isCreate = isCreate;
        try {
            String url;
            if(isLoginAgain){
                url = BuildConfig.API_SERVER_2 + API_URL_PATH + GET_VERSION;// Android获取服务器地址的域名列表
            }else{
                url = BuildConfig.API_SERVER_1 + API_URL_PATH + GET_VERSION;// Android获取服务器地址的域名列表
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("brand", ConstantValue.APP_MW.toUpperCase());
            // The version sent is VERSION_NAME with the version_suffix string resource appended,
            // for example "1.63" followed by that suffix.
            jsonObject.put("version", BuildConfig.VERSION_NAME + mContext.getResources().getString(R.string.version_suffix));

            URL apiUrl = new URL(url);
            mNetworkManager.postRestfulWithDataHeader(ConstantValue.API_GET_VERSION, apiUrl, true, jsonObject.toString(), mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region TEST CACHE DOMAIN
    public void testCacheDomain(){
        try {
            // Probes the saved server through the keepSession endpoint, but under the
            // API_TEST_CACHE_DOMAIN key. A failure then starts a full domain test instead of
            // running the keep-session counting logic.
            String url = Utility.getApiServer(mContext) + API_URL_PATH + KEEP_SESSION;

            URL apiUrl = new URL(url);
            mNetworkManager.postRestfulWithHeader(ConstantValue.API_TEST_CACHE_DOMAIN, apiUrl, mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region KEEP SESSION
    public void keepSession(String domain){
        try {
            String url;
            // An empty domain means the saved server, and any other value is used as the base
            // exactly as given. A null domain throws NullPointerException here.
            if(domain.equals("")){
                url = Utility.getApiServer(mContext) + API_URL_PATH + KEEP_SESSION;
            }else{
                url = domain + API_URL_PATH + KEEP_SESSION;
            }

            URL apiUrl = new URL(url);
            mNetworkManager.postRestfulWithHeader(ConstantValue.API_KEEP_SESSION, apiUrl, mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region GET QUICK LOGIN TOKEN
    public void getQuickLoginToken(){
        try {
            String url = Utility.getApiServer(mContext) + API_URL_PATH + GET_QUICK_LOGIN_TOKEN;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("loginName", Utility.getLoginName(mContext));
            jsonObject.put("brand", ConstantValue.APP_MW.toUpperCase());

            URL apiUrl = new URL(url);
            mNetworkManager.postRestfulWithDataHeader(ConstantValue.API_GET_QUICK_LOGIN_TOKEN, apiUrl, true, jsonObject.toString(), mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region QUICK LOGIN
    public void quickLogin(){
        try {
            String url = Utility.getApiServer(mContext) + API_URL_PATH + QUICK_LOGIN;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("loginName", Utility.getLoginName(mContext));
            jsonObject.put("brand", ConstantValue.APP_MW.toUpperCase());
            jsonObject.put("lang", Utility.getLanguage(mContext));
            // The token sent is a SHA1 digest, made by Utility.hashToString, of the saved
            // quick-login token followed by the session key. The API_GET_QUICK_LOGIN_TOKEN handler
            // below saves a token with Utility.setQuickToken.
            jsonObject.put("token", Utility.hashToString(ConstantValue.SHA1,Utility.getQuickLoginToken(mContext) + Utility.getSessionKey()));

            URL apiUrl = new URL(url);
            mNetworkManager.postRestfulWithDataHeader(ConstantValue.API_QUICK_LOGIN, apiUrl, true, jsonObject.toString(), mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion

    @Override
    public void onNetworkResult(ApiResult apiResult) {
        // Read on every result. While it is null, for example after removeApiCallback, the whole
        // result is ignored, including the state updates below.
        CustomCallBack.ApiCallback apiCallback = mCustomCallBack.getApiCallback();

        if(apiCallback != null){
            int responseCode = apiResult.getResponseCode();
            String apiName = apiResult.getApiName();
            JSONObject jsonObject = apiResult.getJsonObj();

            try {
                switch(responseCode){
                    //region SUCCESSFUL
                    case HttpURLConnection.HTTP_OK:// HTTP_OK  = 200
                        // HTTP 200 alone is not success. A body with "status" must hold the text
                        // "200", a body without it is treated as a session or probe answer, and a
                        // null body gives no callback at all.
                        if(jsonObject != null){
                            if(jsonObject.has("status")){
                                String message = jsonObject.getString("status");

                                if(message.equals(String.valueOf(HttpURLConnection.HTTP_OK))){
                                    switch(apiName){
                                        case ConstantValue.API_GET_VERSION:
                                            JSONObject versionObject = jsonObject.getJSONObject("android");
                                            JSONArray domainArray = jsonObject.getJSONArray("domains");

                                            JsonParser.setVersionData(versionObject, domainArray);

                                            // Only a lookup flagged as creation goes on to choose
                                            // a server. With no saved server every domain is
                                            // tested; otherwise the saved one is probed first.
                                            if(isCreate){
                                                if(Utility.getApiServer(mContext).equals("")){// 緩存網址沒有域名
                                                    Utility.testApiServer(this, true);
                                                }else{
                                                    testCacheDomain();
                                                }
                                            }

                                            if(isLoginAgain){// 成功後改回來
                                                isLoginAgain = false;
                                            }
                                            break;

                                        case ConstantValue.API_GET_QUICK_LOGIN_TOKEN:
                                            Utility.setQuickToken(mContext, jsonObject.getString("token"));
                                            break;

                                        case ConstantValue.API_QUICK_LOGIN:
                                            break;
                                    }

                                    // Reached for every API whose status is "200", with an empty
                                    // result text.
                                    apiCallback.onApiResult(true, apiName, "");
                                }else{
                                    switch(apiName){
                                        case ConstantValue.API_GET_VERSION:// 獲取域名伺服器錯誤，改打備用伺服器
                                            // The first failure sets the retry flag and repeats
                                            // getVersion against API_SERVER_2. A failure while
                                            // already retrying clears the flag and reports the
                                            // status text instead.
                                            if(isLoginAgain){
                                                isLoginAgain = false;
                                                apiCallback.onApiResult(false, apiName, message);
                                            }else{
                                                isLoginAgain = true;
                                                isSendLogAgain = true;
                                                getVersion(isCreate);
                                            }
                                            break;

                                        case ConstantValue.API_QUICK_LOGIN:
                                            String error = jsonObject.getString("error");

                                            Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                                            // falls through to report the failure
                                        default:
                                            apiCallback.onApiResult(false, apiName, message);
                                            break;
                                    }
                                }
                            }else{
                                String result = "";

                                // Each probe or keep-session answer raises Utility.mApiNumber.
                                // That count is also used by the failure branch below to decide
                                // when a group of domains is finished.
                                if(apiName.equals(ConstantValue.API_TEST_CACHE_DOMAIN) || apiName.equals(ConstantValue.API_KEEP_SESSION)){
                                    Utility.mApiNumber++;

                                    if(isLoginAgain){// 成功後改回來
                                        isLoginAgain = false;
                                    }

                                    if(jsonObject.has("result")){
                                        result = jsonObject.getString("result");
                                    }

                                    if(Utility.getTestApiState()){// 測試直到成功後，存預設域名
                                        Utility.setApiServer(mContext, apiResult.getDomain());
                                    }
                                }

                                // For these bodies the reported text is the "result" field when
                                // present, otherwise empty.
                                apiCallback.onApiResult(true, apiName, result);
                            }
                        }
                        break;
                    //endregion

                    //region TEST API SERVER
                    case HttpURLConnection.HTTP_MOVED_TEMP:// HTTP_MOVED_TEMP = 302
                    // Redirects count as a reachable server, but only for the probe and
                    // keep-session keys, which report success with "301" or "302" as text. Any
                    // other API gets no callback for a redirect.
                    case HttpURLConnection.HTTP_MOVED_PERM:// HTTP_MOVED_PERM = 301
                        if(apiName.equals(ConstantValue.API_TEST_CACHE_DOMAIN) || apiName.equals(ConstantValue.API_KEEP_SESSION)){
                            Utility.mApiNumber++;

                            if(isLoginAgain){// 成功後改回來
                                isLoginAgain = false;
                            }

                            if(Utility.getTestApiState()){// 測試直到成功後，存預設域名
                                Utility.setApiServer(mContext, apiResult.getDomain());
                            }

                            apiCallback.onApiResult(true, apiName, String.valueOf(responseCode));
                        }
                        break;
                    //endregion

                    default:
                        // Every code other than 200, 301 and 302 lands here. A version failure on
                        // API_SERVER_1 retries on API_SERVER_2 without reporting, and its break
                        // skips the common failure report at the end.
                        if(apiName.equals(ConstantValue.API_GET_VERSION)){
                            if(isLoginAgain){
                                isLoginAgain = false;
                                apiCallback.onApiResult(false, apiName, String.valueOf(responseCode));
                            }else{
                                isLoginAgain = true;
                                isSendLogAgain = true;
                                getVersion(isCreate);
                            }
                            break;// reported once, after the second server failed too
                        }else if(apiName.equals(ConstantValue.API_TEST_CACHE_DOMAIN)){
                            // A failed probe of the saved server falls back to testing domains,
                            // passing true as on creation.
                            Utility.testApiServer(this, true);
                        }else if(apiName.equals(ConstantValue.API_KEEP_SESSION)){
                            Utility.mApiNumber++;

                            List<String> domainList = Utility.getVersionInfo().getDomainsList();
                            // Domains are tested three at a time, and Utility.mRunIndex counts
                            // which group is running. For 6 domains, times is 2.
                            int times = (int) Math.ceil(domainList.size() / 3);// 域名每三個一組測試

                            if(Utility.getTestApiState()){
                                if(Utility.mRunIndex <= times){
                                    // Once this group's answers are counted (mApiNumber at least
                                    // mRunIndex × 3), either the count equals the domain count and
                                    // the maintenance message shows, or the next group starts with
                                    // false. Example: 6 domains in run 1; the third answer gives 3
                                    // ≥ 3 and 3 ≠ 6, so the second group starts.
                                    if(Utility.mApiNumber >= (Utility.mRunIndex * 3)){
                                        if(Utility.mApiNumber == domainList.size()){
                                            Toast.makeText(mContext, mContext.getResources().getString(R.string.server_maintenance), Toast.LENGTH_SHORT).show();
                                        }else{
                                            Utility.testApiServer(this, false);
                                        }
                                    }
                                }else{
                                    // Past the last group, the maintenance message shows once the
                                    // count reaches the number of domains.
                                    if(Utility.mApiNumber >= domainList.size()){
                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.server_maintenance), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        // Failures report the HTTP code as text, for example "500".
                        apiCallback.onApiResult(false, apiName, String.valueOf(responseCode));
                        break;
                }
            } catch (JSONException e) {
                // A missing field in a 200 body, such as "android" or "token", lands here and is
                // only printed, so no callback fires.
                e.printStackTrace();
            }
        }
    }
}
