/*
 * Keeps FeedbackActivity's submit button enabled and clickable only while the input holds at least
 * one character. It reacts after every edit and ignores the before and during callbacks.
 */
package app.lock.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import ws.cysano.im.ui.others.FeedbackActivity;

public class FeedbackTextWatcher implements TextWatcher {
    public final FeedbackActivity activity;

    public FeedbackTextWatcher(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field turns both flags off, including a field emptied by deleting its last
        // character.
        if (s.length() > 0) {
            FeedbackActivity.getSubmitButton(activity).setEnabled(true);
            FeedbackActivity.getSubmitButton(activity).setClickable(true);
        } else {
            FeedbackActivity.getSubmitButton(activity).setEnabled(false);
            FeedbackActivity.getSubmitButton(activity).setClickable(false);
        }
    }
}
