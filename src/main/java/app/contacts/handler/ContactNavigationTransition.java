/*
 * Applies an enter and exit animation pair to the next activity when one is given, and otherwise
 * to the contact navigation activity itself.
 */
package app.contacts.handler;

import android.app.Activity;

import ws.cysano.im.ui.contacts.ContactNavigationActivity;

public class ContactNavigationTransition {
    public final ContactNavigationActivity activity;

    public ContactNavigationTransition(ContactNavigationActivity activity) {
        this.activity = activity;
    }

    /**
     * Like overridePendingTransition itself, this is meant to be called right after the matching
     * startActivity or finish.
     */
    public void applyTransition(Activity nextActivity, int enterAnim, int exitAnim) {
        if (nextActivity != null) {
            nextActivity.overridePendingTransition(enterAnim, exitAnim);
        } else {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
