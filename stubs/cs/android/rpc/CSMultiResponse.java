// Stand-in for the maker's cs.android framework: written from its callers in src/main/java.
package cs.android.rpc;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps in sequence: any failing step fails the whole, and the step given to addLast completes it.
 */
public class CSMultiResponse<T> extends CSResponse<T>
{
    private final List<CSResponse<?>> _children = new ArrayList<>();

    public CSMultiResponse(String title)
    {
        title(title);
    }

    public <C> CSResponse<C> add(CSResponse<C> child)
    {
        _children.add(child);
        return follow(child, () -> {
        });
    }

    public <C> CSResponse<C> addLast(CSResponse<C> child)
    {
        _children.add(child);
        return follow(child, this::success);
    }

    @Override
    public CSResponse<T> resend()
    {
        if (failedResponse() != this) failedResponse().resend();
        return this;
    }

    @Override
    public void cancel()
    {
        for (CSResponse<?> child : new ArrayList<>(_children)) child.cancel();
        super.cancel();
    }
}
