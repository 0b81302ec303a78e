// Stand-in for the maker's cs.android framework: a progress dialog for pending responses, written from its callers in src/main/java.
package cs.android.view;

import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import cs.android.rpc.CSResponse;
import cs.android.viewbase.CSViewController;

/**
 * Shows its layout in a dialog while a response is pending or progress was asked for, with the
 * response's title and a cancel button; a download shows the determinate bar.
 */
public class CSProgressController extends CSViewController
{
    private final int _labelId;
    private final int _determinateBarId;
    private final int _indeterminateBarId;
    private final int _cancelId;
    private final Dialog _dialog;
    private final List<CSResponse<?>> _responses = new ArrayList<>();
    private boolean _progress;
    private boolean _bar;

    public CSProgressController(CSViewController parent, int layoutRes, int labelId, int determinateBarId, int indeterminateBarId, int cancelId)
    {
        super(parent, layout(layoutRes));
        _labelId = labelId;
        _determinateBarId = determinateBarId;
        _indeterminateBarId = indeterminateBarId;
        _cancelId = cancelId;
        view(cancelId).onClick(view -> cancelResponses());
        _dialog = new Dialog(activity());
        _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialog.setContentView(asView());
        _dialog.setCancelable(false);
    }

    public void setResponse(CSResponse<?> response)
    {
        response.onSend(sent -> addResponse(response));
        response.onDone(() -> removeResponse(response));
        if (!response.isSuccess() && !response.isFailed() && !response.isCanceled()) addResponse(response);
    }

    public CSProgressController showProgress()
    {
        _progress = true;
        update();
        return this;
    }

    public void hideProgress()
    {
        _progress = false;
        update();
    }

    public ProgressBar showBar()
    {
        _bar = true;
        update();
        ProgressBar bar = findView(_determinateBarId);
        bar.setProgress(0);
        return bar;
    }

    private void addResponse(CSResponse<?> response)
    {
        if (!_responses.contains(response)) _responses.add(response);
        update();
    }

    private void removeResponse(CSResponse<?> response)
    {
        _responses.remove(response);
        if (_responses.isEmpty()) _bar = false;
        update();
    }

    private void cancelResponses()
    {
        for (CSResponse<?> response : new ArrayList<>(_responses)) response.cancel();
        _responses.clear();
        _bar = false;
        update();
    }

    private void update()
    {
        if (isDestroyed()) return;
        if (!_progress && !_bar && _responses.isEmpty())
        {
            _dialog.dismiss();
            return;
        }
        String title = _responses.isEmpty() ? null : _responses.get(_responses.size() - 1).title();
        view(_labelId).text(title).visible(title != null);
        view(_determinateBarId).visible(_bar);
        view(_indeterminateBarId).visible(!_bar);
        view(_cancelId).visible(!_responses.isEmpty());
        if (!_dialog.isShowing()) _dialog.show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        _dialog.dismiss();
    }
}
