/*
 * Shows a screen whose title and text view are filled from the constructor's arguments when the
 * view is created.
 */
package cs.rcherz.view.form;

import cs.android.viewbase.CSInViewController;
import cs.rcherz.R;
import cs.rcherz.view.main.RcherzController;

public class TextViewController extends RcherzController {

  private String _title;
  private String _text;

  public TextViewController(final CSInViewController parent, final String title,final String text) {
    super(parent,layout(R.layout.viewer_text));
    _title = title;
    _text = text;
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    view(R.id.text_viewer_title).text(_title);
    view(R.id.text_viewer_text).text(_text);
  }
}
