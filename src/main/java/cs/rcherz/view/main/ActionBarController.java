/*
 * Sets up the activity's action bar and keeps a "no internet" menu item in step with connectivity.
 * The constructor binds the item and the reachability callbacks. onCreate installs the toolbar
 * with the logo. onResume restarts monitoring and shows a red "DEVEL" bar when the model points at
 * the development server. Connectivity is watched only between onResume and onPause.
 */
package cs.rcherz.view.main;

import android.graphics.drawable.ColorDrawable;

import cs.android.util.CSReachability;
import cs.android.viewbase.CSMenuItem;
import cs.rcherz.R;
import cs.rcherz.model.main.RcherzModel;

public class ActionBarController extends RcherzController {

	private final CSReachability _reachability = new CSReachability();
	private final CSMenuItem _noInternetItem;

	public ActionBarController(RcherzController parent) {
		super(parent);
		// The item is bound once; tapping it repeats the same warning the disconnect callback
		// shows.
		_noInternetItem = menu(R.id.menu_system_no_internet).onClick(() -> snackBar("No Internet Connection"));
		// Connectivity callbacks toggle the warning item.
		_reachability.onConnected(reachability -> {
			_noInternetItem.hide();
		}).onDisconnected(reachability -> {
			_noInternetItem.show();
			snackBar("No Internet Connection");
		});
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		// The toolbar must be installed here before any getActionBar call, since every later call
		// configures this bar.
		activity().setSupportActionBar(view().asView().findViewById(R.id.action_bar));
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(true);
		getActionBar().setLogo(R.drawable.header_logo2);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		_reachability.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		_reachability.start();
		// The style is chosen again on every resume, so a server switch made on another screen
		// shows when this one returns.
		if (RcherzModel.model().server().isDevelServer()) {
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setTitle("DEVEL");
			getActionBar().setBackgroundDrawable(new ColorDrawable(color(R.color.red)));
			getActionBar().setSplitBackgroundDrawable(new ColorDrawable(color(R.color.red)));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(color(R.color.red)));
		} else {
			// The title is turned off again because the devel branch turns it on.
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setBackgroundDrawable(drawable(R.drawable.nav_bar_new));
			getActionBar().setSplitBackgroundDrawable(drawable(R.drawable.nav_bar_new));
			getActionBar().setStackedBackgroundDrawable(drawable(R.drawable.nav_bar_new));
		}
	}
}
