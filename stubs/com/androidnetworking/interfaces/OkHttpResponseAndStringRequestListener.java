// Small stand-in replacement for the unserved com.amitshekhar android-networking library's API,
// written from its callers: receives a reply as the OkHttp response and its body text.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public interface OkHttpResponseAndStringRequestListener {

    void onResponse(Response response, String content);

    void onError(ANError anError);
}
