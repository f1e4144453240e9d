package ws.cysano.im.ui.albums.bitmapfun;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.image.loader.RecyclingBitmapDrawable;

/**
 * An ImageView that tells each RecyclingBitmapDrawable, through setInUse, when it starts or stops
 * being displayed.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Clearing the drawable here marks the current drawable as no longer in use.
     */
    @Override
    public void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable
        setImageDrawable(null);

        super.onDetachedFromWindow();
    }

    /**
     * The new drawable is flagged before the old one is released. If both are the same object, it
     * receives true and then false.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keep hold of previous Drawable
        final Drawable previousDrawable = getDrawable();

        // Call super to set new Drawable
        super.setImageDrawable(drawable);

        // Notify new Drawable that it is being displayed
        setRecyclingFlag(drawable, true);

        // Notify old Drawable so it is no longer being displayed
        setRecyclingFlag(previousDrawable, false);
    }

    public static void setRecyclingFlag(Drawable d, boolean flag) {
        if (d instanceof RecyclingBitmapDrawable) {
            // The drawable is a RecyclingBitmapDrawable, so notify it
            ((RecyclingBitmapDrawable) d).setInUse(flag);

        } else if (d instanceof LayerDrawable) {
            // The drawable is a LayerDrawable, so recurse on each layer
            LayerDrawable ld = (LayerDrawable) d;
            // Recurses into nested layers. Null and other drawable types are skipped because the
            // instanceof checks fail.
            for (int i = 0, z = ld.getNumberOfLayers(); i < z; i++) {
                setRecyclingFlag(ld.getDrawable(i), flag);
            }
        }
    }
}
