// Stand-in for the maker's cs.android framework: a click listener, written from its callers in src/main/java.
package cs.android.view.adapter;

import android.view.View;

import cs.android.viewbase.CSView;

public abstract class CSClick implements View.OnClickListener
{
    public CSClick()
    {
    }

    /**
     * Listens to clicks on the parent's view with this id.
     */
    public CSClick(CSView<?> parent, int viewId)
    {
        parent.view(viewId).asView().setOnClickListener(this);
    }
}
