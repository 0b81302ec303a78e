// Stand-in for the maker's cs.android framework: an activity result handed down the controllers, written from its callers in src/main/java.
package cs.android.viewbase;

import android.content.Intent;

public class CSActivityResult
{
    public final int resultCode;
    public final Intent data;

    CSActivityResult(int resultCode, Intent data)
    {
        this.resultCode = resultCode;
        this.data = data;
    }
}
