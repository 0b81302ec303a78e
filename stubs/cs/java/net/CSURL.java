// Stand-in for the maker's cs.java framework: URL builder written from its callers in src/main/java.
package cs.java.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class CSURL
{
    private final String _base;
    private String _path = "";
    private final Map<String, String> _query = new LinkedHashMap<>();

    public CSURL(String url)
    {
        _base = url;
    }

    public CSURL(String url, String... keyValues)
    {
        this(url);
        for (int i = 0; i + 1 < keyValues.length; i += 2) add(keyValues[i], keyValues[i + 1]);
    }

    public CSURL setURL(String path)
    {
        _path = path == null ? "" : path;
        return this;
    }

    public CSURL add(String key, Object value)
    {
        _query.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    public CSURL add(Map<String, String> params)
    {
        for (Map.Entry<String, String> entry : params.entrySet()) add(entry.getKey(), entry.getValue());
        return this;
    }

    @Override
    public String toString()
    {
        // An absolute URL (a download's address) stands on its own, without the server base.
        boolean absolute = _path.contains("://");
        StringBuilder url = new StringBuilder(absolute ? _path : _base);
        if (!_path.isEmpty() && !absolute)
        {
            if (url.length() > 0 && url.charAt(url.length() - 1) == '/') url.setLength(url.length() - 1);
            url.append('/').append(_path.startsWith("/") ? _path.substring(1) : _path);
        }
        char separator = url.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, String> entry : _query.entrySet())
        {
            url.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            separator = '&';
        }
        return url.toString();
    }

    private static String encode(String text)
    {
        try
        {
            return URLEncoder.encode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
