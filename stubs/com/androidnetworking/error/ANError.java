// Small stand-in replacement for the unserved com.amitshekhar android-networking library's API,
// written from its callers: a failed request, with the server's error body and code, or "connectionError" when no
// connection could be made.
package com.androidnetworking.error;

public class ANError extends Exception {

    private final String _errorDetail;
    private final int    _errorCode;
    private final String _errorBody;

    public ANError(String errorDetail, int errorCode, String errorBody, Throwable cause) {
        super(errorDetail, cause);
        _errorDetail = errorDetail;
        _errorCode = errorCode;
        _errorBody = errorBody;
    }

    public String getErrorBody() {
        return _errorBody;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    public String getErrorDetail() {
        return _errorDetail;
    }
}
