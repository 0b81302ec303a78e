// Stand-in for the maker's cs.android framework: a screen part in a tree of controllers, written from its callers in src/main/java.
package cs.android.viewbase;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import cs.java.callback.CSRun;
import cs.java.callback.CSRunWith;
import cs.java.collections.CSList;
import cs.java.event.CSEvent;
import cs.java.event.CSListener;
import cs.java.lang.CSLang;
import cs.java.lang.CSValue;

/**
 * The activity hands its life cycle, menu, back and results to the root; each controller passes them
 * on to its children. A controller without a layout shares its parent's view.
 */
public class CSViewController extends CSView<View>
{
    protected final CSEvent<CSActivityResult> onActivityResult = new CSEvent<>();
    protected final CSEvent<CSValue<Boolean>> onBack = new CSEvent<>();
    private CSViewController _parent;
    private boolean _hasLayout = true;
    private final List<CSViewController> _children = new ArrayList<>();
    private final List<CSMenuItem> _menuItems = new ArrayList<>();
    private final List<CSEvent.EventRegistration> _registrations = new ArrayList<>();
    private CSInViewController _inView;
    private boolean _resumedOnce;
    boolean _created, _resumed, _destroyed;
    int _shownAt;

    public CSViewController(CSViewController parent)
    {
        super(parent.context(), (View) null);
        init(parent, false);
    }

    public CSViewController(CSViewController parent, CSLayoutId layout)
    {
        super(parent, layout);
        init(parent, true);
    }

    public CSViewController(CSViewController parent, int viewId)
    {
        super(parent, viewId);
        init(parent, false);
    }

    public CSViewController(Activity activity, CSLayoutId layout)
    {
        super(activity, layout);
    }

    private void init(CSViewController parent, boolean hasLayout)
    {
        _parent = parent;
        _hasLayout = hasLayout;
        parent._children.add(this);
        // An in-view host made later takes over its owner's state, so what it shows follows the owner.
        if (this instanceof CSInViewController)
        {
            _created = parent._created;
            _resumed = parent._resumed;
        }
    }

    @Override
    public View asView()
    {
        View view = super.asView();
        return view != null || _parent == null ? view : _parent.asView();
    }

    public CSView<View> view()
    {
        return view(asView());
    }

    @Override
    public CSViewController parent()
    {
        return _parent;
    }

    public CSViewController root()
    {
        return _parent == null ? this : _parent.root();
    }

    /**
     * Every controller wraps its activity: the root is made with it, the others with their parent's context.
     */
    public CSActivityBase activity()
    {
        return (CSActivityBase) context();
    }

    protected Intent intent()
    {
        return activity().getIntent();
    }

    protected boolean hasLayout()
    {
        return _hasLayout;
    }

    public boolean isResumed()
    {
        return _resumed;
    }

    protected boolean isPaused()
    {
        return !_resumed;
    }

    public boolean isDestroyed()
    {
        return _destroyed;
    }

    protected boolean isPortrait()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    // In-view controllers

    public CSInViewController inView()
    {
        if (_inView == null) _inView = createInView();
        return _inView;
    }

    protected CSInViewController createInView()
    {
        return new CSInViewController(this, android.R.id.content);
    }

    @Override
    public CSView<View> show()
    {
        if (_parent instanceof CSInViewController) ((CSInViewController) _parent).showInView(this);
        else super.show();
        return this;
    }

    @Override
    public CSView<View> hide()
    {
        if (_parent instanceof CSInViewController) ((CSInViewController) _parent).hideInView(this);
        else super.hide();
        return this;
    }

    protected void hideOnViewClick()
    {
        asView().setOnClickListener(view -> hide());
    }

    // Life cycle: the hooks below are for subclasses; the tree is walked around them.

    protected void onCreate(Bundle savedInstanceState)
    {
        _created = true;
        onCreate();
        if (savedInstanceState == null) onCreateFirstTime();
        for (CSViewController child : liveChildren())
            if (!child._created && !child._destroyed) child.onCreate(savedInstanceState);
    }

    protected void onCreate()
    {
    }

    protected void onCreateFirstTime()
    {
    }

