/*
 * Shows a three-item list and returns the choice to the caller. On a choice it sets RESULT_OK with
 * an intent whose target class and type extra encode both the choice and the visible mode, read
 * from the launching intent's isVisible extra. It then finishes. The cancel item finishes without
 * setting a result, and dialog cancellation goes to DialogCancelListener.
 */
package ws.cysano.im.ui.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.analytics.GaReporter;
import app.ui.dialog2.ListDialog;
import app.contacts.handler.DialogCancelListener;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Lets the user choose between importing phone contacts and adding a new contact,<br>
 * either as visible or as hidden friends.
 *
 */
public class PullInContactsActivity extends BaseActivity {

    public ListDialog dialog;

    // indicating that starting point is visible tab or private tab
    public boolean isVisibleMode = false;

    public static boolean isVisibleMode(PullInContactsActivity activity) {
        return activity.isVisibleMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra, or a null launching intent, leaves the mode false.
            isVisibleMode = intent.getBooleanExtra("isVisible", false);
        }
        dialog = new ListDialog(this, new PullInChoiceListener());
        // The three labels are the same in both modes; only the type returned for a choice
        // differs.
        String[] items = new String[3];
        items[0] = getResources().getString(R.string.pull_in_contacts_hidden);
        items[1] = getResources().getString(R.string.pull_in_add_new_hidden);
        items[2] = getResources().getString(R.string.cancel);
        dialog.setItems(items);
        dialog.show();
        // when select cancel, we also need to finish this activity
        dialog.setOnCancelListener(new DialogCancelListener(this));
    }


    private class PullInChoiceListener implements DialogInterface.OnClickListener {
        public Intent intent = null;


        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            switch (whichButton) {
            // Item 0 targets ContactsActivity with type 4 in visible mode or 1 otherwise. Item 1
            // targets ImportContactsActivity with type 2 or 3. Neither intent is started here; the
            // caller reads it from the result.
            case 0:// import from address book

                GaReporter.logEventIfNotNull(PullInContactsActivity.this, "Friends", "私密联系人_从通讯录导入", null, 0L);
                intent = new Intent(PullInContactsActivity.this, ContactsActivity.class);
                if (isVisibleMode) {
                    intent.putExtra("type", 4);
                } else {
                    intent.putExtra("type", 1);
                }
                setResult(Activity.RESULT_OK, intent);
                break;
            case 1:// new friend
                GaReporter.logEventIfNotNull(PullInContactsActivity.this, "Friends", "私密联系人_添加联系人", null, 0L);
                intent = new Intent(PullInContactsActivity.this, ImportContactsActivity.class);
                if (isVisibleMode) {
                    intent.putExtra("type", 2);
                } else {
                    intent.putExtra("type", 3);
                }
                setResult(Activity.RESULT_OK, intent);
                break;
            // Cancel sets no result, so the caller sees whatever result code the activity had by
            // default.
            case 2:// cancel

                break;
            }
            // Runs after every branch, so any list choice closes the activity.
            finish();

        }

    }

}
