/*
 * Shows a screen with a title and a web view that renders the given HTML string, with null base
 * and history URLs, once the view is created.
 */
package cs.rcherz.view.form;

import cs.android.viewbase.CSInViewController;
import cs.rcherz.R;
import cs.rcherz.view.main.RcherzController;

public class HTMLViewController extends RcherzController {

  private String _title;
  private String _html;

  public HTMLViewController(final CSInViewController parent, final String title, final String html) {
    super(parent,layout(R.layout.viewer_html));
    _title = title;
    _html = html;
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    view(R.id.html_viewer_title).text(_title);
    // The HTML string is passed as plain UTF-8 text/html, not as URL-encoded data.
    getWebView(R.id.html_viewer_web).loadDataWithBaseURL(null, _html, "text/html", "UTF-8", null);
  }
}
