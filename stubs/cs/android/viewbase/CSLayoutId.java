// Stand-in for the maker's cs.android framework: a layout resource id, written from its callers in src/main/java.
package cs.android.viewbase;

public final class CSLayoutId
{
    final int id;

    CSLayoutId(int id)
    {
        this.id = id;
    }
}