    protected void onResumeNative()
    {
        if (_destroyed) return;
        _resumed = true;
        onResume();
        if (!_resumedOnce)
        {
            _resumedOnce = true;
            onResumeFirstTime();
        }
        if (_destroyed) return;
        for (CSViewController child : children(false))
            if (!child._resumed) child.onResumeNative();
    }

    protected void onResume()
    {
    }

    protected void onResumeFirstTime()
    {
    }

    protected void onPause()
    {
    }

    protected void onDestroy()
    {
    }

    protected void onUserLeaveHint()
    {
    }

    protected void onNewIntent(Intent intent)
    {
    }

    protected void onConfigurationChanged(Configuration newConfig)
    {
    }

    protected void onBackPressed(CSValue<Boolean> goBack)
    {
    }

    protected boolean onGoBack()
    {
        return true;
    }

    protected void onCreateOptionsMenu(CSOnMenu menu)
    {
    }

    protected void onPrepareOptionsMenu(CSOnMenu menu)
    {
    }

    protected void onOptionsItemSelected(CSOnMenuItem item)
    {
    }

    protected void onInViewControllerHide(CSViewController hidden)
    {
    }

    protected void onActivityResult(CSActivityResult result)
    {
        onActivityResult.fire(result);
    }

    /**
     * Children that get the tree's events; in-view hosts come last, as they lie on top.
     */
    List<CSViewController> liveChildren()
    {
        List<CSViewController> list = new ArrayList<>();
        for (CSViewController child : _children) if (!(child instanceof CSInViewController)) list.add(child);
        for (CSViewController child : _children) if (child instanceof CSInViewController) list.add(child);
        return list;
    }

    /**
     * Top first means the latest made first, but branches holding the in-views shown last go before.
     */
    private List<CSViewController> children(boolean topFirst)
    {
        List<CSViewController> list = new ArrayList<>();
        for (CSViewController child : liveChildren()) if (child._created && !child._destroyed) list.add(child);
        if (topFirst)
        {
            Collections.reverse(list);
            list.sort((a, b) -> Integer.compare(b.shownLast(), a.shownLast()));
        }
        return list;
    }

    private int shownLast()
    {
        int last = _shownAt;
        for (CSViewController child : liveChildren()) last = Math.max(last, child.shownLast());
        return last;
    }

    void pauseTree()
    {
        if (!_resumed) return;
        _resumed = false;
        for (CSViewController child : children(true)) child.pauseTree();
        onPause();
    }

    void destroyTree()
    {
        if (_destroyed) return;
        pauseTree();
        _destroyed = true;
        for (CSViewController child : new ArrayList<>(_children)) child.destroyTree();
        if (_created) onDestroy();
        for (CSEvent.EventRegistration registration : _registrations) registration.cancel();
        _registrations.clear();
        if (_parent instanceof CSInViewController) ((CSInViewController) _parent).detach(this);
        if (_parent != null) _parent._children.remove(this);
        activity().refreshMenu();
    }

    void backTree(CSValue<Boolean> goBack)
    {
        for (CSViewController child : children(true)) child.backTree(goBack);
        onBackPressed(goBack);
    }

    void prepareMenuTree(CSOnMenu menu)
    {
        for (CSMenuItem item : _menuItems) item.apply(menu);
        onPrepareOptionsMenu(menu);
        for (CSViewController child : children(false)) child.prepareMenuTree(menu);
    }

    void selectMenuTree(CSOnMenuItem item)
    {
        for (CSViewController child : children(true)) child.selectMenuTree(item);
        for (CSMenuItem menuItem : new ArrayList<>(_menuItems)) menuItem.select(item);
        onOptionsItemSelected(item);
    }

    /**
     * Runs the hook on this controller, then down the tree.
     */
    void walk(CSRunWith<CSViewController> hook)
    {
        hook.run(this);
        for (CSViewController child : children(false)) child.walk(hook);
    }

    // Menu and events

    public CSMenuItem menu(int menuItemId)
    {
        CSMenuItem item = new CSMenuItem(this, menuItemId);
        _menuItems.add(item);
        activity().refreshMenu();
        return item;
    }

