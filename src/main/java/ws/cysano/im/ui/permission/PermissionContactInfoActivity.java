/*
 * Shows a contacts-permission guide screen that leads on to contact import. The add button calls
 * requestContactsAccess. If the helper reports READ_CONTACTS as denied, it asks for it through the
 * base activity's requestPermission, with a ContactInfoPermissionListener bound to this activity.
 * Otherwise it opens ImportContactsActivity and closes this screen, while the back button only
 * closes it.
 */
package ws.cysano.im.ui.permission;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.perm.PermissionHelper;
import app.permission.callbacks.ContactInfoPermissionListener;

import ws.cysano.im.ui.contacts.ImportContactsActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PermissionContactInfoActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Static entry point that runs the same check as the add button on the given activity
     * instance.
     */
    public static void triggerContactsAccess(PermissionContactInfoActivity activity) {
        activity.requestContactsAccess();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permission_contact_guide);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.permission_contact_add_btn:
                requestContactsAccess();
                break;
            case R.id.permission_contact_back_btn:
                finish();
                break;
            default:
                break;
        }

    }

    public final void requestContactsAccess() {
        // Only the denied case asks for permission. Once access is granted, the import screen
        // opens directly and this guide finishes, so back does not return to it.
        if (PermissionHelper.isPermissionDenied(this, Manifest.permission.READ_CONTACTS)) {
            if (!requestPermission("PermissionContactInfoActivity", "contact", true,
                    new String[]{Manifest.permission.READ_CONTACTS}, new ContactInfoPermissionListener(this))) {
                return;
            }
        } else {
            startActivity(new Intent(this, ImportContactsActivity.class));
            finish();
        }
    }
}
