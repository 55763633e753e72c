/*
 * Holds two listener slots shared by ApiManager and the screen. NetworkCallback receives raw
 * ApiResult objects, and ApiCallback receives the final success flag, API key and text.
 */
package com.application.mps.util;

import com.application.mps.object.ApiResult;

public class CustomCallBack {
    private NetworkCallback networkCallback;

    private ApiCallback apiCallback;

    public interface NetworkCallback {
        void onNetworkResult(ApiResult apiResult);
    }

    public NetworkCallback getNetworkCallback() {
        return networkCallback;
    }

    public void setNetworkCallback(NetworkCallback networkCallback) {
        this.networkCallback = networkCallback;
    }

    public interface ApiCallback {
        void onApiResult(boolean isSuccess, String apiName, String result);
    }

    public ApiCallback getApiCallback() {
        return apiCallback;
    }

    public void setApiCallback(ApiCallback apiCallback) {
        this.apiCallback = apiCallback;
    }

    /**
     * After this, ApiManager.onNetworkResult finds no ApiCallback and ignores results.
     */
    public void removeApiCallback(){
        this.apiCallback = null;
    }

    public interface PushyCallback {
        void onPushyCallback(boolean result);
    }

}
