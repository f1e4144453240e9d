/*
 * Shows a contact photo, its corners rounded by BitmapUtils, in the activity's head image view; a
 * null photo leaves the view as it is.
 */
package app.vcard.contact;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.util.BitmapUtils;

import ws.cysano.im.ui.chat.vcard.VcardContactShowActivity;

public class VcardPhotoRunnable implements Runnable {

	public final VcardContactShowActivity activity;
	public final Bitmap photo;

	public VcardPhotoRunnable(VcardContactShowActivity activity, Bitmap photo) {
		this.activity = activity;
		this.photo = photo;
	}

	@Override
	public void run() {
		if (photo != null) {
			ImageView headImage = VcardContactShowActivity.getHeadImage(activity);
			headImage.setImageBitmap(BitmapUtils.toRoundedCorners(photo, 2000));
		}
	}
}
