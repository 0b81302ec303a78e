/*
 * Shows one given URL in a WebView built in code inside the external browser layout, with back,
 * forward, stop, reload and open-externally buttons. onCreate creates and configures the WebView,
 * starts the load, wires the buttons, then installs the client that keeps the buttons in step with
 * page loads. onDestroy detaches and destroys that same view. Pause and resume are forwarded to
 * the WebView, and the banner panel hides in landscape.
 */
package cs.rcherz.view.main;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cs.android.viewbase.CSInViewController;
import cs.java.callback.CSRun;
import cs.java.lang.CSLang;
import cs.rcherz.R;

import static cs.java.lang.CSLang.doLater;

public class BrowserController extends RcherzController {

	/**
	 * Null until onCreate runs; onPause and onResume check for that.
	 */
	private WebView _web;
	private final String _url;

	public BrowserController(CSInViewController parent, String url) {
		super(parent, layout(R.layout.external_browser));
		_url = url;
	}

	@Override
	public void onDestroy() {
		// The WebView is taken out of its frame and emptied before destroy, so nothing still holds
		// a destroyed view.
		getFrame(R.id.browser_web_frame).removeView(_web);
		_web.removeAllViews();
		_web.destroy();
		super.onDestroy();
	}

	@Override
	protected void onCreate() {
		super.onCreate();

		// The WebView is created with the activity and added to the frame before any setting, and
		// every later use in this class refers to this instance.
		getFrame(R.id.browser_web_frame).addView(_web = new WebView(activity()));
		_web.getSettings().setBuiltInZoomControls(true);
		_web.getSettings().setLoadWithOverviewMode(true);
		_web.getSettings().setUseWideViewPort(true);
		_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Every request sends this fixed mobile browser user agent instead of the WebView default.
		_web.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; en-gb; Nexus One Build/FRF50) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		_web.getSettings().setJavaScriptEnabled(true);
		_web.setWebViewClient(new WebViewClient() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				CSLang.alert(errorCode, description, failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});// for launching links inside this webview
		_web.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The indicator hides once progress passes 50 percent: at 30 it shows, at 75 it
				// hides, so it disappears before the page has fully loaded.
				if (newProgress > 50) hideProgress();
				else showProgress();
			}
		});

		// reload must come after the WebView exists because it dereferences _web.
		reload();

		// Stop and reload start hidden; the page callbacks then show one of them at a time.
		view(R.id.browser_stop).gone(true);
		view(R.id.browser_reload).gone(true);
		view(R.id.browser_back).onClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_web.goBack();
			}
		});
		view(R.id.browser_forward).onClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_web.goForward();
			}
		});
		view(R.id.browser_stop).onClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_web.stopLoading();
			}
		});
		view(R.id.browser_reload).onClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_web.stopLoading();
				_web.reload();
			}
		});
		view(R.id.browser_open).onClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the URL this controller was given, not the page currently shown, in
				// another app.
				startActivityForUri(Uri.parse(_url), null);
			}
		});

		// onPageStarted shows stop and hides reload, onPageFinished does the reverse, and each
		// loaded resource rechecks history for back and forward.
		_web.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				updateButtons();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view(R.id.browser_stop).gone(true);
				view(R.id.browser_reload).gone(false);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				view(R.id.browser_stop).gone(false);
				view(R.id.browser_reload).gone(true);
			}
		});

		// The first check hides back and forward while the history is still empty.
		updateButtons();

	}

	/**
	 * Clearing the cache and history first makes the load fetch fresh content and leaves back
	 * unavailable; the load itself is deferred through doLater.
	 */
	public void reload() {
		_web.clearCache(true);
		_web.clearHistory();
		doLater(new CSRun() {
			
			@Override
			public void run() {
				_web.loadUrl(_url);				
			}
		});
	}

	/**
	 * Buttons are removed from the layout, not just disabled, when there is no history in that
	 * direction.
	 */
	private void updateButtons() {
		view(R.id.browser_back).gone(!_web.canGoBack());
		view(R.id.browser_forward).gone(!_web.canGoForward());
	}

	@Override
	public void onPause() {
		super.onPause();
		if (_web != null) {
			// pauseTimers pauses JavaScript timers for every WebView in the process, not only this
			// one; onResume calls resumeTimers to undo it.
			_web.pauseTimers();
			_web.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (_web != null) {
			_web.resumeTimers();
			_web.onResume();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateBannerVisibility(newConfig);
	}

	/**
	 * Other orientation values leave the banner as it is, and the banner is set only when the
	 * configuration changes.
	 */
	private void updateBannerVisibility(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			view(R.id.browser_banner_panel).hide();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			view(R.id.browser_banner_panel).show();
		}
	}

}
