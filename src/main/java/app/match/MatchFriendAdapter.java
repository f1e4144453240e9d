/*
 * List adapter that shows matched users as rows with a name and a rounded avatar. setItems
 * replaces the adapter's own list and refreshes the view. getView fills each row from the item at
 * its position, using the display name or else the numeric id, and decodes a Base64 image through
 * showImage.
 */
package app.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.util.BitmapUtils;
import app.util.Logger;
import app.util.StringUtil;

import ws.cysano.im.ui.match.MatchFriendBean;
import ws.cysano.sentry.R;

public class MatchFriendAdapter extends BaseAdapter {

    public Context context;
    public List<MatchFriendBean.UserBean> items;

    public MatchFriendAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * The adapter keeps its own list and copies the given items into it, so later changes to the
     * caller's list are not seen until setItems is called again.
     */
    public void setItems(List<MatchFriendBean.UserBean> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; otherwise the recycled
            // row's views are reused and overwritten below.
            convertView = LayoutInflater.from(context).inflate(R.layout.match_friend_item, null);
        }
        ImageView imageView = convertView.findViewById(R.id.match_item_image);
        TextView nameView = convertView.findViewById(R.id.match_item_name);
        MatchFriendBean.UserBean userBean = items.get(position);
        if (userBean != null) {
            if (userBean.getDisplayName() != null) {
                nameView.setText(userBean.getDisplayName());
            } else {
                nameView.setText(String.valueOf(userBean.getDingtoneId()));
            }
            byte[] bytes = null;
            // An empty or missing image string leaves bytes null, which makes showImage use the
            // placeholder drawable.
            if (!StringUtil.isEmpty(userBean.getImage())) {
                bytes = Base64.decode(userBean.getImage(), Base64.NO_WRAP);
            }
            showImage(bytes, imageView);
        }
        return convertView;
    }

    public final void showImage(byte[] bitmapBytes, ImageView imageView) {

        if (bitmapBytes == null) {
            imageView.setImageResource(R.drawable.contact_friend_bg);
            return;
        }

        Bitmap headBitmap = null;

        try {
            // large images are decoded downsampled to save memory
            if (bitmapBytes.length > 1048576) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inSampleSize = 3;

                headBitmap = BitmapFactory.decodeByteArray(
                        bitmapBytes, 0, bitmapBytes.length, options);

            } else {
                headBitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0,
                        bitmapBytes.length);
            }
        } catch (Throwable t) {
            Logger.logThrowable(t);
        }

        if (headBitmap != null) {
            imageView.setImageBitmap(BitmapUtils.toRoundedCorners(headBitmap, 2000));
        } else {
            // A failed decode clears the image rather than showing the placeholder.
            imageView.setImageBitmap(null);
        }
    }
}
