// Stand-in for the maker's cs.android framework: written from its callers in src/main/java.
package cs.android;

import java.io.File;

import cs.android.lang.CSApplication;
import cs.android.lang.CSLogger;
import cs.android.viewbase.CSContextController;
import cs.java.lang.CSLang;

public abstract class CSApplicationBase extends CSContextController implements CSApplication
{
    public CSApplicationBase()
    {
        CSLang.setApplication(this);
    }

    public String name()
    {
        return getPackageName();
    }

    public CSLogger logger()
    {
        return null;
    }

    public boolean isDebugBuild()
    {
        return (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public String version()
    {
        return getPackageInfo().versionName;
    }

    public File cacheDir()
    {
        return getCacheDir();
    }
}
