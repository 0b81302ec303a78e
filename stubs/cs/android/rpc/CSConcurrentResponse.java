// Stand-in for the maker's cs.android framework: written from its callers in src/main/java.
package cs.android.rpc;

import java.util.ArrayList;
import java.util.List;

import cs.android.lang.CSDoLater;

/**
 * Runs its children side by side and succeeds once every one of them has succeeded.
 */
public class CSConcurrentResponse<T> extends CSResponse<T>
{
    private final List<CSResponse<?>> _children = new ArrayList<>();
    private final CSResponse<T> _main;
    private boolean _addDone;

    public CSConcurrentResponse(String title)
    {
        _main = null;
        title(title);
    }

    public CSConcurrentResponse(CSResponse<T> main, CSResponse<?>... others)
    {
        _main = main;
        _addDone = true;
        title(main.title());
        add(main);
        for (CSResponse<?> other : others) add(other);
    }

    public void add(CSResponse<?> child)
    {
        _children.add(child);
        follow(child, this::check);
    }

    public void onAddDone()
    {
        _addDone = true;
        new CSDoLater(0, this::check);
    }

    private void check()
    {
        if (!_addDone || isCanceled() || isSuccess()) return;
        for (CSResponse<?> child : _children) if (!child.isSuccess()) return;
        if (_main != null) _data = _main.data();
        success();
    }

    @Override
    public CSResponse<T> resend()
    {
        for (CSResponse<?> child : new ArrayList<>(_children)) if (!child.isSuccess()) child.resend();
        return this;
    }

    @Override
    public void cancel()
    {
        for (CSResponse<?> child : new ArrayList<>(_children)) child.cancel();
        super.cancel();
    }
}
