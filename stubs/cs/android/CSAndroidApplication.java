// Stand-in for the maker's cs.android framework: written from its callers in src/main/java.
package cs.android;

import android.app.Application;

public class CSAndroidApplication extends Application
{
    private static CSAndroidApplication _instance;

    public CSAndroidApplication()
    {
        _instance = this;
    }

    public static CSAndroidApplication instance()
    {
        return _instance;
    }

    @Override
    public void onCreate()
    {
        _instance = this;
        super.onCreate();
    }
}
