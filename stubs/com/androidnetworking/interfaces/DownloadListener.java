// Small stand-in replacement for the unserved com.amitshekhar android-networking library's API,
// written from its callers: told when a download is written or has failed.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {

    void onDownloadComplete();

    void onError(ANError error);
}
