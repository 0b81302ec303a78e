/*
 * Base controller for the app's screens, with shared helpers for requests, dialogs, progress, date
 * and time fields, spinners and snackbars. Controllers built from an activity or an in-view parent
 * own a failure controller and a message dialog, and only the activity-built one owns the progress
 * overlay. Other controllers find these by walking up parent(), or root() for progress. response
 * binds a request to both the progress overlay and the failure handler; the PDF opener and the
 * error report dialog go through it. switchActivity reorders the target activity to the front and
 * finishes the current one.
 */
package cs.rcherz.view.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.android.material.snackbar.Snackbar;

import cs.android.rpc.CSResponse;
import cs.android.view.CSAlertDialog;
import cs.android.view.CSProgressController;
import cs.android.viewbase.CSInViewController;
import cs.android.viewbase.CSLayoutId;
import cs.android.viewbase.CSView;
import cs.android.viewbase.CSViewController;
import cs.java.callback.CSRunWith;
import cs.java.callback.CSRunWithWith;
import cs.java.lang.CSLang;
import cs.rcherz.R;
import cs.rcherz.data.common.FileData;
import cs.rcherz.model.main.RcherzModel;
import cs.rcherz.model.request.DownloadRequest;
import cs.rcherz.view.common.DatePickerController;
import cs.rcherz.view.common.TimePickerController;

import java.util.Collection;
import java.util.Date;

import static cs.java.lang.CSLang.doLater;
import static cs.java.lang.CSLang.info;
import static cs.java.lang.CSLang.is;
import static cs.java.lang.CSLang.no;
import static cs.java.lang.CSLang.warn;

public abstract class RcherzController extends CSViewController {

	private static final String SEND_BUTTON_TITLE = "Send";
	/**
	 * Set only by the in-view and activity constructors; when null, messageDialog asks the parent.
	 */
	private MessageDialogController _messageDialogController;
	/**
	 * Only the activity constructor creates an overlay, so every other controller uses the root's.
	 */
	private CSProgressController _progress;
	private RequestFailedController _requestFailedController;

	public RcherzController(RcherzController parent) {
		super(parent);
	}

	public RcherzController(RcherzController parent, CSLayoutId layout) {
		super(parent, layout);
	}

	public RcherzController(RcherzController parent, int layout) {
		super(parent, layout);
	}

	public RcherzController(CSInViewController parent, CSLayoutId layout) {
		super(parent, layout);
		_requestFailedController = new RequestFailedController(this);
		_messageDialogController = new MessageDialogController(this);
	}

	public RcherzController(Activity activity, CSLayoutId layout) {
		super(activity, layout);
		_requestFailedController = new RequestFailedController(this);
		_messageDialogController = new MessageDialogController(this);
		_progress = new CSProgressController(this, R.layout.progress, R.id.progress_label, R.id.progress_determinate_bar, R.id.progress_indeterminate_bar, R.id.progress_cancel);
	}

	public CSProgressController progress() {
		// The fallback casts root() to RcherzController, so the root must be one.
		if (is(_progress)) return _progress;
		else return ((RcherzController) root()).progress();
	}

	public <T extends CSResponse<?>> T progress(T request) {
		return progress(request, progress());
	}

	/**
	 * A null request returns null without touching the overlay; otherwise the request is bound to
	 * this controller and becomes the overlay's current response.
	 */
	public <T extends CSResponse<?>> T progress(T request, CSProgressController progress) {
		if (no(request)) return null;

		request.setController(this);
		progress.setResponse(request);
		return request;
	}

	public void sendErrorReport(String message, Exception exception) {
		CSAlertDialog dlg = new CSAlertDialog(this).text("Send report to RcherzModel team");
		dlg.inputField().setHint("Tel us why are you sending this report please:");
		// Send with an empty or blank note shows a hint and reopens this dialog with the same
		// message and exception, so nothing is sent until a note is typed.
		dlg.buttons(SEND_BUTTON_TITLE, "Cancel", (button, dialog) -> {
			if (button.equals(SEND_BUTTON_TITLE)) {
				String note = dialog.inputFieldText().trim();
				if (note.isEmpty()) {
					snackBar("Tel us why are you sending this report please:");
					sendErrorReport(message, exception);
				} else {
					// The note is trimmed only for the empty check and sent untrimmed, and
					// "Message was" is added only when a message exists: note "crash" with message
					// "Timeout" sends "User Note: crash\n\nMessage was: Timeout".
					response(RcherzModel.model().server().sendErrorReport("User Note: " + dialog.inputFieldText() + (is(message) ? "\n\nMessage was: " + message : ""), exception));
				}
			}
		}).show();
	}

	/**
	 * Does the same as showFailed; no progress overlay is attached.
	 */
	public <T extends CSResponse<?>> T showInBar(T request) {
		if (no(request)) return null;

		request.setController(this);
		showFailed(request);
		return request;
	}

	public <T extends CSResponse<?>> T showFailed(T request) {
		if (no(request)) return null;

		request.setController(this);
		requestFailed().setResponse(request);
		return request;
	}

