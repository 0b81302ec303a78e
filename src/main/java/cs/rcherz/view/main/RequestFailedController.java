/*
 * Shows recovery dialogs when a request response fails. setResponse handles a response that has
 * already failed right away; otherwise it registers a failure callback. onResponseFailed first
 * lets the model's server handler claim the failure. It then sends network errors to a retry
 * dialog that resends on its own after 15 seconds, and other failures to dialogs offering retry
 * and, depending on the failure, a report. Resends go through resendFailedRequest, which cycles
 * Wi-Fi on some attempts, and reports are formatted and handed to the parent controller.
 */
package cs.rcherz.view.main;

import android.content.Context;
import android.net.wifi.WifiManager;

import cs.android.lang.CSDoLater;
import cs.android.rpc.CSConcurrentResponse;
import cs.android.rpc.CSResponse;
import cs.android.view.CSAlertDialog;
import cs.android.viewbase.CSViewController;
import cs.rcherz.R;
import cs.rcherz.model.main.RcherzModel;
import cs.rcherz.model.request.Request;

import static cs.java.lang.CSLang.*;

public class RequestFailedController extends CSViewController
	{
		/**
		 * Kept as the concrete parent type so error reports can be passed to its sendErrorReport.
		 */
		private RcherzController _parent;

		public RequestFailedController(RcherzController parent)
			{
				super(parent);
				_parent = parent;
			}

		public void setResponse(final CSResponse response)
			{
				// A null response is ignored.
				if (no(response))
					return;

				// Either order works: a response that has already failed is handled now, while a
				// pending one triggers the same handler when it fails later.
				if (response.isFailed())
					onResponseFailed(response);
				else
					response.onFailed((failedResponse) -> onResponseFailed(response));
			}

		private static final String RETRY = "Retry";
		private static final String REPORT = "Report";

		private void onResponseFailed(CSResponse response)
			{
				// The failure callback can arrive after this controller is destroyed, so no dialog
				// is shown then.
				if (isDestroyed())
					return;

				final var failedResponse = response.failedResponse();

				// A true result means the server model dealt with the failure itself, so no dialog
				// is shown.
				if (RcherzModel.model().server().onResponseFailed(response))
					return;

				if (Request.isNetworkError(failedResponse.message()))
				  {
						onResponseFailedNoInternet(response);
						return;
					}

				// Button labels are matched against the RETRY and REPORT constants, and "OK" only
				// closes the dialog; only the last branch offers no report button.
				if (empty(failedResponse.content()))
					new CSAlertDialog(this)
						.create("Operation failed, empty content", "Try again or cancel", "OK", RETRY, REPORT, (label, dialog) ->
							{
								if (equal(label, RETRY))
									failedResponse.resend();
								else if (equal(label, REPORT))
									sendErrorReport(failedResponse);
							})
						.icon(R.drawable.ic_launcher)
						.show();
				else if (failedResponse.isShouldBeReported())
					new CSAlertDialog(this)
						.create("", failedResponse.message(), "OK", RETRY, REPORT, (label, dialog) ->
							{
								if (equal(label, REPORT))
									sendErrorReport(failedResponse);
								else if (equal(label, RETRY))
									failedResponse.resend();
							})
						.icon(R.drawable.ic_launcher)
						.show();
				else
					new CSAlertDialog(this)
						.create("", failedResponse.message(), "OK", RETRY, (label, dialog) ->
							{
								if (equal(label, RETRY))
									failedResponse.resend();
							})
						.icon(R.drawable.ic_launcher)
						.show();
			}

		private void onResponseFailedNoInternet(final CSResponse response)
			{
				final var dialog = new CSAlertDialog(this)
					.icon(R.drawable.ic_launcher)
					.buttons(RETRY, "Cancel", (label, alertDialog) ->
						{
							if (equal(label, RETRY))
								resendFailedRequest(response);
							else if (equal(label, "Cancel"))
								response.cancel();
						})
					.text(asString(" ", response.message(), ", Retrying in", "15", "seconds"), response.title());

				// The 15000 ms delay must match the "15" seconds in the dialog text. When it
				// elapses, the dialog is hidden and the request resent. Dismissing the dialog
				// stops this pending resend.
				final CSDoLater doLater = doLater(15000, () ->
					{
						dialog.hide();
						resendFailedRequest(response);
					});

				dialog
					.onDismiss((dismissedDialog) -> doLater.stop())
					.show();
			}

		private void resendFailedRequest(final CSResponse response)
			{
				// every third failure the Wi-Fi connection is reset before resending
				if ((response.failedCount() % 3) == 0)
				  {
						var wifiManager = service(Context.WIFI_SERVICE, WifiManager.class);

						wifiManager.disconnect();
						wifiManager.reconnect();
					}

				// Concurrent responses resend themselves; any other response resends its failed
				// response object.
				if (instanceOf(response, CSConcurrentResponse.class))
					response.resend();
				else
					response.failedResponse().resend();
			}

		/**
		 * Collects URL, post data, content, message and exception trace into one text block for
		 * the parent to send.
		 */
		public void sendErrorReport(CSResponse<?> response)
			{
				var report =
					"Request:\n" + response.url()
						+ "\n\n Params:\n" + response.postData()
						+ "\n\n Response:\n" + response.content()
						+ "\n\n Message:\n" + response.message()
						+ "\n\n Response stack trace:\n" + createTraceString(response.getException());

				_parent.sendErrorReport(report, null);
			}
	}
