// Stand-in for the maker's cs.android framework: an options menu item bound to a controller, written from its callers in src/main/java.
package cs.android.viewbase;

import android.view.MenuItem;

import cs.java.callback.CSRun;
import cs.java.callback.CSRunWith;

/**
 * Shown while its controller is live; its state is applied each time the menu is prepared.
 */
public class CSMenuItem
{
    private final CSViewController _controller;
    private final int _id;
    private CSRun _onClick;
    private CSRunWith<Boolean> _onCheck;
    private boolean _visible = true;
    private boolean _checkable;
    private boolean _checked;

    CSMenuItem(CSViewController controller, int id)
    {
        _controller = controller;
        _id = id;
    }

    public CSMenuItem onClick(CSRun onClick)
    {
        _onClick = onClick;
        return this;
    }

    public CSMenuItem onClick(CSRunWith<Boolean> onCheck)
    {
        _onCheck = onCheck;
        return this;
    }

    public CSMenuItem checked(boolean checked)
    {
        _checkable = true;
        _checked = checked;
        return changed();
    }

    public CSMenuItem visible(boolean visible)
    {
        _visible = visible;
        return changed();
    }

    public CSMenuItem show()
    {
        return visible(true);
    }

    public CSMenuItem hide()
    {
        return visible(false);
    }

    private CSMenuItem changed()
    {
        _controller.activity().refreshMenu();
        return this;
    }

    void apply(CSOnMenu menu)
    {
        MenuItem item = menu.asMenu().findItem(_id);
        if (item == null) return;
        item.setVisible(_visible);
        if (_checkable)
        {
            item.setCheckable(true);
            item.setChecked(_checked);
        }
    }

    /**
     * A checkable item toggles and reports its new state.
     */
    void select(CSOnMenuItem selected)
    {
        if (!_visible || (_onClick == null && _onCheck == null) || !selected.consume(_id)) return;
        if (_checkable)
        {
            _checked = !_checked;
            changed();
        }
        if (_onCheck != null) _onCheck.run(_checked);
        else _onClick.run();
    }
}
