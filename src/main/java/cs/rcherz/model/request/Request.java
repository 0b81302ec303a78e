/*
 * Base class for server API calls, built from the server URL, a method path and query parameters.
 * get, post and upload call prepareRequest, then send, which hands the request to the server
 * object. That object may run sendImpl, which waits _debugTimeout and runs sendWork. sendWork
 * chooses upload, POST or cached GET, and the listener feeds the reply to processContent. A JSON
 * object is loaded into the data, which signals success or runs the failure chain. All instances
 * share one static OkHttpClient, with a disk cache and the cookie jar, which initialize must set
 * up before any request or invalidate runs.
 */
package cs.rcherz.model.request;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;

import cs.android.json.CSJSONObject;
import cs.android.json.CSJSONType;
import cs.android.rpc.CSResponse;
import cs.java.collections.CSMap;
import cs.java.lang.CSTextInterface;
import cs.java.net.CSURL;
import cs.rcherz.data.main.ServerData;
import cs.rcherz.model.main.RcherzModel;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import static cs.java.lang.CSLang.*;
import static cs.rcherz.model.main.RcherzModel.model;

public class Request<T extends ServerData> extends CSResponse<T> {

    private static final String APPLICATION_ERROR = "Application error or invalid data";
    private static final String INVALID_RESPONSE  = "Invalid response from server";
    private static OkHttpClient _client;
    /**
     * Marks every response "Cache-Control: public" so OkHttp stores it even when the server does
     * not allow caching; initialize registers it as both network and application interceptor.
     */
    private static final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = chain -> {
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder()
                               .header("Cache-Control", "public")
                               .build();
    };
    /**
     * One jar shared by every request and installed in the client by initialize.
     */
    protected static RcherzCookieJar _cookieJar = new RcherzCookieJar();

    private CSMap<String, String> _postValues;
    private ANRequest             _request;
    /**
     * Milliseconds of allowed staleness; 0 means the one-minute default in sendWork.
     */
    private int                   _expire = 0;
    /**
     * Delay in milliseconds before sendWork runs, passed to doLater; 0 unless debugTimeout is
     * called.
     */
    private int          _debugTimeout;
    private File         _uploadFile;
    private String       _uploadFileName;
    private String       _responseString;
    /**
     * Both outcomes of every AndroidNetworking call end in processContent, directly or through
     * onResponseError.
     */
    private OkHttpResponseAndStringRequestListener listener
          = new OkHttpResponseAndStringRequestListener() {
        @Override
        public void onResponse(Response response, String content) {
            processContent(content, response, null);
        }

        @Override
        public void onError(ANError anError) {
            onResponseError(anError);
        }
    };
    private String       _tag;
    private boolean      _isPostLogged;

    /**
     * Post logging is on by default; logPost(false) turns it off.
     */
    public Request(String method, T defaultData, Map<String, String> parameters) {
        super(new CSURL(model().server().URL()));
        url().setURL(method);
        url().add(parameters);
        _data = defaultData;
        _isPostLogged = true;
    }

    public Request(String method, String... queries) {
        this(method, (T)new ServerData(), queries);
    }

    public Request(String method, T defaultData, String... queries) {
        this(method, defaultData, map(queries));
    }

    /**
     * Matches the message that onHandleContentFailed gives for a "connectionError".
     */
    public static boolean isNetworkError(String error) {
        return "No Internet".equals(error);
    }

    /**
     * Only GET requests get a tag in sendWork, so upload and POST requests cannot be cancelled
     * this way.
     */
    public static void forceCancel(String tag) {
        AndroidNetworking.forceCancel(tag);
    }

    public Request<T> title(String title) {
        return (Request<T>) super.title(title);
    }

    public Request<T> add(String... queries) {
        url().add(map(queries));
        return this;
    }

    @Override
    public String content() {
        return _responseString;
    }

    @Override
    public String postData() {
        return is(_postValues) ? _postValues.toString() : "";
    }

    @Override
    public CSResponse<T> resend() {
        // prepareRequest is not called again, so the URL keeps its earlier parameters, including
        // the old timestamp.
        reset();
        send();
        return this;
    }

    public Request<T> expire(int minutes) {
        // Minutes to milliseconds, e.g. expire(5) gives 300000.
        _expire = minutes * 60000;
        return this;
    }

