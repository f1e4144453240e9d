/*
 * Keeps the edit screen's done button in step with its input. After each text change it asks
 * runHasInput whether there is input. If so, it enables the button with its normal background; if
 * not, it disables the button with the disabled background.
 */
package app.contacts.handler;

import android.text.Editable;
import android.text.TextWatcher;

import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;
import ws.cysano.sentry.R;

public class DoneButtonTextWatcher implements TextWatcher
{
    public final ContactsDetailsEditActivity1 activity;

    public DoneButtonTextWatcher(ContactsDetailsEditActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (ContactsDetailsEditActivity1.runHasInput(activity)){
            // The button is changed only when its state must flip. For example, a change that
            // keeps runHasInput true while the button is already enabled does nothing.
            if (ContactsDetailsEditActivity1.getEditButton(activity).isEnabled() == false){
                ContactsDetailsEditActivity1.getEditButton(activity).setEnabled(true);
                ContactsDetailsEditActivity1.getEditButton(activity).setBackgroundResource(R.drawable.new_bt_done_normal);
            }
        }else{
            if (ContactsDetailsEditActivity1.getEditButton(activity).isEnabled()){
                ContactsDetailsEditActivity1.getEditButton(activity).setEnabled(false);
                ContactsDetailsEditActivity1.getEditButton(activity).setBackgroundResource(R.drawable.new_bt_done_disable);
            }
        }
    }
}
