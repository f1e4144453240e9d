package app.im.base.ui.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import app.localpic.LocalPicBean;
import ws.cysano.sentry.R;

/**
 * The latest photos of the phone as a strip of thumbnails to pick from: a tap checks or unchecks
 * one, up to MAX_SELECTED, and each change sends message 1 with the count in arg1 to the handler.
 */
public class PhotoAdapter extends BaseAdapter implements View.OnClickListener {
	public static final int MAX_SELECTED = 5;

	public final Context context;
	public List<LocalPicBean> photos = new ArrayList<LocalPicBean>();
	public final ArrayList<String> selectedPaths = new ArrayList<String>();
	public final SparseArray<Bitmap> thumbnails = new SparseArray<Bitmap>();
	public int selectedCount;
	public int itemLayout = R.layout.view_sms_select_pic_item;
	public Handler handler;

	public PhotoAdapter(Context context) {
		this.context = context;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setData(List<LocalPicBean> photos) {
		this.photos = photos;
	}

	public void setItemLayout(int itemLayout) {
		this.itemLayout = itemLayout;
	}

	/** The paths of the checked photos, in the order they were checked. */
	public ArrayList<String> getSelectedPaths() {
		return selectedPaths;
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public LocalPicBean getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
			convertView.setOnClickListener(this);
		}
		LocalPicBean photo = getItem(position);
		convertView.setTag(photo);
		Bitmap thumbnail = thumbnails.get(photo.imgId);
		if (thumbnail == null) {
			thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), photo.imgId,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
			if (thumbnail != null) {
				thumbnails.put(photo.imgId, thumbnail);
			}
		}
		((ImageView) convertView.findViewById(R.id.sms_select_pic_item_image)).setImageBitmap(thumbnail);
		((ImageView) convertView.findViewById(R.id.sms_select_pic_item_check)).setImageResource(
				selectedPaths.contains(photo.imgPath) ? R.drawable.group_check_on : R.drawable.group_check);
		return convertView;
	}

	@Override
	public void onClick(View row) {
		LocalPicBean photo = (LocalPicBean) row.getTag();
		if (selectedPaths.contains(photo.imgPath)) {
			selectedPaths.remove(photo.imgPath);
		} else if (selectedPaths.size() < MAX_SELECTED) {
			selectedPaths.add(photo.imgPath);
		} else {
			return;
		}
		selectedCount = selectedPaths.size();
		notifyDataSetChanged();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1, selectedCount, 0));
		}
	}
}
