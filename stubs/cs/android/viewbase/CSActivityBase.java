// Stand-in for the maker's cs.android framework: an activity run by its root controller, written from its callers in src/main/java.
package cs.android.viewbase;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import cs.java.callback.CSRun;
import cs.java.lang.CSValue;

/**
 * Builds the root controller from invoke(), shows its view and hands every activity event to it.
 */
public abstract class CSActivityBase extends AppCompatActivity
{
    private final SparseArray<CSRun[]> _permissionRequests = new SparseArray<>();
    private CSViewController _root;
    private boolean _resumed;
    private boolean _startingActivity;
    private int _permissionRequestCode;

    public abstract CSViewController invoke();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _root = invoke();
        setContentView(_root.asView());
        _root.onCreate(savedInstanceState);
    }

    /**
     * Replaces the root with a fresh one from invoke(), as a relaunch would.
     */
    void relaunchRoot()
    {
        _root.destroyTree();
        _root = invoke();
        setContentView(_root.asView());
        _root.onCreate(null);
        if (_resumed) _root.onResumeNative();
        invalidateOptionsMenu();
    }

    void refreshMenu()
    {
        if (_root != null) invalidateOptionsMenu();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        _resumed = true;
        _startingActivity = false;
        if (!_root.isResumed()) _root.onResumeNative();
    }

    @Override
    protected void onPause()
    {
        _resumed = false;
        _root.pauseTree();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        _root.destroyTree();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        _root.walk(controller -> controller.onNewIntent(intent));
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        _root.walk(CSViewController::onUserLeaveHint);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        _root.walk(controller -> controller.onConfigurationChanged(newConfig));
    }

    @Override
    public void onBackPressed()
    {
        CSValue<Boolean> goBack = new CSValue<>(true);
        _root.backTree(goBack);
        if (goBack.get()) super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        CSOnMenu onMenu = new CSOnMenu(menu, getMenuInflater());
        _root.walk(controller -> controller.onCreateOptionsMenu(onMenu));
        return true;
    }

    /**
     * Items no live controller shows stay hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        for (int index = 0; index < menu.size(); index++) menu.getItem(index).setVisible(false);
        _root.prepareMenuTree(new CSOnMenu(menu, getMenuInflater()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        CSOnMenuItem selected = new CSOnMenuItem(item);
        _root.selectMenuTree(selected);
        return selected._consumed || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        CSActivityResult result = new CSActivityResult(resultCode, data);
        _root.walk(controller -> controller.onActivityResult(result));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options)
    {
        _startingActivity = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    public boolean isStartingActivity()
    {
        return _startingActivity;
    }

    public boolean isRequestingPermissions()
    {
        return _permissionRequests.size() > 0;
    }

    /**
     * Runs onGranted at once when everything is granted already, else asks for the missing ones.
     */
    void askPermissions(List<String> permissions, CSRun onGranted, CSRun onDenied)
    {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        if (missing.isEmpty())
        {
            if (onGranted != null) onGranted.run();
            return;
        }
        _permissionRequestCode = _permissionRequestCode % 0xff + 1;
        _permissionRequests.put(_permissionRequestCode, new CSRun[]{onGranted, onDenied});
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), _permissionRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CSRun[] callbacks = _permissionRequests.get(requestCode);
        if (callbacks == null) return;
        _permissionRequests.remove(requestCode);
        // An interrupted request comes back empty and answers nothing.
        if (grantResults.length == 0) return;
        boolean granted = true;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        CSRun callback = granted ? callbacks[0] : callbacks[1];
        if (callback != null) callback.run();
    }
}
