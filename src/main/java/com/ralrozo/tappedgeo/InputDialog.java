/*
 * Builds an AppCompat dialog from a custom inflated layout in one of two forms: a text-input form
 * with a confirm button and a validation error line, or a message form with yes and no buttons.
 * The constructor overload picks the layout and looks up only that form's views, so each setter
 * needs the matching constructor: setMessage, setNoButton and setYesButton need the three-argument
 * one, while setConfirmButton, setValidator and showKeyboard need the two-argument one. Setters
 * return this so calls can be chained before show(). Each button listener runs its callback and
 * then dismisses. A failed validation shows the error line, and the next edit to the text hides it
 * again.
 */
package com.ralrozo.tappedgeo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class InputDialog {

    /**
     * Root of the inflated layout; findView and the context helpers all go through it, so both
     * create methods assign it before any view lookup.
     */
    private View dialogView;
    private TextView titleView;
    private EditText inputField;
    private TextView errorView;
    private TextView confirmButton;
    /**
     * Stays null unless setValidator is called, and the confirm listener then accepts any input.
     */
    private InputValidator validator;
    private Dialog dialog;
    private TextView messageView;
    private TextView noButton;
    private TextView yesButton;

    /**
     * Input form: prefills the stored player name and puts the cursor after it, so a
     * five-character name gives a selection index of 5.
     */
    public InputDialog(Context context, int styleID) {
        createDialog(new AlertDialog.Builder(context, styleID));

        confirmButton = findView(R.id.ld_btn_confirm);
        inputField = findView(R.id.ld_text_input);
        errorView = findView(R.id.ld_error_message);
        // The watcher is attached before the prefill, so the setText below also fires it and hides
        // the error line.
        inputField.addTextChangedListener(new ErrorClearingWatcher());
        String savedName = GameProgress.namePrefs.getString("playerName", "Player");
        // "Player" is the lookup default, so a stored value equal to "Player" is treated like no
        // name and the field is left empty.
        if (!savedName.equals("Player")) {
            inputField.setText(savedName);
            inputField.setSelection(savedName.length());
        }
        inputField.requestFocus();
    }

    public InputDialog(Context context, int styleID, boolean alertDialog) {
        createAlertDialog(context, new AlertDialog.Builder(context, styleID));

    	// The font is loaded from assets on each construction and applied to the message and both
    	// buttons.
    	Typeface myFace = Typeface.createFromAsset(context.getAssets(), "Font/CarterOne.ttf");
        messageView = findView(R.id.ld_message);
        noButton = findView(R.id.ld_btn_no);
        yesButton = findView(R.id.ld_btn_yes);
        messageView.setTypeface(myFace);
        noButton.setTypeface(myFace);
        yesButton.setTypeface(myFace);
    }

    private void createDialog(AlertDialog.Builder dialogBuilder) {
        // The layout is inflated with no parent and handed to the builder before create(), so the
        // created dialog shows it; createAlertDialog does the same with the alert layout.
        dialogView = LayoutInflater.from(dialogBuilder.getContext()).inflate(R.layout.dialog_text_input, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();

        titleView = findView(R.id.ld_top_title);
    }

    private void createAlertDialog(Context context, AlertDialog.Builder dialogBuilder) {
        dialogView = LayoutInflater.from(dialogBuilder.getContext()).inflate(R.layout.dialog_alert, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();

        titleView = findView(R.id.ld_top_title);
    }

    public InputDialog setTitle(CharSequence title) {
        // Visibility is set explicitly, so the title shows whatever visibility the layout gives it
        // by default.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }
    
    public InputDialog setMessage(String message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        return this;
    }

    public InputDialog setColor(int colorResId) {
        // Takes a color resource id, not a color value; ContextCompat resolves it against the
        // dialog's context.
        findView(R.id.ld_color_area).setBackgroundColor(getColor(colorResId));
        return this;
    }

    private int getColor(int colorResId) {
        return ContextCompat.getColor(getContext(), colorResId);
    }

    public InputDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void showKeyboard() {
        inputField.requestFocus();
        // SOFT_INPUT_STATE_VISIBLE asks the window to show the soft keyboard when it gains focus.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void show() {
        dialog.show();
    }

    private void dismiss() {
        dialog.dismiss();
    }

    private Context getContext() {
        return dialogView.getContext();
    }

    private String getString(int resId) {
        return dialogView.getContext().getString(resId);
    }

    /**
     * The cast is unchecked, so assigning the result to the wrong view type fails with a
     * ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    private <ViewClass extends View> ViewClass findView(int viewId) {
        return (ViewClass) dialogView.findViewById(viewId);
    }

    public InputDialog setConfirmButton(int textResId, InputCallback confirmCallback) {
        // Resolves the string resource, then replaces any earlier text and click listener on the
        // confirm button.
        return setConfirmButton(getString(textResId), confirmCallback);
    }

    private InputDialog setConfirmButton(String text, InputCallback confirmCallback) {
        confirmButton.setText(text);
        confirmButton.setOnClickListener(new ConfirmClickListener(confirmCallback));
        return this;
    }
    
    public InputDialog setNoButton(String text, NoCallback noCallback) {
        noButton.setText(text);
        // Each button gets its own listener instance, and that instance holds only the callback
        // for that button.
        noButton.setOnClickListener(new ChoiceClickListener(noCallback));
        return this;
    }
    
    public InputDialog setYesButton(String text, YesCallback yesCallback) {
        yesButton.setText(text);
        yesButton.setOnClickListener(new ChoiceClickListener(yesCallback));
        return this;
    }

    public InputDialog setValidator(int errorTextResId, InputValidator validator) {
        // The error text is set now but shown only after a confirm click fails validation.
        return setValidator(getString(errorTextResId), validator);
    }

    private InputDialog setValidator(String errorText, InputValidator validator) {
        this.validator = validator;
        errorView.setText(errorText);
        return this;
    }

    public interface InputCallback {
        void onInput(String input);
    }
    
    public interface NoCallback {
        void onNo();
    }
    
    public interface YesCallback {
        void onYes();
    }

    public interface InputValidator {
        boolean validate(String input);
    }

    private class ConfirmClickListener implements View.OnClickListener {

        private final InputCallback callback;

        private ConfirmClickListener(InputCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            // Reads the field when the button is clicked, so edits made after setup are included.
            String input = inputField.getText().toString();

            // Validation runs first. On failure the dialog stays open with the error shown, and
            // the dialog dismisses only when a callback is present.
            if (validator != null && !validator.validate(input)) {
                showError();
            } else if (callback != null) {
                callback.onInput(input);
                dismiss();
            }
        }

    }
    
    /**
     * The overloaded constructors each set one callback and leave the other null, so a click runs
     * at most one branch; with a null callback the click does nothing and the dialog stays open.
     */
    private class ChoiceClickListener implements View.OnClickListener {

    	private NoCallback noCallback;
    	private YesCallback yesCallback;

    	private ChoiceClickListener(YesCallback yesCallback) {
            this.yesCallback = yesCallback;
        }
        
    	private ChoiceClickListener(NoCallback noCallback) {
            this.noCallback = noCallback;
        }

        @Override
        public void onClick(View v) {
            if (yesCallback != null) {
            	yesCallback.onYes();
                dismiss();
            }
            if (noCallback != null) {
            	noCallback.onNo();
                dismiss();
            }
        }
    }

    private void showError() {
        errorView.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        // GONE also removes the line from the layout, unlike INVISIBLE.
        errorView.setVisibility(View.GONE);
    }

    private class ErrorClearingWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count,
                int after) {
            // Any change to the text hides the error, so it clears as soon as the user edits after
            // a rejected confirm.
            hideError();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
