/*
 * A dialog with one text field that hands its submitted text to an EditorCallback.
 * getDialogBuilder creates the field and buttons. After the dialog is shown,
 * performAfterDialogShown replaces the OK handling and, if asked, wires the Enter key; both lead
 * to submit. submit runs the optional InputValidation, then the optional form validation, and only
 * then calls back and dismisses. Subclasses change the field, validations, cancel label and
 * keyboard behaviour through the overridable hooks.
 */
package si.quasara.android.commons.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import si.quasara.android.commons.R;

import ua.org.pritavia.zvalidations.Form;

public class EditTextDialog extends AbstractDialog {

    private EditText input;
    private Form validations;
    private String text;
    private EditorCallback callback;
    private boolean enableCancel;
    private boolean submitOnEnterKey;
    private boolean enableOk;
    private InputValidation inputValidation;

    /**
     * The message argument lands in the text position, so it becomes the field's starting text,
     * and no content is set.
     */
    public EditTextDialog(String title, String message, EditorCallback callback) {
        this(title, null, message, callback);
    }

    public EditTextDialog(String title, String message,
                          EditorCallback callback, InputValidation inputValidation) {
        this(title, null, message, callback, false, false, true, inputValidation);
    }

    public EditTextDialog(String title, String content, String text, EditorCallback callback) {
        this(title, content, text, callback, false);
    }

    public EditTextDialog(String title, String message, EditorCallback callback, boolean enableCancel) {
        this(title, null, message, callback, enableCancel);
    }

    public EditTextDialog(String title, String content, String message, EditorCallback callback, boolean enableCancel) {
        this(title, content, message, callback, enableCancel, false, true, null);
    }

    /**
     * Every other constructor ends here. The shorter ones default to Enter-key submit off and OK
     * on, and cancel stays off unless it is passed in.
     */
    public EditTextDialog(String title, String content, String text, EditorCallback callback, boolean enableCancel,
                          boolean submitOnEnterKey, boolean enableOk, InputValidation inputValidation) {
        super(title, content);
        this.text = text;
        this.callback = callback;
        this.enableCancel = enableCancel;
        this.submitOnEnterKey = submitOnEnterKey;
        this.enableOk = enableOk;
        this.inputValidation = inputValidation;
    }

    @Override
    protected AlertDialog.Builder getDialogBuilder(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The field is created anew on each build, so input always refers to the field of the most
        // recent build, which submit and getInputText read.
        input = getEditText(context);
        input.setText(text);

        // Selecting all of the text lets typing replace a prefilled value; empty text is skipped.
        if (selectAllOnInit() && text.length() > 0) {
            input.selectAll();
        }

        builder.setView(input);

        // Cancelable follows enableCancel, so when cancel is disabled, the back key and outside
        // taps do not close the dialog either.
        builder.setCancelable(enableCancel);

        if (enableOk) {
            // The empty listener only makes the button appear. The real handler is attached after
            // show, because a builder button listener dismisses the dialog on every click, even
            // when validation fails.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
        }
        if (enableCancel) {
            builder.setNegativeButton(getCancelButtonTextId(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }

        input.requestFocus();

        return builder;
    }

    protected int getCancelButtonTextId() {
        return R.string.cancel;
    }

    @Override
    protected void performAfterDialogShown(final AlertDialog dialog) {
        super.performAfterDialogShown(dialog);

        if (submitOnEnterKey) {
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // Handles both a hardware Enter key event and the soft keyboard's Done action.
                    // Returning false leaves the event unconsumed.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                            actionId == EditorInfo.IME_ACTION_DONE) {
                        submit(dialog);
                    }
                    return false;
                }
            });
        }

        // in order to keep dialog open when validations do not pass
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(dialog);
            }
        });
    }

    /**
     * Both checks must pass. A failed InputValidation returns early, and a failed form leaves the
     * dialog open without calling back. With neither configured, the text is accepted as it is.
     */
    protected void submit(AlertDialog dialog) {
        if (inputValidation != null && !inputValidation.validateInput(getInputText())) {
            return;
        }
        if (validations == null || validations.isValid()) {
            callback.textEdited(getInputText());
            dialog.dismiss();
        }
    }

    protected String getInputText() {
        return input.getText().toString();
    }

    /**
     * Hook for subclasses to supply a different field; EditNumberDialog uses it to install its
     * validations as well.
     */
    EditText getEditText(Context context) {
        return new EditText(context);
    }

    protected void setValidations(Form validations) {
        this.validations = validations;
    }

    @Override
    boolean bringUpKeyboard() {
        return true;
    }

    @Override
    protected void onDismiss() {
        // nothing to do
    }

    protected boolean selectAllOnInit() {
        return false;
    }

    public static interface EditorCallback {

        public void textEdited(String text);
    }

    public static interface InputValidation {

        public boolean validateInput(String input);
    }
}
