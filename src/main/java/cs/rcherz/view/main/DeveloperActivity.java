/*
 * Activity whose only job is to supply a DeveloperController as its screen.
 */
package cs.rcherz.view.main;

import cs.android.viewbase.CSActivityBase;
import cs.android.viewbase.CSViewController;

public class DeveloperActivity extends CSActivityBase {
    @Override
    public CSViewController invoke() {
        return new DeveloperController(this);
    }
}
