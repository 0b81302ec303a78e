// Stand-in for the maker's cs.java framework: written from its callers in src/main/java.
package cs.java.lang;

public class CSValue<T> implements CSSetValue<T>
{
    private T _value;

    public CSValue(T value)
    {
        _value = value;
    }

    public T get()
    {
        return _value;
    }

    public void set(T value)
    {
        _value = value;
    }
}
