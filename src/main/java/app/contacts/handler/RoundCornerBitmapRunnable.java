/*
 * Rounds the corners of a bitmap through BitmapUtils.toRoundedCorners and shows the result in the
 * activity's photo view. Because it sets an ImageView, it must run on the UI thread.
 */
package app.contacts.handler;

import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.getPhotoView;

import android.graphics.Bitmap;

import app.util.BitmapUtils;
import app.util.Logger;
import ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1;

public class RoundCornerBitmapRunnable implements Runnable {
    public final ContactsDetailsShowActivity1 activity;
    public final Bitmap bitmap;

    public RoundCornerBitmapRunnable(ContactsDetailsShowActivity1 contactsDetailsShowActivity,
                              Bitmap returnBitmap) {
        this.activity = contactsDetailsShowActivity;
        this.bitmap = returnBitmap;
    }

    @Override
    public void run() {
        Bitmap returnBitmap = null;
        // Any Throwable, such as running out of memory, is logged and leaves returnBitmap null.
        try {
            if (bitmap != null) {
                returnBitmap = BitmapUtils.toRoundedCorners(bitmap, 20);
            }
        } catch (Throwable e) {
            Logger.error(ContactsDetailsShowActivity1.class.getSimpleName(),
                    "BitmapUtil.toRoundCorner OOM");
        }

        // A null input or a failed rounding leaves the photo view unchanged.
        if (returnBitmap != null) {
            getPhotoView(activity).setImageBitmap(returnBitmap);
        }
    }
}
