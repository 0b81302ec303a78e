// Stand-in for the maker's cs.java framework: static helpers written from their callers in src/main/java.
package cs.java.lang;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import cs.android.CSAndroidApplication;
import cs.android.json.CSJSON;
import cs.android.json.CSJSONObject;
import cs.android.json.CSJSONType;
import cs.android.lang.CSApplication;
import cs.android.lang.CSDoLater;
import cs.android.lang.CSLogger;
import cs.android.lang.CSWork;
import cs.java.callback.CSRun;
import cs.java.callback.CSRunWith;
import cs.java.collections.CSIteration;
import cs.java.collections.CSList;
import cs.java.collections.CSMap;
import cs.java.event.CSEvent;

public final class CSLang
{
    private static CSApplication _application;
    private static boolean _debug;

    private CSLang()
    {
    }

    public static boolean is(Object o)
    {
        return o != null;
    }

    public static boolean no(Object o)
    {
        return o == null;
    }

    /**
     * Not null, and not empty, false or zero.
     */
    public static boolean set(Object o)
    {
        if (o instanceof CharSequence) return ((CharSequence) o).length() > 0;
        if (o instanceof Boolean) return (Boolean) o;
        if (o instanceof Number) return ((Number) o).doubleValue() != 0;
        if (o instanceof Iterable) return ((Iterable<?>) o).iterator().hasNext();
        return o != null;
    }

    public static boolean empty(Object o)
    {
        return !set(o);
    }

    public static boolean allIs(Object... values)
    {
        for (Object value : values) if (no(value)) return false;
        return true;
    }

    public static boolean allSet(Object... values)
    {
        for (Object value : values) if (!set(value)) return false;
        return true;
    }

    public static boolean equal(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean instanceOf(Object o, Class<?> type)
    {
        return type.isInstance(o);
    }

    @SafeVarargs
    public static <T> CSList<T> list(T... items)
    {
        return new CSList<>(Arrays.asList(items));
    }

    public static <T> CSList<T> list(Collection<? extends T> items)
    {
        return new CSList<>(items);
    }

    @SuppressWarnings("unchecked")
    public static <K, V> CSMap<K, V> map(Object... keyValues)
    {
        CSMap<K, V> map = new CSMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) map.put((K) keyValues[i], (V) keyValues[i + 1]);
        return map;
    }

    public static <T> CSIteration<T> iterate(Iterable<T> items)
    {
        return new CSIteration<>(items);
    }

    public static <T> T first(T[] items)
    {
        return items.length > 0 ? items[0] : null;
    }

    public static String[] toStringArray(Collection<String> items)
    {
        return items.toArray(new String[0]);
    }

    public static CSList<String> toNames(CSValues<? extends CSName> items)
    {
        CSList<String> names = new CSList<>();
        for (CSName item : items.values()) names.add(item.name());
        return names;
    }

    public static <T extends CSID> T findById(CSValues<T> items, String id)
    {
        for (T item : items.values()) if (equal(item.id(), id)) return item;
        return null;
    }

    public static int findIndexById(List<? extends CSID> items, CSID item)
    {
        for (int i = 0; i < items.size(); i++) if (equal(items.get(i).id(), item.id())) return i;
        return -1;
    }

    public static <T> T newInstance(Class<T> type)
    {
        try
        {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        }
        catch (Exception e)
        {
            throw exception(e);
        }
    }

