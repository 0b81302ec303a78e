/*
 * Shows a message in an alert with OK and Report buttons and keeps the last message and exception
 * so Report can pass them to the parent's error report dialog. Each showDialog call overwrites
 * that state, so Report always sends the message most recently shown.
 */
package cs.rcherz.view.main;

import cs.android.view.CSAlertDialog;
import cs.android.viewbase.CSViewController;

import static cs.java.lang.CSLang.equal;

public class MessageDialogController extends CSViewController {
	private RcherzController _parent;
	private String _message;
	private Exception _exception;

	public MessageDialogController(RcherzController parent) {
		super(parent);
		_parent = parent;
	}

	public void sendErrorReport(String message) {
		// The exception is the one shown with this message, or null when it came without one.
		_parent.sendErrorReport(message, _exception);
	}

	public void showDialog(int messageId) {
		showDialog(string(messageId));
	}

	public void showDialog(String message) {
		_message = message;
		_exception = null;
		showDialog();
	}

	public void showDialog(String message, Exception e) {
		showDialog(message);
		// The exception is set after the one-argument overload has cleared it, so it is kept; it
		// is read only when Report is tapped.
		_exception = e;
	}

	private void showDialog() {
		new CSAlertDialog(this).show("", _message, "OK", "Report", (button, dialog) -> {
			if (equal(button, "Report")) {
				sendErrorReport(this._message);
			}
		});
	}
}
