/*
 * Sends JSON POSTs off the main thread and reports each outcome back on it. Each call starts a
 * thread that runs post, then hands the ApiResult to the callback's network listener through a
 * main-looper Handler. post saves any JSESSIONID the server sets into Utility, sends it back as a
 * Cookie on later calls that ask for one, and turns network failures into ConstantValue codes
 * instead of throwing.
 */
package com.application.mps.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.application.mps.object.ApiResult;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {
    private final String SET_COOKIE = "Set-Cookie";

    private final CustomCallBack mCustomCallBack;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public NetworkManager(CustomCallBack customCallBack) {
        this.mCustomCallBack = customCallBack;
    }

    /**
     * One thread per call, so answers to several calls can arrive in any order.
     */
    public void postRestfulWithDataHeader(String apiName, URL url, boolean withCookie, String jsonData, Context context) {
        new Thread(() -> {
            ApiResult apiResult = post(apiName, url, withCookie, jsonData);
            mMainHandler.post(() -> mCustomCallBack.getNetworkCallback().onNetworkResult(apiResult));
        }).start();
    }

    public void postRestfulWithHeader(String apiName, URL url, Context context) {
        postRestfulWithDataHeader(apiName, url, true, "", context);
    }

    private ApiResult post(String apiName, URL url, boolean withCookie, String jsonData) {
        String domain = url.getProtocol() + "://" + url.getAuthority();
        int responseCode;
        JSONObject jsonObject = null;

        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Test-cache-domain and keep-session calls get their own timeouts; the one value
            // bounds both connecting and each read.
            int timeout = apiName.equals(ConstantValue.API_TEST_CACHE_DOMAIN) ? ConstantValue.API_TEST_CACHE_DOMAIN_TIMEOUT_MILLIS
                    : apiName.equals(ConstantValue.API_KEEP_SESSION) ? ConstantValue.API_KEEP_SESSION_TIMEOUT_MILLIS
                    : ConstantValue.API_TIMEOUT_MILLIS;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Redirects are not followed: a 3xx is returned as the response code.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(ConstantValue.POST);
            connection.setRequestProperty(ConstantValue.CONTENT_TYPE, ConstantValue.APP_JSON + "; charset=" + ConstantValue.UTF8);
            if (withCookie && !Utility.getSessionKey().isEmpty()) {
                connection.setRequestProperty(ConstantValue.COOKIE, ConstantValue.JSESSIONID + "=" + Utility.getSessionKey());
            }
            connection.setDoOutput(true);
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(jsonData.getBytes(ConstantValue.UTF8));
            }

            responseCode = connection.getResponseCode();
            // The last JSESSIONID in any Set-Cookie value becomes the session key; the status
            // line's entry has a null key, which equalsIgnoreCase rejects, and a malformed cookie
            // throws into EXCEPTION_CODE.
            connection.getHeaderFields().entrySet().stream()
                    .filter(header -> SET_COOKIE.equalsIgnoreCase(header.getKey()))// header names come in any case
                    .flatMap(header -> header.getValue().stream())
                    .flatMap(value -> HttpCookie.parse(value).stream())
                    .filter(cookie -> cookie.getName().equals(ConstantValue.JSESSIONID))
                    .forEach(cookie -> Utility.mSessionKey = cookie.getValue());

            // Statuses from 400 up are read from the error stream, which is null when there is no
            // body; an empty or non-object body also leaves jsonObject null.
            InputStream inputStream = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            if (inputStream != null) {
                try (InputStream in = inputStream) {
                    jsonObject = new JSONObject(new String(in.readAllBytes(), ConstantValue.UTF8));
                } catch (JSONException e) {
                    // the body is not JSON: no object
                }
            }
        } catch (SocketTimeoutException e) {
            // Nothing is thrown out: a failure, even one while reading the body after the status
            // came, replaces the status with its code.
            responseCode = ConstantValue.SOCKET_TIMEOUT_CODE;
        } catch (ConnectException e) {
            // Listed before its superclass SocketException so a refused connection gets
            // CONNECT_CODE.
            responseCode = ConstantValue.CONNECT_CODE;
        } catch (SocketException e) {
            responseCode = ConstantValue.SOCKET_CODE;
        } catch (UnknownHostException e) {
            responseCode = ConstantValue.UNKNOWN_HOST_CODE;
        } catch (Exception e) {
            responseCode = ConstantValue.EXCEPTION_CODE;
        }

        return new ApiResult(apiName, responseCode, jsonObject, domain);
    }
}
