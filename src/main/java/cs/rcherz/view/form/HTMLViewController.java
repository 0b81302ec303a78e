package cs.rcherz.view.form;

import cs.android.viewbase.CSInViewController;
import cs.rcherz.R;
import cs.rcherz.view.main.RcherzController;

/**
 * Shows a title and an HTML string in a web view.
 */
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
    // The HTML string is passed straight to loadData as UTF8 text/html.
    getWebView(R.id.html_viewer_web).loadData(_html, "text/html", "UTF8");
  }
}
