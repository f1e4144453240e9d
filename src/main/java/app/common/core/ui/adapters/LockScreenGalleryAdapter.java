package app.common.core.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The lock screen's pictures for its gallery, each as large as the screen: the built-in images
 * (type 1, by resource id) or the user's own pictures (by file path), decoded no larger than
 * the screen needs.
 */
public class LockScreenGalleryAdapter extends BaseAdapter {
	public final int[] resIds;
	public final String[] paths;
	public final Context context;
	public final int type;
	public final int width;
	public final int height;

	public LockScreenGalleryAdapter(int[] resIds, String[] paths, Context context, int type, int width, int height) {
		this.resIds = resIds;
		this.paths = paths;
		this.context = context;
		this.type = type;
		this.width = width;
		this.height = height;
	}

	private boolean builtIn() {
		return type == 1 || paths == null;
	}

	@Override
	public int getCount() {
		if (builtIn()) {
			return resIds == null ? 0 : resIds.length;
		}
		return paths.length;
	}

	@Override
	public Object getItem(int position) {
		return builtIn() ? (Object) resIds[position] : paths[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		image.setLayoutParams(new Gallery.LayoutParams(width, height));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (builtIn()) {
			image.setImageResource(resIds[position]);
		} else {
			image.setImageBitmap(decode(paths[position]));
		}
		return image;
	}

	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
