// Stand-in for the maker's cs.android framework: written from its callers in src/main/java.
package cs.android.lang;

public interface CSLogger
{
    String logString();

    void info(Object... message);

    void warn(Object... message);

    void warn(Throwable exc, Object... message);

    void error(Object... message);

    void error(Throwable exc, Object... message);
}
