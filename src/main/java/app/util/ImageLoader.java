/*
 * Fills ImageViews with contact photos or with sticker images from disk, falling back to a
 * placeholder resource. Contact photos come from ContactSync and are shown masked round by
 * BitmapUtils.toRoundedCorners; loadImageById also saves a PNG copy through PhotoPickerUtil the
 * first time. Decoded sticker bitmaps stay in stickerCache until release is called.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.contact.data.Contact;
import app.telvivex.db.ContactSync;

import java.io.File;

public class ImageLoader {
    public Context context;
    public int placeholderResId;

    public ImageLoader(Context context, int placeholderResId) {
        this.context = context;
        this.placeholderResId = placeholderResId;
    }

    /**
     * The PNG copy is written only if no file exists yet at that path, so a later, changed photo
     * does not overwrite it.
     */
    public void loadImageById(ImageView imageView, long contractId) {
        Bitmap bitmap = null;
        byte[] contactPhoto = ContactSync.getContactPhoto(contractId, context);
        if (contactPhoto != null) {
            String imgpathString = PhotoPickerUtil.getPngPath(contractId+"");
            File pngfile = new File(imgpathString);
            if(!pngfile.exists()) {
                PhotoPickerUtil.saveBytes(contactPhoto, imgpathString, context);
            }
            try {
                // Bytes that cannot be decoded leave bitmap null, which shows the placeholder.
                bitmap = BitmapFactory.decodeByteArray(contactPhoto, 0, contactPhoto.length);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            imageView.setImageBitmap(BitmapUtils.toRoundedCorners(bitmap, 2000));
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(this.placeholderResId));
        }
    }

    /**
     * Reads the bitmap through contact.loadBitmap, keyed by the contact id as text; a null result
     * shows the placeholder.
     */
    public void loadImageFromCache(ImageView imageView, Contact contact) {
        Bitmap bitmap = contact.loadBitmap("" + contact.contactId);

        if (bitmap != null) {
            imageView.setImageBitmap(BitmapUtils.toRoundedCorners(bitmap, 2000));
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(this.placeholderResId));
        }

    }

    /**
     * Decodes the raw contact photo without rounding or saving it; returns null when there is no
     * photo or it cannot be decoded.
     */
    public final static Bitmap loadBitmap(Context context, long contactId) {
        Bitmap bitmap = null;
        byte[] contactPhoto = ContactSync.getContactPhoto(contactId, context);
        if (contactPhoto != null) {
            try {
                bitmap = BitmapFactory.decodeByteArray(contactPhoto, 0, contactPhoto.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /** Sticker images already decoded, by file name; release empties it. */
    public java.util.HashMap<String, Bitmap> stickerCache = new java.util.HashMap<String, Bitmap>();

    /**
     * Shows a sticker image of the unpacked sticker folder (AaP), or the file itself when the
     * name is a path; the placeholder when it cannot be read.
     */
    public void display(ImageView imageView, String fileName) {
        Bitmap bitmap = stickerCache.get(fileName);
        // A relative name, or an absolute path that does not exist, is looked up in the AaP folder
        // under AppPaths.baseDir. Failures are not cached, so they are tried again on every call.
        if (bitmap == null && fileName != null) {
            File file = new File(fileName);
            if (!file.isAbsolute() || !file.exists()) {
                file = new File(app.model.net.AppPaths.baseDir + "AaP" + File.separator + fileName);
            }
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    // Cached under the name as passed, so one file reached by two different names
                    // is decoded twice.
                    stickerCache.put(fileName, bitmap);
                }
            }
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (placeholderResId != 0) {
            imageView.setImageResource(placeholderResId);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    public void release() {
        stickerCache.clear();
    }
}
