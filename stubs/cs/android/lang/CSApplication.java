// Stand-in for the maker's cs.android framework: written from its callers in src/main/java.
package cs.android.lang;

import java.io.File;

public interface CSApplication
{
    String name();

    String version();

    File cacheDir();

    CSLogger logger();

    boolean isDebugBuild();
}
