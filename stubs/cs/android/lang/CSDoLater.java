// Stand-in for the maker's cs.android framework: written from its callers in src/main/java.
package cs.android.lang;

import android.os.Handler;
import android.os.Looper;

import cs.java.callback.CSRun;

public class CSDoLater
{
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final Runnable _runnable;

    public CSDoLater(int delayMs, CSRun run)
    {
        _runnable = run::run;
        _handler.postDelayed(_runnable, Math.max(0, delayMs));
    }

    public void stop()
    {
        _handler.removeCallbacks(_runnable);
    }
}
