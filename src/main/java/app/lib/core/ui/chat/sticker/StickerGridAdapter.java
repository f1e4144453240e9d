package app.lib.core.ui.chat.sticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import app.util.ImageLoader;

/**
 * One sticker group as a grid: each cell shows the sticker image of a file name of the group
 * (ImageLoader.display); the item is the file name.
 */
public class StickerGridAdapter extends BaseAdapter {
	public final List<String> stickers;
	public final ImageLoader imageLoader;
	public final Context context;
	public final int cellSize;

	public StickerGridAdapter(List<String> stickers, ImageLoader imageLoader, Context context) {
		this.stickers = stickers;
		this.imageLoader = imageLoader;
		this.context = context;
		cellSize = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return stickers == null ? 0 : stickers.size();
	}

	@Override
	public Object getItem(int position) {
		return stickers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
		cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageLoader.display(cell, stickers.get(position));
		return cell;
	}
}
