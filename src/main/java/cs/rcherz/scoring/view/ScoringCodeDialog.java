/*
 * Dialog for adding archers to scoring, either by typing a code or by scanning one with the
 * camera. Both paths end in onCodeLoad, which sorts the code and calls the scoring model. A
 * competition code first requires a PIN that the server checks, and then opens a category chooser.
 * The dialog hides itself when a load-users or register-to-target response from
 * ScoringUtilityController succeeds; those listeners are hooked up on first resume.
 */
package cs.rcherz.scoring.view;

import android.widget.TextView;

import cs.android.view.CSAlertDialog;
import cs.android.view.adapter.CSOnEditorAction;
import cs.android.viewbase.CSActivityResult;
import cs.android.viewbase.CSInViewController;
import cs.rcherz.scoring.R;
import cs.rcherz.view.common.QRCaptureController;
import cs.rcherz.view.main.RcherzController;
import cs.rcherz.view.main.ScannerActivity;

import static android.Manifest.permission.CAMERA;
import static android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;
import static cs.java.lang.CSLang.empty;
import static cs.java.lang.CSLang.list;
import static cs.rcherz.scoring.model.ScoringModel.model;

class ScoringCodeDialog extends RcherzController {

    private ScoringUtilityController _scoringUtility = new ScoringUtilityController(this);

    ScoringCodeDialog(CSInViewController inViewController) {
        super(inViewController, layout(R.layout.scoring_code_dialog));
    }

    private void onCodeSubmit() {
        hideKeyboard();
        onCodeLoad(view(R.id.scoring_code_dialog_entered_code).text());
    }

    private void onScanClick() {
        hideKeyboard();
        // The scanner is started only from inside the callback, once the camera permission has
        // been granted.
        requestPermissions(list(CAMERA), () -> {
            // A one-shot listener registered before the scanner starts. It cancels itself after
            // the first result whatever the result code, so later activity results do not feed
            // onCodeLoad again.
            onActivityResult.add((registration, result) -> {
                // result code returned by the scanner when a code was read
                if (result.resultCode == QRCaptureController.RESULT_OK) onCodeLoad(result.data.getStringExtra(QRCaptureController.CODE));
                registration.cancel();
            });
            startActivityForResult(ScannerActivity.class, 0);
        });
    }

    @Override
    protected void onActivityResult(CSActivityResult result) {
        // Only delegates to the base class; scan results arrive through the listener added in
        // onScanClick.
        super.onActivityResult(result);
    }

    /**
     * Order matters: 4–6 characters counts as a competition id, a "tp," prefix followed by
     * "<id>,<target>" as a target code, and anything else is treated as a user code.
     */
    private void onCodeLoad(String code) {
        // Examples: "12345" has length 5 and goes to the competition PIN prompt; "tp,1234,5" has
        // length 9 and three comma parts, so it registers to a target; "abc" matches neither and
        // loads users.
        if (isCompetitionCode(code)) onChooseUsers(code);
        else if (isTargetCode(code)) model().scoring().registerToTarget(code);
        else model().scoring().loadUsers(code);
    }

    private boolean isCompetitionCode(String code) {
        // Accepts lengths 4 to 6 inclusive.
        return code.length() < 7 && code.length() >= 4;
    }

    private void onChooseUsers(String competitionId) {
        new CSAlertDialog(this).
                text("Enter Competition code", null)
                .buttons("OK", "Cancel", (s, dialog) -> {
                    // The choice is made by comparing the label of the pressed button with "OK".
                    if (s.equals("OK")) onCompetitionPasswordEntered(competitionId, dialog);
                })
                .inputType(TYPE_TEXT_VARIATION_PASSWORD).show();
    }

    private boolean isTargetCode(String code) {
        // String.split drops trailing empty parts, so "tp,5," yields two parts and is not a target
        // code, while "tp,5,7" yields three parts and is one.
        return code.startsWith("tp,") && code.split(",").length > 2;
    }

    private void onCompetitionPasswordEntered(String competitionId, CSAlertDialog dialog) {
        // The text typed into the password field is checked on the server against this
        // competition. Only a valid result opens the category chooser; an invalid one shows a
        // message.
        response(model().server().validatePin(dialog.inputFieldText(), competitionId)).onSuccess(validPin -> {
            if (validPin.isValid()) openLoadByCompetition(competitionId);
            else showMessage("Invalid password");
        });

    }

    private void openLoadByCompetition(String competitionId) {
        // Categories are fetched first, and the chooser is built from them only on success.
        response(model().server().loadCompetitionCategories(competitionId))
                .onSuccess(this, categories ->
                        new ScoringLoadByCompetitionController(this, categories).show());
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        view(R.id.scoring_code_dialog_button_enter).onClick(view -> onCodeSubmit());
        // Shown only when scoring has started and CSLang.empty holds for the competition's
        // head-to-head value. Its click reuses the running competition's id, so the user goes
        // straight to the PIN prompt.
        view(R.id.scoring_code_dialog_button_choose_users).
                visible(model().scoring().isStarted() &&
                        empty(model().scoring().competition().isHeadToHead()));
        view(R.id.scoring_code_dialog_button_choose_users).
                onClick(view -> onChooseUsers(model().scoring().competitionId()));
        view(R.id.scoring_code_dialog_button_scan).onClick(view -> onScanClick());
        // The keyboard's editor action submits the same way as the Enter button.
        textView(R.id.scoring_code_dialog_entered_code).setOnEditorActionListener(new CSOnEditorAction() {
            @Override
            public void run(TextView view) {
                onCodeSubmit();
            }
        });
        hideOnViewClick();
    }

    @Override
    public void onResumeFirstTime() {
        super.onResumeFirstTime();
        // Registered on first resume only, so each listener is added once; success of either
        // request closes the dialog.
        _scoringUtility.onLoadUsersResponse(response -> response.onSuccess(() ->
                hide()));
        _scoringUtility.onRegisterToTargetResponse(response -> response.onSuccess(() ->
                hide()));
    }
}
