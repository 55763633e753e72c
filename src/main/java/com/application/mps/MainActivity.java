/*
 * On creation it registers itself as the API callback and starts a version request; every API
 * answer is only logged, as "name: success=..., result=...", the lines the tests read back.
 */
package com.application.mps;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.application.mps.util.ApiManager;
import com.application.mps.util.CustomCallBack;

public class MainActivity extends Activity implements CustomCallBack.ApiCallback {
    /**
     * The runtime class name, "MainActivity" here; the tests filter logs by it.
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CustomCallBack customCallBack = new CustomCallBack();
        customCallBack.setApiCallback(this);
        new ApiManager(this, customCallBack).getVersion(true);
    }

    @Override
    public void onApiResult(boolean isSuccess, String apiName, String result) {
        Log.i(TAG, apiName + ": success=" + isSuccess + ", result=" + result);
    }
}
