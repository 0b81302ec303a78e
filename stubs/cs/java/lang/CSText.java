// Stand-in for the maker's cs.java framework: written from its callers in src/main/java.
package cs.java.lang;

class CSText implements CSTextInterface
{
    private final StringBuilder _text;

    CSText(CharSequence initial)
    {
        _text = new StringBuilder(initial == null ? "" : initial);
    }

    public CSTextInterface add(Object value)
    {
        _text.append(value);
        return this;
    }

    public CSTextInterface addSpace()
    {
        return add(" ");
    }

    public CSTextInterface addLine()
    {
        return add("\n");
    }

    public CSTextInterface cut(int start, int end)
    {
        _text.delete(start, end);
        return this;
    }

    public CSTextInterface cutEnd(int count)
    {
        _text.setLength(Math.max(0, _text.length() - count));
        return this;
    }

    public CSTextInterface leaveStart(int count)
    {
        if (count < _text.length()) _text.setLength(count);
        return this;
    }

    public int length()
    {
        return _text.length();
    }

    public char charAt(int index)
    {
        return _text.charAt(index);
    }

    public CharSequence subSequence(int start, int end)
    {
        return _text.subSequence(start, end);
    }

    @Override
    public String toString()
    {
        return _text.toString();
    }
}
