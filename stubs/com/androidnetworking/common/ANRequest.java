// Small stand-in replacement for the unserved com.amitshekhar android-networking library's API,
// written from its callers: one request and its builders; the HTTP work is OkHttp's, the
// listeners are called on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {

    private final Handler      _main = new Handler(Looper.getMainLooper());
    private final OkHttpClient _client;
    private final String       _url;
    private Object       _tag;
    private CacheControl _cacheControl;
    private RequestBody  _body;
    private File         _file;
    private UploadProgressListener   _uploadProgress;
    private DownloadProgressListener _downloadProgress;

    /**
     * Made by a builder, which fills in the rest.
     */
    private ANRequest(OkHttpClient client, String url) {
        _client = client;
        _url = url;
    }

    /**
     * The request's cache control: CacheControl.FORCE_CACHE itself for a cache-only request, null
     * for a POST or a download.
     */
    public CacheControl getCacheControl() {
        return _cacheControl;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        _uploadProgress = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        _downloadProgress = listener;
        return this;
    }

    /**
     * A 2xx reply goes to onResponse with its body text; any other reply to onError with its code
     * and body.
     */
    public void getAsOkHttpResponseAndString(OkHttpResponseAndStringRequestListener listener) {
        newCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                _main.post(() -> listener.onError(connectionError(call, e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String content;
                try (ResponseBody body = response.body()) {
                    content = body.string();
                }
                catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (response.isSuccessful()) {
                    _main.post(() -> listener.onResponse(response, content));
                }
                else {
                    _main.post(() -> listener.onError(serverError(response, content)));
                }
            }
        });
    }

    /**
     * Writes a 2xx reply's body into the file given to the builder.
     */
    public void startDownload(DownloadListener listener) {
        newCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                _main.post(() -> listener.onError(connectionError(call, e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        String content = body.string();
                        _main.post(() -> listener.onError(serverError(response, content)));
                        return;
                    }
                    long total = body.contentLength();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(_file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (_downloadProgress != null) {
                                long bytes = done;
                                _main.post(() -> _downloadProgress.onProgress(bytes, total));
                            }
                        }
                    }
                    _main.post(listener::onDownloadComplete);
                }
                catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private Call newCall() {
        Request.Builder request = new Request.Builder().url(_url).tag(_tag);
        if (_cacheControl != null) {
            request.cacheControl(_cacheControl);
        }
        if (_body != null) {
            request.post(_uploadProgress == null ? _body : new UploadProgressBody());
        }
        return _client.newCall(request.build());
    }

    private static ANError connectionError(Call call, IOException e) {
        return new ANError(call.isCanceled() ? "requestCancelledError" : "connectionError", 0, null, e);
    }

    private static ANError serverError(Response response, String content) {
        return new ANError("responseFromServerError", response.code(), content, null);
    }

    /**
     * The request body, telling the upload progress listener how many of its bytes were sent.
     */
    private class UploadProgressBody extends RequestBody {

        @Override
        public MediaType contentType() {
            return _body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return _body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long _done;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    _done += byteCount;
                    long bytes = _done;
                    _main.post(() -> _uploadProgress.onProgress(bytes, total));
                }
            });
            _body.writeTo(counting);
            counting.flush();
        }
    }

    public static class GetRequestBuilder {

        private final ANRequest            _request;
        private final CacheControl.Builder _cacheControl = new CacheControl.Builder();
        private boolean _onlyIfCached;

        public GetRequestBuilder(OkHttpClient client, String url) {
            _request = new ANRequest(client, url);
        }

        public GetRequestBuilder setTag(Object tag) {
            _request._tag = tag;
            return this;
        }

        public GetRequestBuilder doNotCacheResponse() {
            _cacheControl.noStore();
            return this;
        }

        public GetRequestBuilder setMaxStaleCacheControl(int maxStale, TimeUnit timeUnit) {
            _cacheControl.maxStale(maxStale, timeUnit);
            return this;
        }

        public GetRequestBuilder getResponseOnlyFromNetwork() {
            _cacheControl.noCache();
            return this;
        }

        public GetRequestBuilder getResponseOnlyIfCached() {
            _onlyIfCached = true;
            return this;
        }

        public ANRequest build() {
            _request._cacheControl = _onlyIfCached ? CacheControl.FORCE_CACHE : _cacheControl.build();
            return _request;
        }
    }

    public static class PostRequestBuilder {

        private final ANRequest        _request;
        private final FormBody.Builder _form = new FormBody.Builder();

        public PostRequestBuilder(OkHttpClient client, String url) {
            _request = new ANRequest(client, url);
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> parameters) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                _form.add(parameter.getKey(), parameter.getValue());
            }
            return this;
        }

        public ANRequest build() {
            _request._body = _form.build();
            return _request;
        }
    }

    public static class MultiPartBuilder {

        private final ANRequest             _request;
        private final MultipartBody.Builder _multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public MultiPartBuilder(OkHttpClient client, String url) {
            _request = new ANRequest(client, url);
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            _multipart.addFormDataPart(key, file.getName(), RequestBody.create(file, mediaType));
            return this;
        }

        /**
         * Kept for the callers: OkHttp's dispatcher runs calls in the order they come.
         */
        public MultiPartBuilder setPriority(Priority priority) {
            // This stub drops the priority, unlike the library itself, whose executor starts its
            // queued requests in order of priority.
            return this;
        }

        public ANRequest build() {
            _request._body = _multipart.build();
            return _request;
        }
    }

    public static class DownloadBuilder {

        private final ANRequest _request;

        public DownloadBuilder(OkHttpClient client, String url, String dirPath, String fileName) {
            _request = new ANRequest(client, url);
            _request._file = new File(dirPath, fileName);
        }

        public ANRequest build() {
            return _request;
        }
    }
}