    /**
     * Listeners added through the returned event are removed when this controller is destroyed.
     */
    protected <T> CSEvent<T> listen(CSEvent<T> event)
    {
        return new CSEvent<T>()
        {
            @Override
            public EventRegistration add(CSListener<T> listener)
            {
                EventRegistration registration = event.add(listener);
                _registrations.add(registration);
                return registration;
            }
        };
    }

    // Activity

    public void requestPermissions(List<String> permissions, CSRun onGranted)
    {
        requestPermissions(permissions, onGranted, null);
    }

    public void requestPermissions(List<String> permissions, CSRun onGranted, CSRun onDenied)
    {
        activity().askPermissions(permissions, onGranted, onDenied);
    }

    protected void startActivityForResult(Class<? extends Activity> activityClass, int requestCode)
    {
        startActivityForResult(new Intent(this, activityClass), requestCode);
    }

    protected void startActivityForResult(Intent intent, int requestCode)
    {
        activity().startActivityForResult(intent, requestCode);
    }

    protected void startActivity(Class<?> activityClass)
    {
        activity().startActivity(new Intent(this, activityClass));
    }

    protected void startActivityForUri(Uri uri, CSRunWith<ActivityNotFoundException> onNotFound)
    {
        startView(new Intent(Intent.ACTION_VIEW, uri), onNotFound);
    }

    protected void startActivityForUriAndType(Uri uri, String mimeType, CSRunWith<ActivityNotFoundException> onNotFound)
    {
        startView(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType), onNotFound);
    }

    private void startView(Intent intent, CSRunWith<ActivityNotFoundException> onNotFound)
    {
        try
        {
            activity().startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            if (onNotFound != null) onNotFound.run(e);
            else CSLang.warn(e, "No activity for", intent);
        }
    }

    public void switchActivity(Intent intent)
    {
        activity().startActivity(intent);
        activity().finish();
    }

    /**
     * Relaunches the activity's content, so its invoke() picks the root anew.
     */
    public void restartActivity()
    {
        activity().relaunchRoot();
    }

    protected void goBack()
    {
        activity().onBackPressed();
    }

    protected void goHome()
    {
        activity().startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    protected AlarmManager getAlarmManager()
    {
        return service(Context.ALARM_SERVICE, AlarmManager.class);
    }

    protected void checkPlayServices()
    {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) CSLang.warn("Google Play services not available", result);
    }

    protected ActionBar getActionBar()
    {
        return activity().getSupportActionBar();
    }

    protected MenuInflater getMenuInflater()
    {
        return activity().getMenuInflater();
    }

    protected InputStream openInputStream(Uri uri)
    {
        try
        {
            return getContentResolver().openInputStream(uri);
        }
        catch (FileNotFoundException e)
        {
            throw CSLang.exception(e);
        }
    }

    // Views and resources

    protected void hideKeyboard()
    {
        service(Context.INPUT_METHOD_SERVICE, InputMethodManager.class).hideSoftInputFromWindow(asView().getWindowToken(), 0);
    }

    protected void showSoftInput(View view, int flags)
    {
        service(Context.INPUT_METHOD_SERVICE, InputMethodManager.class).showSoftInput(view, flags);
    }

    protected void initSpinner(int spinnerId, CSList<String> values, String selected)
    {
        setSpinnerData(getSpinner(spinnerId), values);
        if (values.contains(selected)) getSpinner(spinnerId).setSelection(values.index(selected), false);
    }

    protected Date getDate(int datePickerId)
    {
        DatePicker picker = getDatePicker(datePickerId);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return calendar.getTime();
    }

    protected Date getTime(int timePickerId)
    {
        TimePicker picker = getTimePicker(timePickerId);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, picker.getHour());
        calendar.set(Calendar.MINUTE, picker.getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    protected String string(int stringRes)
    {
        return getString(stringRes);
    }

    protected int color(int colorRes)
    {
        return ContextCompat.getColor(this, colorRes);
    }

    protected Drawable drawable(int drawableRes)
    {
        return ContextCompat.getDrawable(this, drawableRes);
    }
}
