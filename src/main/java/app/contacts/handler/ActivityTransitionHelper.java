/*
 * Applies a pending enter/exit animation pair to a given activity, falling back to the stored edit
 * activity when none is passed. The stored activity is final, so one helper serves one activity.
 */
package app.contacts.handler;

import android.app.Activity;

import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;

/**
 * Helper for activity transitions.
 */
public class ActivityTransitionHelper {
    public final ContactsDetailsEditActivity1 activity;

    public ActivityTransitionHelper(ContactsDetailsEditActivity1 activity) {
        this.activity = activity;
    }

    public void overrideTransition(Activity activityToTransition, int enterAnim, int exitAnim) {
        if(activityToTransition != null) {
            activityToTransition.overridePendingTransition(enterAnim, exitAnim);
        } else {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