    public Request<T> get() {
        prepareRequest();
        send();
        return this;
    }

    /**
     * Adds the per-call parameters. The timestamp makes the URL of an uncached request unique; a
     * cached request leaves it out, so a later call with the same URL can be served from the cache.
     */
    void prepareRequest() {
        url().add("installationId", RcherzModel.installationId());
        url().add("version", application().version());
        url().add("ssid", getSSID());
        if (!_cached) url().add("timestamp", new Date().getTime());
        info("prepareRequest", url(), "cached", _cached, "useCache", _useCache, "reload", _reload, "expire", _expire);
        // The post body is logged cut to 500 characters, and only while logPost has not turned it
        // off.
        if (is(_postValues) && _isPostLogged) {
            info("prepareRequest", "Post", shrinkLogText(json(_postValues).toString()));
        }
    }

    public void send() {
        if (isCanceled()) {
            return;
        }
        sending(this);
        // The server object decides when, or whether, sendImpl runs, so sending can be deferred.
        model().server().processSendRequest(this, () -> sendImpl());
    }

    private void sendImpl() {
        // Checked again because the request can be cancelled while the server holds it.
        if (isCanceled()) {
            return;
        }
        doLater(_debugTimeout, () -> sendWork());
    }

    protected void sendWork() {
        // An upload file wins over post values, which win over GET; only the GET branch applies
        // tag and cache settings.
        if (is(_uploadFile)) {
            _request = AndroidNetworking.upload(url().toString())
                                         .addMultipartFile(_uploadFileName, _uploadFile)
                                         .setPriority(Priority.HIGH)
                                         .build()
                                         .setUploadProgressListener((bytesUploaded, totalBytes) -> info("UploadProgress", bytesUploaded, totalBytes));
            _request.getAsOkHttpResponseAndString(listener);
        }
        else if (is(_postValues)) {
            _request = AndroidNetworking.post(url().toString())
                                         .addBodyParameter(new HashMap(_postValues))
                                         .build();
            _request.getAsOkHttpResponseAndString(listener);
        }
        else {
            ANRequest.GetRequestBuilder builder = AndroidNetworking.get(url().toString());
            if (_tag != null) {
                builder.setTag(_tag);
            }
            // Uncached GET responses are not stored, so only cached calls fill the disk cache.
            if (!_cached) {
                builder.doNotCacheResponse();
            }
            if (set(_expire)) {
                builder.setMaxStaleCacheControl(_expire, TimeUnit.MILLISECONDS);
            }
            else {
                // Default staleness window: 60000 ms.
                builder.setMaxStaleCacheControl(1 * 60 * 1000, TimeUnit.MILLISECONDS);
            }
            // && binds before ||, so cache-only is used when offline for a cached request, or
            // whenever _useCache is set; _reload overrides both.
            if (_reload) {
                builder.getResponseOnlyFromNetwork();
            }
            else if (!isNetworkConnected() && _cached || _useCache) {
                builder.getResponseOnlyIfCached();
            }
            _request = builder.build();
            _request.getAsOkHttpResponseAndString(listener);
        }
    }

    public Request<T> debugTimeout(int debugTimeout) {
        _debugTimeout = debugTimeout;
        return this;
    }

    public Request<T> getCached() {
        // Setting cached first makes prepareRequest leave out the timestamp, so the URL can match
        // a cached entry.
        cached(true);
        return get();
    }

    public Request<T> post(String... queries) {
        return post(map(queries));
    }

    public Request<T> tag(String tag) {
        _tag = tag;
        return this;
    }

    public Request<T> post(CSMap<String, String> postData) {
        _postValues = postData;
        prepareRequest();
        send();
        return this;
    }

    /**
     * The filename is the multipart part name, not a file name on disk.
     */
    public Request<T> post(String filename, File uploadFile) {
        _uploadFileName = filename;
        _uploadFile = uploadFile;
        prepareRequest();
        send();
        return this;
    }

