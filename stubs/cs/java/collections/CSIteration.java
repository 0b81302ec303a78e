// Stand-in for the maker's cs.java framework: written from its callers in src/main/java.
package cs.java.collections;

import java.util.Iterator;

public class CSIteration<T> implements Iterator<T>, Iterable<T>
{
    private final Iterator<T> _iterator;
    private int _index = -1;

    public CSIteration(Iterable<T> items)
    {
        _iterator = items.iterator();
    }

    public boolean hasNext()
    {
        return _iterator.hasNext();
    }

    public T next()
    {
        T item = _iterator.next();
        _index++;
        return item;
    }

    public int index()
    {
        return _index;
    }

    public Iterator<T> iterator()
    {
        return this;
    }
}
