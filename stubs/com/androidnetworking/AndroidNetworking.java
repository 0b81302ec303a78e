// Small stand-in replacement for the unserved com.amitshekhar android-networking library's API,
// written from its callers: starts requests on the OkHttpClient given to initialize and cancels them by tag.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static OkHttpClient _client;

    public static void initialize(Context context, OkHttpClient client) {
        _client = client;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(_client, url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(_client, url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(_client, url);
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(_client, url, dirPath, fileName);
    }

    /**
     * Cancels the queued and running calls carrying the tag; their listeners get an ANError with
     * detail "requestCancelledError".
     */
    public static void forceCancel(Object tag) {
        for (Call call : _client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : _client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