    public static String[] strings(Object... values)
    {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) strings[i] = String.valueOf(values[i]);
        return strings;
    }

    public static int asInt(String s)
    {
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static double asDouble(String s)
    {
        try
        {
            return Double.parseDouble(s.trim());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static boolean asBool(String s)
    {
        return s != null && (Boolean.parseBoolean(s.trim()) || "1".equals(s.trim()));
    }

    public static String asString(Object o)
    {
        return String.valueOf(o);
    }

    public static String asString(String separator, Object... parts)
    {
        StringBuilder text = new StringBuilder();
        for (Object part : parts)
        {
            if (text.length() > 0) text.append(separator);
            text.append(part);
        }
        return text.toString();
    }

    public static String asString(InputStream in)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String format(String format, Object... args)
    {
        return String.format(format, args);
    }

    public static CSJSONType json(String text)
    {
        try
        {
            return CSJSON.parse(text);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static CSJSONObject json(Map<?, ?> map)
    {
        return CSJSON.toObject(map);
    }

    public static CSTextInterface text()
    {
        return text("");
    }

    public static CSTextInterface text(CharSequence initial)
    {
        return new CSText(initial);
    }

    public static void run(CSRun r)
    {
        if (r != null) r.run();
    }

    public static <T> void run(CSRunWith<T> r, T arg)
    {
        if (r != null) r.run(arg);
    }

    public static <T> CSEvent<T> event()
    {
        return new CSEvent<>();
    }

    public static void fire(CSRun r)
    {
        run(r);
    }

    public static void fire(CSEvent<?> e)
    {
        e.fire(null);
    }

    public static <T> void fire(CSEvent<T> e, T arg)
    {
        e.fire(arg);
    }

    public static CSDoLater doLater(int delayMs, CSRun r)
    {
        return new CSDoLater(delayMs, r);
    }

    public static CSDoLater doLater(CSRun r)
    {
        return doLater(0, r);
    }

    public static CSWork schedule(int intervalMs, CSRun r)
    {
        return new CSWork(intervalMs, r);
    }

    public static long currentTime()
    {
        return System.currentTimeMillis();
    }

    private static CSLogger logger()
    {
        return _application != null ? _application.logger() : null;
    }

    private static String tag()
    {
        return _application != null ? _application.name() : "CSLang";
    }

    public static void info(Object... parts)
    {
        CSLogger logger = logger();
        if (logger != null) logger.info(parts);
        else Log.i(tag(), asString(" ", parts));
    }

    public static void warn(Object... parts)
    {
        CSLogger logger = logger();
        if (logger != null) logger.warn(parts);
        else Log.w(tag(), asString(" ", parts));
    }

    public static void warn(Throwable e, Object... parts)
    {
        CSLogger logger = logger();
        if (logger != null) logger.warn(e, parts);
        else Log.w(tag(), asString(" ", parts), e);
    }

    public static void error(Object... parts)
    {
        CSLogger logger = logger();
        if (logger != null) logger.error(parts);
        else Log.e(tag(), asString(" ", parts));
    }

    public static void error(Throwable e, Object... parts)
    {
        CSLogger logger = logger();
        if (logger != null) logger.error(e, parts);
        else Log.e(tag(), asString(" ", parts), e);
    }

    public static void alert(Object... parts)
    {
        info(parts);
        toast(asString(" ", parts));
    }

    public static void alertWarn(Object... parts)
    {
        warn(parts);
        toast(asString(" ", parts));
    }

    private static void toast(String message)
    {
        Context context = CSAndroidApplication.instance();
        if (context != null) doLater(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    public static String createTraceString(Throwable e)
    {
        if (e == null) return "";
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static RuntimeException exception(Throwable e)
    {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }

    public static RuntimeException exception(String message, Object... details)
    {
        return new RuntimeException(asString(" ", message, asString(" ", details)));
    }

    public static void copy(InputStream in, OutputStream out)
    {
        try
        {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) > 0; ) out.write(buffer, 0, count);
        }
        catch (IOException e)
        {
            throw exception(e);
        }
    }

    public static void close(Closeable c)
    {
        try
        {
            if (c != null) c.close();
        }
        catch (IOException e)
        {
            warn(e);
        }
    }

    public static void setApplication(CSApplication application)
    {
        _application = application;
    }

    public static CSApplication application()
    {
        return _application;
    }

    public static boolean isDebugBuild()
    {
        return _application != null && _application.isDebugBuild();
    }

    public static boolean isDebugMode()
    {
        return _debug;
    }

    public static void setDebug(boolean on)
    {
        _debug = on;
    }

    private static <T> T service(String name, Class<T> type)
    {
        return type.cast(CSAndroidApplication.instance().getSystemService(name));
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected()
    {
        NetworkInfo info = service(Context.CONNECTIVITY_SERVICE, ConnectivityManager.class).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    public static String getSSID()
    {
        WifiInfo info = service(Context.WIFI_SERVICE, WifiManager.class).getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    public static int getBatteryPercent()
    {
        return service(Context.BATTERY_SERVICE, BatteryManager.class).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static boolean androidMinimum(int version)
    {
        return Build.VERSION.SDK_INT >= version;
    }
}
