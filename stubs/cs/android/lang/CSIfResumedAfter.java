// Stand-in for the maker's cs.android framework: written from its callers in src/main/java.
package cs.android.lang;

import cs.android.viewbase.CSViewController;

public abstract class CSIfResumedAfter
{
    public CSIfResumedAfter(CSViewController controller, int delayMs)
    {
        new CSDoLater(delayMs, () -> {
            if (controller.isResumed()) run();
        });
    }

    public abstract void run();
}
