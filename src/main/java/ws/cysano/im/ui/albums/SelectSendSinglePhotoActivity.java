/*
 * Shows one album photo full screen and, on send, hands its index back to the caller. onStart
 * reads the index, path, type and list from the intent extras and loads the image. Types 2 and 3
 * are decrypted with the session's authority id, and type 1 is decoded from a plain file at
 * reduced size. Touches go first to a GestureDetector whose ImageViewGestureListener reads and
 * changes this activity's state through the static accessors at the end. The send button or the
 * bottom bar ends the screen with RESULT_OK and the position as a string under "pos".
 */
package ws.cysano.im.ui.albums;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import lib.app.core.model.UserSession;
import app.shared.core.model.crypto.FileDecryptor;
import app.shared.core.ui.albums.ImageViewGestureListener;
import app.util.FileUtils;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * 选中单张照片发送给好友
 */
public class SelectSendSinglePhotoActivity extends BaseActivity implements
        View.OnClickListener {
    public Button backButton;
    public TextView sendButton;
    public TextView pageIndexView;
    public ImageView photoView;
    public RelativeLayout topLayout;
    public RelativeLayout bottomLayout;
    /**
     * Only decodeScaledBitmap assigns this field; the decrypted bitmaps in onStart are locals, so
     * onStop recycles only a bitmap from the plain-file path.
     */
    public Bitmap bitmap;

    /**
     * Index of the shown photo within albumData, from the "pos" extra (default 0). The gesture
     * listener can change it through setPosition, and onClick returns it.
     */
    public int position;
    public ArrayList<String> albumData;
    /**
     * Size of albumData, or 0 when no list was passed; it is the denominator of the page
     * indicator.
     */
    public int count;
    public String imageUrl;
    /**
     * From the "phototype" extra, default 1; onStart picks the load path by it, and only type 3
     * shows the bottom bar and page indicator.
     */
    public int photoType;
    /**
     * Created in onCreate; dispatchTouchEvent uses it unchecked, so touches must not arrive before
     * onCreate has run.
     */
    public GestureDetector gestureDetector = null;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch reaches the detector before normal dispatch, so gestures are seen even when
        // a child view consumes the event; the detector's result is ignored.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity itself never consumes touches that its views leave unhandled.
        return false;
    }

    @Override
    public void onClick(View v) {
        String index = "";

        switch (v.getId()) {
            case R.id.select_sendphoto_back_btn:
                this.finish();
                break;
            case R.id.select_sendphoto_send_btn:
            // A tap on the bottom bar acts exactly like the send button.
            case R.id.chatsinglephoto_below_relativelayout:
                try {
                    index = String.valueOf(position);
                } catch (Exception e) {
                }
                Intent data = new Intent();
                // The index goes back as text, so position 4 is returned as "4".
                data.putExtra("pos", index);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature request must come before setContentView for it to take effect.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_send_single_photo);
        // bindViews needs the layout inflated by setContentView, or every findViewById would
        // return null.
        bindViews();
        gestureDetector = new GestureDetector(this, new ImageViewGestureListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Missing keys fall back to position 0 and photo type 1; albumData may stay null.
            position = extras.getInt("pos", 0);
            imageUrl = extras.getString("imgurl");
            photoType = extras.getInt("phototype", 1);
            albumData = (ArrayList<String>) intent.getExtras().getSerializable("albumData");
            if (albumData != null) {
                count = albumData.size();
            } else {
                count = 0;
            }
        }
        if (photoType == 3) {
            FileDecryptor decryptor = new FileDecryptor();
            // Both sizes passed as 0 and the current session's authority id select the key the
            // decryptor uses; a null result means the image could not be shown.
            Bitmap bitmap = decryptor.decryptBitmap(imageUrl, 0, 0, UserSession.getInstance().getAuthorityId());
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(bitmap);
                photoView.setImageDrawable(drawable);
            } else {
                FileUtils.showToast(SelectSendSinglePhotoActivity.this, R.string.image_fails,
                        Toast.LENGTH_SHORT);
            }
            // The send button gets new text but is hidden at once, so in this mode the visible
            // bottom bar, whose click also returns the position, is the only way to confirm.
            String text = this
                    .getResources()
                    .getString(R.string.contacts_context_menu_delete);
            sendButton.setText(text);
            sendButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            // Only type 3 shows the page indicator.
            updatePageIndicator();
        } else if (photoType == 2) {
            FileDecryptor decryptor = new FileDecryptor();
            Bitmap bitmap = decryptor.decryptBitmap(imageUrl, 0, 0, UserSession.getInstance().getAuthorityId());
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(bitmap);
                photoView.setImageDrawable(drawable);
            } else {
                FileUtils.showToast(SelectSendSinglePhotoActivity.this, R.string.image_fails,
                        Toast.LENGTH_SHORT);
                // When decryption fails the send button is hidden, so the photo that did not load
                // cannot be sent through it.
                sendButton.setVisibility(View.GONE);
            }
        } else if (photoType == 1) {
            File file = new File(imageUrl);
            // A missing file clears the view and returns without a toast; the send button stays
            // visible.
            if (!file.exists()) {
                photoView.setImageDrawable(null);
                return;
            }
            Bitmap bitmap = decodeScaledBitmap(imageUrl);
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(bitmap);
                photoView.setImageDrawable(drawable);
            } else {
                FileUtils.showToast(SelectSendSinglePhotoActivity.this, R.string.image_fails,
                        Toast.LENGTH_SHORT);
                sendButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Frees the pixel memory when the screen leaves view; the field is nulled so a second
        // onStop does nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }

    public void updatePageIndicator() {
        pageIndexView.setVisibility(View.VISIBLE);
        // With position 0 and count 5 this shows "1/5".
        String text = String.valueOf(position + 1) + "/"
                + String.valueOf(count);
        pageIndexView.setText(text);
    }

    /**
     * 显示或隐藏工具条
     */
    public void toggleBars() {
        // The bottom bar only follows the top bar for type 3, the only type that shows it in
        // onStart.
        if (topLayout.getVisibility() == View.GONE) {
            topLayout.setVisibility(View.VISIBLE);
            if (photoType == 3) {
                bottomLayout.setVisibility(View.VISIBLE);
            }

        } else {
            topLayout.setVisibility(View.GONE);
            if (photoType == 3) {
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    public final void bindViews() {
        // Registers this activity as click handler for back, send and the bottom bar, which
        // onClick tells apart by view id.
        backButton = (Button) findViewById(R.id.select_sendphoto_back_btn);
        backButton.setOnClickListener(this);

        sendButton = (TextView) findViewById(R.id.select_sendphoto_send_btn);
        sendButton.setOnClickListener(this);

        pageIndexView = (TextView) findViewById(R.id.chatsinglephoto_name_textview);
        topLayout = (RelativeLayout) findViewById(R.id.select_sendphoto_top_relativelayout);
        bottomLayout = (RelativeLayout) findViewById(R.id.chatsinglephoto_below_relativelayout);
        bottomLayout.setOnClickListener(this);

        photoView = (ImageView) findViewById(R.id.select_sendphoto_select_imageview);
    }

    /**
     * Decodes in two passes: first only the image size is read, then the file is decoded again
     * with a sample size chosen against a fixed 480 by 800 box.
     */
    public Bitmap decodeScaledBitmap(String photoPath) {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
        // outHeight, so the field is null after this line.
        bitmap = BitmapFactory.decodeFile(photoPath, options);

        int scaleX = 0;
        int scaleY = 0;
        int scale = 1;
        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;
        int width = 480;
        int height = 800;

        // Landscape wider than 480 is scaled by width: 3000 by 2000 gives 3000 / 480 = 6.25,
        // truncated to 6; Android then uses a power of two no larger, here 4.
        if (actualWidth > actualHeight && actualWidth > width) {
            scaleX = (int) (actualWidth / (float) width);
            scale = scaleX;
        } else if (actualWidth < actualHeight && actualHeight > height) {
            scaleY = (int) (options.outHeight / (float) height);
            scale = scaleY;
        } else if (actualWidth == actualHeight) {
            scaleY = (int) (options.outHeight / (float) height);
            scale = scaleY;
        }

        // Ratios below 1 truncate to 0 and a small landscape such as 400 by 300 never enters a
        // branch, so the floor of 1 decodes at full size.
        if (scale <= 1)
            scale = 1;
        options.inSampleSize = scale;
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;
        try {
            FileInputStream fileInputStream = new FileInputStream(new File(photoPath));
            bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
            fileInputStream.close();
        } catch (FileNotFoundException e) {
            // If the file cannot be opened the method falls through and returns the null left by
            // the first pass.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // Accessors for SinglePhotoGestureListener.
    public static ArrayList<String> getAlbumData(SelectSendSinglePhotoActivity activity) {
        return activity.albumData;
    }

    public static int getCount(SelectSendSinglePhotoActivity activity) {
        return activity.count;
    }

    public static int getPhotoType(SelectSendSinglePhotoActivity activity) {
        return activity.photoType;
    }

    public static ImageView getPhotoView(SelectSendSinglePhotoActivity activity) {
        return activity.photoView;
    }

    public static RelativeLayout getBottomLayout(SelectSendSinglePhotoActivity activity) {
        return activity.bottomLayout;
    }

    public static int getPosition(SelectSendSinglePhotoActivity activity) {
        return activity.position;
    }

    public static void setPosition(SelectSendSinglePhotoActivity activity, int position) {
        // Only the field changes; the page indicator text stays as it was until
        // updatePageIndicator runs.
        activity.position = position;
    }
}
