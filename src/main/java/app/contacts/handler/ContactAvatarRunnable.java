/*
 * Rounds the corners of a contact avatar bitmap and shows the result in the edit screen's head
 * image view. Because run sets a view's bitmap, it must run on the main thread.
 */
package app.contacts.handler;

import android.graphics.Bitmap;

import app.util.BitmapUtils;
import app.util.Logger;
import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;

public class ContactAvatarRunnable implements Runnable
{
    public final ContactsDetailsEditActivity1 activity;
    public final Bitmap avatar;

    public ContactAvatarRunnable(ContactsDetailsEditActivity1 activity, Bitmap avatar) {
        this.activity = activity;
        this.avatar = avatar;
    }

    @Override
    public void run() {
        Bitmap bm = null;
        // Any Throwable, including OutOfMemoryError, is caught and logged. bm then stays null, and
        // the image already in the view is kept; a null avatar likewise leaves the view unchanged.
        try {
            if (avatar != null) {
                bm = BitmapUtils.toRoundedCorners(avatar, 2000);
            }
        } catch (Throwable e) {
            Logger.error(PrivateContactDetailActivity.class.getSimpleName(), "BitmapUtil.toRoundCorner OOM");
        }
        if (bm != null) {
            ContactsDetailsEditActivity1.getHeadImage(activity).setImageBitmap(bm);
        }
    }
}