    private void onRequestFailed() {
        // Error sources are tried in order: errors list, per-field messages, error, message, then
        // a generic text.
        if (set(_data.errors())) {
            failedWithMessage(_data.errors().toString());
        }
        else if (set(_data.fields())) {
            CSTextInterface messages = text();
            // Takes errors[0].message from each field, one per line; cutEnd(1) removes the
            // trailing line break, e.g. two fields give "Name required\nEmail invalid".
            for (CSJSONType field : _data.fields()) {
                messages.add(field.asObject()
                              .getArray("errors")
                              .getObject(0)
                              .getString("message"))
                    .addLine();
            }
            failedWithMessage(messages.cutEnd(1).toString());
        }
        else if (set(_data.error())) {
            failedWithMessage(_data.error());
        }
        else if (set(_data.message())) {
            failedWithMessage(_data.message());
        }
        else {
            failedWithMessage(INVALID_RESPONSE);
        }
    }

    private void processJSONObject(CSJSONObject object) {
        String id = url().toString();
        info("processJSONObject", id, shrinkLogText(object.toString()));
        // The reply is loaded into the data object given to the constructor, which then decides
        // success.
        _data.load(object);
        if (_data.success()) {
            success();
        }
        else {
            // A failed reply is removed from the cache so a later cached call does not get it
            // again.
            invalidate(id);
            // The server object gets the first chance to handle the failure; only if it returns
            // false is a message built here.
            if (!model().server().processOnRequestFailed(this)) {
                onRequestFailed();
            }
        }
    }

    public static void invalidate(String id) {
        try {
            // Needs _client from initialize. Matching is by substring, so entries whose URL
            // contains the id are removed as well, e.g. the same URL with extra parameters.
            Iterator<String> it = _client.cache().urls();
            while (it.hasNext()) {
                if (it.next().contains(id)) {
                    it.remove();
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private CharSequence shrinkLogText(String text) {
        // An 800-character text becomes its first 500 characters plus "...".
        return text.length() > 500 ? text(text).leaveStart(500).add("...") : text;
    }

    protected void processContent(String content, Response response, ANError anError) {
        try {
            // Empty content is replaced by the error body, so a JSON error body from the server
            // still goes through processJSONObject.
            if (!set(content)) {
                if (is(anError)) {
                    content = anError.getErrorBody();
                }
                else {
                    content = "No response, no error ?";
                }
            }
            _responseString = content;
            CSJSONType json = json(content);
            // Only a JSON object is processed; arrays or non-JSON text end as INVALID_RESPONSE.
            if (set(json) && set(json.asObject())) {
                try {
                    processJSONObject(json.asObject());
                }
                catch (Exception e) {
                    onHandleContentFailed(APPLICATION_ERROR, response, anError, e);
                }
            }
            else {
                onHandleContentFailed(INVALID_RESPONSE, response, anError, null);
            }
        }
        catch (Exception e) {
            error(e);
        }
    }

    private void onResponseError(ANError anError) {
        if (_request.getCacheControl() == CacheControl.FORCE_CACHE) {
            // A cache-only request failed, so send it again from the network
            if (isCanceled()) {
                return;
            }
            // With reload set, the retry takes the network-only branch, so it cannot fall back to
            // the cache again; it calls sendWork directly, skipping the server object and the
            // debug delay.
            reload(true);
            sendWork();
        }
        else {
            processContent(null, null, anError);
        }
    }

    private void onHandleContentFailed(String description, Response response, ANError anError, Exception e) {
        // The URL is removed from the cache on every content failure, not only on server-reported
        // ones.
        invalidate(url().toString());
        if (is(anError)) {
            error(e, anError.getErrorBody(), anError.getErrorCode(), anError.getErrorDetail());
        }
        if (is(response)) {
            info("isRedirect", response.isRedirect());
        }
        // A "connectionError" is reported as "No Internet", the text isNetworkError tests for.
        if (is(anError) && equal(anError.getErrorDetail(), "connectionError")) {
            failed(e, "No Internet");
        }
        else {
            failed(e, description);
        }
    }

    public Request<T> logPost(boolean isPostLogged) {
        _isPostLogged = isPostLogged;
        return this;
    }

    public static void initialize(Context context) {
        // 10 * 1024 * 1024 = 10485760 bytes, in "ResponseCache" under the app's cache directory.
        Cache cache = new Cache(new File(application().cacheDir(), "ResponseCache"), 10 * 1024 * 1024);
        _client = new OkHttpClient.Builder()
                .cookieJar(_cookieJar)
                .cache(cache)
                .addNetworkInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                .addInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                .build();
        // AndroidNetworking then sends every request through this client, so cookies, cache and
        // interceptors apply to all calls.
        AndroidNetworking.initialize(context, _client);
    }
}
