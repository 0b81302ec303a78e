/*
 * Abstract base for an editor with a single text field. It shows the done menu item and routes its
 * selection to the subclass's onDoneClick. On every resume it focuses the text field and forces
 * the soft keyboard open. Subclasses supply only what happens on done.
 */
package cs.rcherz.view.common;

import android.view.inputmethod.InputMethodManager;

import cs.android.lang.CSIfResumedAfter;
import cs.android.viewbase.CSInViewController;
import cs.android.viewbase.CSOnMenu;
import cs.android.viewbase.CSOnMenuItem;
import cs.rcherz.R;
import cs.rcherz.view.main.RcherzController;

public abstract class EditorTextController extends RcherzController {

    public EditorTextController(CSInViewController controller) {
        super(controller, layout(R.layout.editor_text));
    }

    @Override
    protected void onPrepareOptionsMenu(CSOnMenu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.show(R.id.menu_done);
    }

    @Override
    protected void onOptionsItemSelected(CSOnMenuItem item) {

        if (item.consume(R.id.menu_done))
            onDoneClick();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing focus before requesting it again turns the request into a real focus change,
        // even when the field already had focus.
        getEditText(R.id.editor_text_text).clearFocus();
        getEditText(R.id.editor_text_text).requestFocus();
        showSoftInput(findView(R.id.editor_text_text), InputMethodManager.SHOW_FORCED);

        // The focus and keyboard request is repeated through CSIfResumedAfter with a delay of 200,
        // so a second attempt follows the one made during resume.
        new CSIfResumedAfter(this, 200) {
            @Override
            public void run() {

                getEditText(R.id.editor_text_text).requestFocus();
                showSoftInput(findView(R.id.editor_text_text), InputMethodManager.SHOW_FORCED);

            }
        };
    }

    protected abstract void onDoneClick();
}
