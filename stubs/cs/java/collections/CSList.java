// Stand-in for the maker's cs.java framework: written from its callers in src/main/java.
package cs.java.collections;

import java.util.ArrayList;
import java.util.Collection;

public class CSList<T> extends ArrayList<T>
{
    public CSList()
    {
    }

    public CSList(Collection<? extends T> items)
    {
        super(items);
    }

    public T at(int index)
    {
        return index >= 0 && index < size() ? get(index) : null;
    }

    public int count()
    {
        return size();
    }

    public int index(T item)
    {
        return indexOf(item);
    }

    public T first()
    {
        return at(0);
    }

    public T second()
    {
        return at(1);
    }

    public T last()
    {
        return at(lastIndex());
    }

    public int lastIndex()
    {
        return size() - 1;
    }

    public boolean hasItems()
    {
        return !isEmpty();
    }

    public void delete(T item)
    {
        remove(item);
    }

    public T put(T item)
    {
        add(item);
        return item;
    }

    public void insert(int index, T item)
    {
        add(index, item);
    }

    public CSList<T> append(Collection<? extends T> items)
    {
        addAll(items);
        return this;
    }
}
