// Stand-in for the maker's cs.android framework: a spinner selection listener, written from its callers in src/main/java.
package cs.android.view.adapter;

import android.view.View;
import android.widget.AdapterView;

public abstract class CSOnSpinnerSelected implements AdapterView.OnItemSelectedListener
{
    protected abstract void onItemSelected(int position);

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        onItemSelected(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
