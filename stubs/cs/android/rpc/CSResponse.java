// Stand-in for the maker's cs.android framework: an asynchronous response with listeners, written from its callers in src/main/java.
package cs.android.rpc;

import java.util.ArrayList;
import java.util.List;

import cs.android.viewbase.CSContextController;
import cs.android.viewbase.CSViewController;
import cs.java.callback.CSRun;
import cs.java.callback.CSRunWith;
import cs.java.lang.CSLang;
import cs.java.net.CSURL;

public class CSResponse<T> extends CSContextController
{
    protected T _data;
    protected boolean _cached, _useCache, _reload;
    private final CSURL _url;
    private String _title;
    private boolean _success, _failed, _canceled;
    private int _failedCount;
    private String _message;
    private Exception _exception;
    private CSResponse<?> _failedResponse;
    private final List<String> _noReportMessages = new ArrayList<>();
    private final List<CSRunWith<T>> _onSuccess = new ArrayList<>();
    private final List<CSRunWith<CSResponse<T>>> _onFailed = new ArrayList<>();
    private final List<CSRunWith<CSResponse<T>>> _onSend = new ArrayList<>();
    private final List<CSRun> _onDone = new ArrayList<>();

    public CSResponse(CSURL url)
    {
        _url = url;
    }

    protected CSResponse()
    {
        this((CSURL) null);
    }

    public CSResponse<T> onSuccess(CSRun run)
    {
        return onSuccess(data -> run.run());
    }

    public CSResponse<T> onSuccess(CSRunWith<T> run)
    {
        _onSuccess.add(run);
        return this;
    }

    public CSResponse<T> onSuccess(CSViewController controller, CSRunWith<T> run)
    {
        return onSuccess(data -> {
            if (!controller.isDestroyed()) run.run(data);
        });
    }

    public CSResponse<T> onDone(CSRun run)
    {
        if (run != null) _onDone.add(run);
        return this;
    }

    public CSResponse<T> onDone(CSViewController controller, CSRun run)
    {
        return onDone(() -> {
            if (!controller.isDestroyed()) run.run();
        });
    }

    public CSResponse<T> onFailed(CSRun run)
    {
        return onFailed(response -> run.run());
    }

    public CSResponse<T> onFailed(CSRunWith<CSResponse<T>> run)
    {
        _onFailed.add(run);
        return this;
    }

    public CSResponse<T> onSend(CSRunWith<CSResponse<T>> run)
    {
        _onSend.add(run);
        return this;
    }

    protected void onSuccess()
    {
    }

    protected void onDone()
    {
    }

    protected void sending(CSResponse<?> response)
    {
        _success = _failed = false;
        for (CSRunWith<CSResponse<T>> run : new ArrayList<>(_onSend)) run.run(this);
    }

    protected void success()
    {
        if (_canceled || _success) return;
        _success = true;
        _failed = false;
        onSuccess();
        for (CSRunWith<T> run : new ArrayList<>(_onSuccess)) run.run(_data);
        done();
    }

    protected void success(T data)
    {
        _data = data;
        success();
    }

    protected void failed(Exception exception, String message)
    {
        failed(this, exception, message);
    }

    void failed(CSResponse<?> failedResponse, Exception exception, String message)
    {
        if (_canceled || _success) return;
        _failed = true;
        _failedCount++;
        _failedResponse = failedResponse;
        _exception = exception;
        _message = message;
        CSLang.warn("Response failed", title(), message);
        for (CSRunWith<CSResponse<T>> run : new ArrayList<>(_onFailed)) run.run(this);
        done();
    }

    protected void failedWithMessage(String message)
    {
        failed(null, message);
    }

    private void done()
    {
        onDone();
        for (CSRun run : new ArrayList<>(_onDone)) run.run();
    }

    protected void reset()
    {
        _success = _failed = false;
        _message = null;
        _exception = null;
        _failedResponse = null;
    }

    public CSResponse<T> cached(boolean cached)
    {
        _cached = cached;
        return this;
    }

    public CSResponse<T> cache(boolean useCache)
    {
        _useCache = useCache;
        return this;
    }

    public CSResponse<T> reload(boolean reload)
    {
        _reload = reload;
        return this;
    }

    public CSResponse<T> title(String title)
    {
        _title = title;
        return this;
    }

    public String title()
    {
        return _title;
    }

    public CSURL url()
    {
        return _url;
    }

    public T data()
    {
        return _data;
    }

    public String content()
    {
        return null;
    }

    public String postData()
    {
        return "";
    }

    public CSResponse<T> resend()
    {
        return this;
    }

    public String message()
    {
        return _message;
    }

    public Exception getException()
    {
        return _exception;
    }

    /**
     * Failures before the latest one: 0 after the first, so the caller's Wi-Fi reset on multiples of 3
     * comes with the first resend and every third one after it.
     */
    public int failedCount()
    {
        return Math.max(0, _failedCount - 1);
    }

    public CSResponse<?> failedResponse()
    {
        return _failedResponse == null || _failedResponse == this ? this : _failedResponse.failedResponse();
    }

    public boolean isShouldBeReported()
    {
        return !_noReportMessages.contains(message());
    }

    public CSResponse<T> addNoReportMessage(String message)
    {
        _noReportMessages.add(message);
        return this;
    }

    public boolean isSuccess()
    {
        return _success;
    }

    public boolean isFailed()
    {
        return _failed;
    }

    public boolean isCanceled()
    {
        return _canceled;
    }

    public void cancel()
    {
        if (_canceled || _success) return;
        _canceled = true;
        if (!_failed) done();
    }

    /**
     * Kept for the callers: the listeners given with a controller check it themselves.
     */
    public CSResponse<T> setController(CSViewController controller)
    {
        return this;
    }

    /**
     * Follows a child of a composite response: its send, failure and cancel reach this response.
     */
    <C> CSResponse<C> follow(CSResponse<C> child, CSRun onChildSuccess)
    {
        child.onSend(sent -> {
            if (!_canceled) sending(child);
        });
        child.onSuccess(onChildSuccess);
        child.onFailed(failed -> {
            if (!_failed) failed(child, child.getException(), child.message());
        });
        child.onDone(() -> {
            if (child.isCanceled()) cancel();
        });
        return child;
    }
}
