// Stand-in for the maker's cs.android framework: an AlertDialog builder and handle, written from its callers in src/main/java.
package cs.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import cs.java.callback.CSRun;
import cs.java.callback.CSRunWith;
import cs.java.callback.CSRunWithWith;

/**
 * Buttons one to three are the positive, negative and neutral buttons; any of them closes the dialog.
 * Buttons given by title report their title, buttons given by string id report the id.
 */
public class CSAlertDialog
{
    private final Context _context;
    private CharSequence _title;
    private CharSequence _message;
    private final CharSequence[] _buttons = new CharSequence[3];
    private final int[] _buttonIds = new int[3];
    private CSRunWithWith<String, CSAlertDialog> _onButton;
    private CSRunWith<Integer> _onButtonId;
    private int _itemsArray;
    private CSRunWith<Integer> _onItem;
    private EditText _input;
    private int _icon;
    private boolean _cancelable = true;
    private CSRunWith<CSAlertDialog> _onDismiss;
    private AlertDialog _dialog;

    public CSAlertDialog(Context context)
    {
        _context = context;
    }

    public CSAlertDialog show(String title, String message, String button1, String button2, CSRunWithWith<String, CSAlertDialog> onButton)
    {
        return create(title, message, button1, button2, onButton).show();
    }

    public CSAlertDialog show(String title, String message, int button1Res, int button2Res, CSRunWith<Integer> onButton)
    {
        text(title, message);
        return buttonIds(button1Res, button2Res, onButton).show();
    }

    public CSAlertDialog show(int titleRes, int messageRes, int button1Res, int button2Res, CSRunWith<Integer> onButton)
    {
        return show(titleRes == 0 ? null : _context.getString(titleRes), _context.getString(messageRes), button1Res, button2Res, onButton);
    }

    /**
     * Asks to confirm the message; onConfirm runs on OK.
     */
    public CSAlertDialog show(int messageRes, CSRun onConfirm)
    {
        text(_context.getString(messageRes));
        return buttonIds(android.R.string.ok, android.R.string.cancel, id -> {
            if (id == android.R.string.ok) onConfirm.run();
        }).show();
    }

    public CSAlertDialog create(String title, String message, String button1, String button2, CSRunWithWith<String, CSAlertDialog> onButton)
    {
        return text(title, message).buttons(button1, button2, onButton);
    }

    public CSAlertDialog create(String title, String message, String button1, String button2, String button3, CSRunWithWith<String, CSAlertDialog> onButton)
    {
        return text(title, message).buttons(button1, button2, button3, onButton);
    }

    /**
     * A list of the array's items and a cancel button; onItem gets the chosen index.
     */
    public CSAlertDialog create(String title, int itemsArrayRes, String cancelTitle, CSRunWith<Integer> onItem)
    {
        _title = title;
        _itemsArray = itemsArrayRes;
        _onItem = onItem;
        return buttons(null, cancelTitle, null);
    }

    public CSAlertDialog buttons(String button1, String button2, CSRunWithWith<String, CSAlertDialog> onButton)
    {
        return buttons(button1, button2, null, onButton);
    }

    public CSAlertDialog buttons(String button1, String button2, String button3, CSRunWithWith<String, CSAlertDialog> onButton)
    {
        _buttons[0] = button1;
        _buttons[1] = button2;
        _buttons[2] = button3;
        _onButton = onButton;
        return this;
    }

    private CSAlertDialog buttonIds(int button1Res, int button2Res, CSRunWith<Integer> onButton)
    {
        _buttonIds[0] = button1Res;
        _buttonIds[1] = button2Res;
        _buttons[0] = _context.getString(button1Res);
        _buttons[1] = _context.getString(button2Res);
        _onButtonId = onButton;
        return this;
    }

    public CSAlertDialog text(String message)
    {
        _message = message;
        return this;
    }

    public CSAlertDialog text(String title, String message)
    {
        _title = title;
        _message = message;
        return this;
    }

    public CSAlertDialog inputType(int inputType)
    {
        // A bare variation such as password needs the text class to take effect.
        if ((inputType & InputType.TYPE_MASK_CLASS) == 0) inputType |= InputType.TYPE_CLASS_TEXT;
        inputField().setInputType(inputType);
        return this;
    }

    public EditText inputField()
    {
        if (_input == null) _input = new EditText(_context);
        return _input;
    }

    public String inputFieldText()
    {
        return _input == null ? "" : _input.getText().toString();
    }

    public CSAlertDialog icon(int drawableRes)
    {
        _icon = drawableRes;
        return this;
    }

    public CSAlertDialog cancelable(boolean cancelable)
    {
        _cancelable = cancelable;
        return this;
    }

    public CSAlertDialog onDismiss(CSRunWith<CSAlertDialog> onDismiss)
    {
        _onDismiss = onDismiss;
        return this;
    }

    public CSAlertDialog show()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context).setTitle(_title).setMessage(_message).setCancelable(_cancelable);
        if (_icon != 0) builder.setIcon(_icon);
        if (_itemsArray != 0) builder.setItems(_itemsArray, (dialog, which) -> _onItem.run(which));
        if (_input != null) builder.setView(_input);
        if (_buttons[0] != null) builder.setPositiveButton(_buttons[0], (dialog, which) -> onButton(0));
        if (_buttons[1] != null) builder.setNegativeButton(_buttons[1], (dialog, which) -> onButton(1));
        if (_buttons[2] != null) builder.setNeutralButton(_buttons[2], (dialog, which) -> onButton(2));
        builder.setOnDismissListener(dialog -> {
            if (_onDismiss != null) _onDismiss.run(this);
        });
        _dialog = builder.show();
        return this;
    }

    private void onButton(int index)
    {
        if (_onButtonId != null) _onButtonId.run(_buttonIds[index]);
        else if (_onButton != null) _onButton.run(_buttons[index].toString(), this);
    }

    public CSAlertDialog hide()
    {
        if (_dialog != null) _dialog.dismiss();
        return this;
    }
}