	public RequestFailedController requestFailed() {
		// The warning marks a controller that has neither its own failure controller nor a parent
		// to ask.
		if (_requestFailedController == null && parent() == null) warn();
		if (is(_requestFailedController)) return _requestFailedController;
		else return ((RcherzController) parent()).requestFailed();
	}

	public void showMessage(int messageId) {
		messageDialog().showDialog(messageId);
	}

	/**
	 * Walks up the parents until one owns a dialog, so each parent on the way must be a
	 * RcherzController.
	 */
	private MessageDialogController messageDialog() {
		if (is(_messageDialogController)) return _messageDialogController;
		else return ((RcherzController) parent()).messageDialog();
	}

	public void showMessage(String message) {
		messageDialog().showDialog(message);
	}

	public void showMessage(String message, Exception exception) {
		messageDialog().showDialog(message, exception);
	}

	public <T extends CSResponse<?>> T response(T response) {
		if (no(response)) return null;

		// The request is handed to the progress overlay first and then to the failure handler,
		// with this controller bound to it in both.
		progress(response);
		showFailed(response);
		return response;
	}

	@Override
	public void switchActivity(Intent intent) {
		// setFlags replaces any flags already on the intent with REORDER_TO_FRONT, which brings an
		// existing instance of the target forward instead of stacking a new one; then the current
		// activity finishes.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.startActivity(intent);
		this.activity().finish();
	}

	@Override
	protected CSInViewController createInView() {
		// Child controllers placed in this screen go into the top_frame container.
		return new CSInViewController(this, R.id.top_frame);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only controllers with their own layout are logged on resume.
		if (hasLayout()) info("onResume", this);
	}

	@Override
	protected void setSpinnerData(Spinner spinner, Collection<String> data) {
		setSpinnerData(spinner, R.layout.spinner_item, R.layout.spinner_dropdown_item, data);
	}

	protected void setSpinner(int id, Collection<String> data, int index) {
		setSpinnerData(getSpinner(id), data);
		// A negative index leaves the default selection; the selection is made without animation.
		if (index >= 0) getSpinner(id).setSelection(index, false);
	}

	protected void setSpinner(final int id, final Collection<String> data, final int index, final AdapterView.OnItemSelectedListener listener) {
		setSpinner(id, data, index);
		// The listener is attached one second later, so selection callbacks raised while the
		// spinner is filled and laid out do not reach it.
		doLater(1000, () -> getSpinner(id).setOnItemSelectedListener(listener));
	}

	public CSProgressController showProgress() {
		return progress().showProgress();
	}

	public void hideProgress() {
		progress().hideProgress();
	}

	/**
	 * Downloads the document as a ".pdf" file, with progress and failure handling, then opens it
	 * in a PDF viewer.
	 */
	protected CSResponse<FileData> openPDF(String docId, String rpt) {
		return response(new DownloadRequest(this, docId, rpt, ".pdf").start().onSuccess(new CSRunWith<FileData>() {
			@Override
			public void run(FileData fileData) {
				// If the screen paused before the download finished, the file is not opened.
				if (isPaused()) return;

				// When no app handles application/pdf, the user is offered a store link to a
				// reader; Cancel does nothing, and if no store app exists the exception message
				// shows in a snackbar.
				startActivityForUriAndType(Uri.fromFile(fileData.file()), "application/pdf", new CSRunWith<ActivityNotFoundException>() {

					@Override
					public void run(ActivityNotFoundException exception) {
						new CSAlertDialog(context()).create("Application to open PDF not found", "Please install Adobe PDF reader and try again", "Install Adobe PDF Reader", "Cancel",
								new CSRunWithWith<String, CSAlertDialog>() {

									@Override
									public void run(String button, CSAlertDialog dialog) {
										if ("Cancel".equals(button)) return;
										startActivityForUri(Uri.parse("market://details?id=com.adobe.reader"), new CSRunWith<ActivityNotFoundException>() {

											@Override
											public void run(ActivityNotFoundException exception) {
												snackBar(exception.getMessage());
											}
										});
									}
								}).show();
					}
				});
			}
		}));
	}

	protected CSView<View> initDateField(final int id, final Date defaultValue, final CSRunWith<Date> action) {
		// The click is set on the field's parent, so the whole row opens the picker, which starts
		// from the date parsed back from the field's current text.
		view(id).text(dateFormat(defaultValue)).parent().onClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerController(inView(), dateFormatParse(view(id).text()), new CSRunWith<Date>() {

					public void run(Date date) {
						// The field shows the new date before the action runs, so the action sees
						// it already updated.
						view(id).text(dateFormat(date));
						CSLang.run(action, date);
					}
				}).show();
			}
		});
		return view(id);
	}

	protected void initTimeField(final int id, final Date defaultValue, final CSRunWith<Date> action) {
		// Works like initDateField with a time picker, but returns nothing.
		view(id).text(timeFormat(defaultValue)).parent().onClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TimePickerController(inView(), timeFormatParse(view(id).text()), new CSRunWith<Date>() {

					public void run(Date time) {
						view(id).text(timeFormat(time));
						CSLang.run(action, time);
					}
				}).show();
			}
		});
	}

	public void snackBar(String message) {
		// The snackbar is attached to this controller's own view.
		Snackbar.make(asView(), message, Snackbar.LENGTH_LONG).show();
	}
}
