// Stand-in for the maker's cs.android framework: hosts controllers shown over the screen in a frame, written from its callers in src/main/java.
package cs.android.viewbase;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cs.java.lang.CSValue;

/**
 * Its children are the in-view controllers: show() puts one in the frame on top, hide() takes it out,
 * destroys it and tells the owner (this host's parent).
 */
public class CSInViewController extends CSViewController
{
    private static int _showCount;
    private final int _frameId;
    private final List<CSViewController> _shown = new ArrayList<>();

    public CSInViewController(CSViewController parent, int frameId)
    {
        super(parent);
        _frameId = frameId;
    }

    public CSViewController controller()
    {
        return _shown.isEmpty() ? null : _shown.get(_shown.size() - 1);
    }

    public boolean isVisible()
    {
        return !_shown.isEmpty();
    }

    /**
     * Hides the controller on top.
     */
    @Override
    public CSView<View> hide()
    {
        CSViewController controller = controller();
        if (controller != null) remove(controller);
        return this;
    }

    @Override
    public void onBackPressed(CSValue<Boolean> goBack)
    {
        onBack.fire(goBack);
        if (goBack.get()) goBack.set(onGoBack());
        if (isVisible() && goBack.get())
        {
            goBack.set(false);
            hide();
        }
    }

    @Override
    List<CSViewController> liveChildren()
    {
        return new ArrayList<>(_shown);
    }

    void showInView(CSViewController controller)
    {
        if (_shown.contains(controller) || controller.isDestroyed()) return;
        frame().addView(controller.asView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _shown.add(controller);
        controller._shownAt = ++_showCount;
        if (_created && !controller._created) controller.onCreate(null);
        if (_resumed && !controller._resumed) controller.onResumeNative();
        activity().refreshMenu();
    }

    void hideInView(CSViewController controller)
    {
        if (_shown.contains(controller)) remove(controller);
    }

    private void remove(CSViewController controller)
    {
        controller.destroyTree();
        parent().onInViewControllerHide(controller);
    }

    void detach(CSViewController controller)
    {
        if (!_shown.remove(controller) || !controller.hasLayout()) return;
        View view = controller.asView();
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    /**
     * The frame is looked up in the owner's view, then up the owners, then in the whole window.
     */
    private ViewGroup frame()
    {
        for (CSViewController owner = parent(); owner != null; owner = owner.parent())
        {
            View frame = owner.asView() == null ? null : owner.asView().findViewById(_frameId);
            if (frame != null) return (ViewGroup) frame;
        }
        return activity().findViewById(_frameId);
    }
}
