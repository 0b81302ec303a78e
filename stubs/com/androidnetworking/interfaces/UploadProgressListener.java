// Small stand-in replacement for the unserved com.amitshekhar android-networking library's API,
// written from its callers: bytes of a request body sent so far.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
