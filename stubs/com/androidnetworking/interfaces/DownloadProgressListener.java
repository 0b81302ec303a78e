// Small stand-in replacement for the unserved com.amitshekhar android-networking library's API,
// written from its callers: bytes of a download written so far.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {

    void onProgress(long bytesDownloaded, long totalBytes);
}
