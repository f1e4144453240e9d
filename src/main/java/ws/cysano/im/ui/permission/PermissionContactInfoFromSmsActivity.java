/*
 * Shows a contacts-permission guide reached from the SMS flow, and its click handler acts only on
 * the add button. requestContactsAccess closes the screen once the public dismissed flag is set
 * through setDismissed. Otherwise, when the helper reports READ_CONTACTS as denied, it asks for it
 * with an SmsContactInfoPermissionListener bound to this activity, and when access is already
 * granted it does nothing here.
 */
package ws.cysano.im.ui.permission;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.perm.PermissionHelper;
import app.permission.callbacks.SmsContactInfoPermissionListener;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PermissionContactInfoFromSmsActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Starts false, and once it is true the next requestContactsAccess finishes the activity
     * instead of asking again.
     */
    public boolean dismissed = false;

    /**
     * Sets the flag on the given instance and returns the same value that was passed in.
     */
    public static boolean setDismissed(PermissionContactInfoFromSmsActivity activity, boolean dismissed) {
        activity.dismissed = dismissed;
        return dismissed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView, or Android rejects it.
        setContentView(R.layout.permission_contact_guide_1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.permission_contact_add_btn:
                requestContactsAccess();
                break;
            default:
                break;
        }

    }

    public final void requestContactsAccess() {
        if (dismissed) {
            this.finish();
            return;
        }
        if (PermissionHelper.isPermissionDenied(this, Manifest.permission.READ_CONTACTS)) {
            if (!requestPermission("PermissionContactInfoFromSmsActivity", "contact", true,
                    new String[]{Manifest.permission.READ_CONTACTS}, new SmsContactInfoPermissionListener(this))) {
                return;
            }
        }
    }

    /**
     * Static entry point that runs the add-button check on the given instance.
     */
    public static void triggerContactsAccess(PermissionContactInfoFromSmsActivity activity) {
        activity.requestContactsAccess();
    }
}
