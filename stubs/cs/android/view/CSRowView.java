// Stand-in for the maker's cs.android framework: a list row bound to one item, written from its callers in src/main/java.
package cs.android.view;

import android.view.View;

public interface CSRowView<T>
{
    T data();

    void load(T data);

    View asView();
}
