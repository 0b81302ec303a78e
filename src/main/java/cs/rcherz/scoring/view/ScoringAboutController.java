/*
 * Fills the about screen with a clickable creator link and the app's version name and code. A long
 * press on the image opens the developer screen, and the send-log button starts an error report.
 */
package cs.rcherz.scoring.view;

import android.text.Html;
import android.text.method.LinkMovementMethod;

import cs.android.viewbase.CSInViewController;
import cs.rcherz.scoring.R;
import cs.rcherz.view.main.DeveloperActivity;
import cs.rcherz.view.main.RcherzController;

class ScoringAboutController extends RcherzController {
    ScoringAboutController(CSInViewController inViewController) {
        super(inViewController, layout(R.layout.about));
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        textView(R.id.about_made).setText(Html.fromHtml("Created by <a href=\"https://studio.example\">Sample Studio</a>"));
        // Without LinkMovementMethod the anchor parsed from the HTML would be shown but could not
        // be clicked.
        textView(R.id.about_made).setMovementMethod(LinkMovementMethod.getInstance());
        view(R.id.about_app_version).text(getPackageInfo().versionName + " " + getPackageInfo().versionCode);
        // Returning true consumes the long press so no ordinary click handling follows it.
        findView(R.id.about_image).setOnLongClickListener(view -> {
            startActivity(DeveloperActivity.class);
            return true;
        });
        view(R.id.about_send_log).onClick(view -> sendErrorReport(null, null));
    }
}
