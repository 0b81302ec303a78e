/*
 * Abstract application base that offers a static model() accessor, a logger created on first use
 * and a lasting installation id. Subclasses supply the server, the location manager, the build
 * flags and command handling. The constructor records the uncaught-exception handler that is
 * current at that point and initializes Request with this model before anything else uses it.
 */
package cs.rcherz.model.main;

import android.app.Activity;
import android.content.Context;

import cs.android.CSApplicationBase;
import cs.android.lang.CSLogger;
import cs.android.model.CSSettings;
import cs.java.lang.CSLang;
import cs.java.lang.CSString;
import cs.rcherz.model.request.Request;
import cs.rcherz.view.main.ActivityController;

import static cs.java.lang.CSLang.empty;
import static cs.java.lang.CSLang.no;

@SuppressWarnings("unused")
public abstract class RcherzModel extends CSApplicationBase
{
    /**
     * Returned by model(). This class never assigns it, so a subclass must set it before model()
     * is called.
     */
    protected static RcherzModel _instance;
    private static String _installationId;
    private RcherzLogger _logger;
    private Thread.UncaughtExceptionHandler _defaultHandler;

    @SuppressWarnings("WeakerAccess")
    public RcherzModel()
    {
        super();

        // Saved at construction, so getDefaultHandler returns whatever handler was installed
        // before this model existed.
        _defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Request.initialize(this);
    }

    public static String installationId()
    {
        // On the first call the id is loaded from settings; if none is saved, a random
        // 36-character string is generated and stored, so the same id comes back on later
        // launches.
        if (empty(_installationId))
        {
            _installationId = CSSettings.get().loadString("installationId");

            if (empty(_installationId))
            {
                _installationId = CSString.generateRandomStringOfLength(36);
                CSSettings.get().save("installationId", _installationId);
            }
        }

        return _installationId;
    }

    public static RcherzModel model()
    {
        return _instance;
    }

    public abstract RcherzServer server();

    public abstract boolean isAmazonBuild();

    public abstract boolean isScoringApp();

    public Thread.UncaughtExceptionHandler getDefaultHandler()
    {
        return _defaultHandler;
    }

    public abstract LocationManager location();

    @Override
    public CSLogger logger()
    {
        if (no(_logger))
        {
            // Created on first use and reused after that; it buffers the log text used in error
            // reports.
            _logger = new RcherzLogger(this);
            return _logger;
        }

        return _logger;
    }

    public abstract void onCommandReceived(String title, String text, String command, Context context);

    public void onMainActivityFinished(Activity activity)
    {
        CSLang.info("onMainActivityFinished", activity);
    }

    public void onRootActivityCreate(ActivityController activity)
    {
        CSLang.info("onRootActivityCreate", activity, name(), getPackageInfo().versionCode, getPackageInfo().versionName, getAppKeyHash());
    }
}
