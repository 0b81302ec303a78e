// Stand-in for the maker's cs.android framework: written from its callers in src/main/java.
package cs.android;

import android.content.Context;

public interface CSHasContext
{
    Context context();
}
