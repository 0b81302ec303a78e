// Stand-in for the maker's cs.android framework: an editor action (IME action or Enter) listener, written from its callers in src/main/java.
package cs.android.view.adapter;

import android.view.KeyEvent;
import android.widget.TextView;

public abstract class CSOnEditorAction implements TextView.OnEditorActionListener
{
    public abstract void run(TextView view);

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        // Enter comes as a key down and a key up; it runs once, on the down.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) run(view);
        return true;
    }
}
