/*
 * Lets the user choose how to supply a profile or contact photo through a list dialog, with no
 * layout of its own, and returns the choice as an activity result. onCreate reads the launch
 * extras to decide whether a delete item is offered, maps the caller's from extra to the result
 * intent, then shows either a three-item or a four-item dialog. Each dialog listener writes a
 * result string into that intent, sets it as the result when an action applies, and finishes.
 * Cancelling the dialog is handled by AddPortraitCancelListener.
 */
package ws.cysano.im.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.ui.dialog2.ListDialog;
import app.ui.profile.AddPortraitCancelListener;
import app.util.FileUtils;

import ws.cysano.im.ui.contacts.AddContactsActivity;
import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/*
 * 添加头像Activity 用户可以在此activity拍照或者从相册选择用于个人资料上的头像 'MyProfileActvitiy'
 */
public class AddPortraitActivity extends BaseActivity {
    /**
     * Built by resolveTargetIntent before any dialog appears; both listeners put the result extra
     * on it and pass it to setResult.
     */
    public Intent resultIntent;
    public ListDialog photoDialog;
    public String fromSource;

    /**
     * Starts false and is only ever set to true, either by the getDrawable flag or by a selected
     * photo from the contacts screen.
     */
    public boolean deleteOption;
    public String drawableFlag;

    /**
     * Static accessor the inner listeners use to reach the shared result intent.
     */
    public static Intent getResultIntent(AddPortraitActivity activity) {
        return activity.resultIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // getExtras cannot be null on this branch, because the from extra was just read from it;
        // selectedPhoto defaults to false.
        boolean photoDeletable = "AddContactsActivity".equals(getIntent().getStringExtra("from"))
                ? getIntent().getExtras().getBoolean("selectedPhoto", false) : false;

        // Both sources of the delete option only set it to true, so the order of these two steps
        // does not change the outcome.
        readDrawableFlag();
        if (photoDeletable) {
            deleteOption = true;
        }
        resolveTargetIntent();
        // Item order matters because the listeners dispatch on position: the delete dialog puts
        // delete at 2 and cancel at 3, while the basic dialog has cancel at 2.
        if (deleteOption) {
            photoDialog = new ListDialog(this, new PhotoWithDeleteClickListener());
            photoDialog.setItems(new String[]{getResources().getString(R.string.add_portrait_takephoto),
                    getResources().getString(R.string.add_portrait_choosephoto),
                    getResources().getString(R.string.add_portrait_delete_photo),
                    getResources().getString(R.string.cancel)});
            photoDialog.show();
        } else {
            photoDialog = new ListDialog(this, new BasicPhotoClickListener());
            photoDialog.setItems(new String[]{getResources().getString(R.string.add_portrait_takephoto),
                    getResources().getString(R.string.add_portrait_choosephoto),
                    getResources().getString(R.string.cancel)});
            photoDialog.show();
        }

        // Dismissing the dialog without picking an item is routed to AddPortraitCancelListener
        // with this activity.
        photoDialog.setOnCancelListener(new AddPortraitCancelListener(this));
    }

    /**
     * A missing or unrecognized from value, including null, falls back to the profile edit screen.
     */
    public final void resolveTargetIntent() {
        fromSource = getIntent().getStringExtra("from");
        if ("MyProfileEditActivity".equals(fromSource)) {
            resultIntent = new Intent(this, MyProfileEditActivity.class);
        } else if("AddContactsActivity".equals(fromSource)) {
            resultIntent = new Intent(this, AddContactsActivity.class);
        } else if ("ContactsDetailsEditActivity".equals(fromSource)) {
            resultIntent = new Intent(this, ContactsDetailsEditActivity1.class);
        } else {
            resultIntent = new Intent(this, MyProfileEditActivity.class);
        }
    }

    // get flag from intent
    public final void readDrawableFlag() {
        drawableFlag = getIntent().getStringExtra("getDrawable");
        // Only the exact value getDrawable turns on the delete option.
        if ("getDrawable".equals(drawableFlag)) {
            deleteOption = true;
        }
    }

    private class BasicPhotoClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Position 0 sets a result only when the camera check passes. Otherwise, and for the
            // cancel item at 2, no result is set before finish, so the caller gets the default
            // RESULT_CANCELED.
            switch (which) {
                case 0:
                    if (FileUtils.canUseCamera(AddPortraitActivity.this, true)) {
                        getResultIntent(AddPortraitActivity.this).putExtra("result", "takePhoto");
                        AddPortraitActivity.this.setResult(RESULT_OK, getResultIntent(AddPortraitActivity.this));
                    }
                    break;
                case 1:
                    getResultIntent(AddPortraitActivity.this).putExtra("result", "choosePhoto");
                    AddPortraitActivity.this.setResult(RESULT_OK, getResultIntent(AddPortraitActivity.this));
                    break;
            }
            // Every choice ends the activity, whether or not a result was set.
            finish();
        }
    }

    // dialog variant that also offers deleting the photo
    private class PhotoWithDeleteClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Same handling as the basic listener, with delete added at position 2; position 3,
            // cancel, sets no result.
            switch (which) {
                case 0:
                    if (FileUtils.canUseCamera(AddPortraitActivity.this, true)) {
                        getResultIntent(AddPortraitActivity.this).putExtra("result", "takePhoto");
                        AddPortraitActivity.this.setResult(RESULT_OK, getResultIntent(AddPortraitActivity.this));
                    }
                    break;
                case 1:
                    getResultIntent(AddPortraitActivity.this).putExtra("result", "choosePhoto");
                    AddPortraitActivity.this.setResult(RESULT_OK, getResultIntent(AddPortraitActivity.this));
                    break;
                case 2:
                    getResultIntent(AddPortraitActivity.this).putExtra("result", "deletePhoto");
                    AddPortraitActivity.this.setResult(RESULT_OK, getResultIntent(AddPortraitActivity.this));
                    break;
            }
            finish();
        }
    }

}
