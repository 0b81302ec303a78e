// Stand-in for the maker's cs.android framework: written from its callers in src/main/java.
package cs.android.lang;

import android.os.Handler;
import android.os.Looper;

import cs.java.callback.CSRun;

public class CSWork
{
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final CSRun _run;
    private final Runnable _repeat = this::repeat;
    private int _interval;
    private boolean _started;

    public CSWork(int intervalMs, CSRun run)
    {
        _interval = intervalMs;
        _run = run;
    }

    public void run()
    {
        _run.run();
    }

    public void start()
    {
        stop();
        _started = true;
        _handler.postDelayed(_repeat, _interval);
    }

    public void start(boolean on)
    {
        if (on) start();
        else stop();
    }

    public void stop()
    {
        _started = false;
        _handler.removeCallbacks(_repeat);
    }

    public int interval()
    {
        return _interval;
    }

    public void interval(int ms)
    {
        _interval = ms;
    }

    private void repeat()
    {
        if (!_started) return;
        _run.run();
        if (_started) _handler.postDelayed(_repeat, _interval);
    }
}
