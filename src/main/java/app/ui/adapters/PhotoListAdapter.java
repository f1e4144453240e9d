/*
 * Supplies rows for a list of album folders, each showing the folder name, its count in
 * parentheses and a cover thumbnail. Rows reuse a view holder stored in the view's tag. A name
 * whose getChineseAwareLength exceeds 17 gets a fixed width chosen from screenWidth and is
 * ellipsized at the end. Covers are shown through ThumbnailLoader with a mode string derived from
 * viewMode and videoMode, and folders without a cover show a placeholder background instead. Both
 * scroll callbacks are empty.
 */
package app.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.album.AlbumFolder;
import app.client.core.ui.album.loader.ThumbnailLoader;
import app.util.DateTextUtil;

import ws.cysano.sentry.R;

public class PhotoListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
  public Context context;
  public LayoutInflater inflater;
  /**
   * items may be null. In that case getCount returns 0 and getItem returns null.
   */
  public ArrayList<AlbumFolder> items;
  public int screenWidth;
  /**
   * A non-null listener only switches the row checkboxes to visible. getView never attaches it to
   * them, and it clears the boxes' own listeners.
   */
  public CompoundButton.OnCheckedChangeListener checkedChangeListener;
  /**
   * A viewMode of 1 maps to "visible" and 2 maps to "hidden". Any other value, including the
   * default 0, keeps "visible".
   */
  public int viewMode;
  /**
   * When true, it overrides viewMode with "visibleVideo" and selects the no-video placeholder for
   * folders without a cover.
   */
  public boolean videoMode = false;

  public class PhotoViewHolder {
    public TextView nameView;
    public TextView countView;
    public ImageView thumbView;
    public CheckBox selectBox;
    public RelativeLayout frameLayout;
    public ImageView rightIcon;
  }

  /**
   * This constructor has no checkbox support and no video mode: the listener is null and videoMode
   * stays false.
   */
  public PhotoListAdapter(Context context, ArrayList<AlbumFolder> items,
      int screenWidth) {
    this.context = context;
    this.items = items;
    this.screenWidth = screenWidth;
    this.inflater = LayoutInflater.from(this.context);
    this.checkedChangeListener = null;
  }

  public PhotoListAdapter(Context context, ArrayList<AlbumFolder> items,
      int screenWidth, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
    this.context = context;
    this.items = items;
    this.screenWidth = screenWidth;
    this.inflater = LayoutInflater.from(this.context);
    this.checkedChangeListener = checkedChangeListener;
  }

  /**
   * Sets videoMode only; checkedChangeListener is left at its default of null.
   */
  public PhotoListAdapter(Context context, ArrayList<AlbumFolder> items,
      int screenWidth, boolean videoMode) {
    this.context = context;
    this.items = items;
    this.screenWidth = screenWidth;
    this.inflater = LayoutInflater.from(this.context);
    this.videoMode = videoMode;
  }

  public void setViewMode(int viewMode) {
    this.viewMode = viewMode;
  }

  @Override
  public int getCount() {
    if (items != null) {
      return items.size();
    }
    else {
      return 0;
    }
  }

  @Override
  public Object getItem(int position) {
    if (items != null) {
      return items.get(position);
    }

    else {
      return  null;
    }
  }

  @Override
  public long getItemId(int position) {
    // The row id is simply the position.
    return position;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {

  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    PhotoViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new PhotoViewHolder();
      convertView = this.inflater.inflate(R.layout.photo_list_item1, null);
      viewHolder.nameView = (TextView) convertView
          .findViewById(R.id.photo_list_item_name);
      viewHolder.countView = (TextView) convertView
          .findViewById(R.id.photo_list_item_number2);
      viewHolder.thumbView = (ImageView) convertView
          .findViewById(R.id.photo_list_item_pic);
      viewHolder.selectBox = (CheckBox) convertView
          .findViewById(R.id.photo_list_item_checkbox);
      viewHolder.frameLayout = (RelativeLayout) convertView
          .findViewById(R.id.photo_list_item_pic_frame);
      viewHolder.rightIcon = (ImageView) convertView
          .findViewById(R.id.photo_list_item_right);

      // the checkbox is display-only, so its own listeners are detached
      viewHolder.selectBox.setOnCheckedChangeListener(null);
      viewHolder.selectBox.setOnClickListener(null);
      // Turning off clicks on the box lets the tap go to the row itself.
      viewHolder.selectBox.setClickable(false);

      convertView.setTag(viewHolder);
    }
    else {
      viewHolder = (PhotoViewHolder) convertView.getTag();
    }

    // When there is no listener, the checkbox and right icon visibility is not touched. A row then
    // keeps whatever its layout or its previous use set.
    if (checkedChangeListener != null) {
      viewHolder.selectBox.setVisibility(View.VISIBLE);
      viewHolder.rightIcon.setVisibility(View.GONE);
      // 为每一个CheckBox设置tag，用做点击时辨别点的是哪一个CheckBox
      viewHolder.selectBox.setTag(items.get(position));
    }
    String viewModeStr = "visible";
    // Long names get a width by screen size: up to 480 gives 256, 481 to 560 gives 290, exactly
    // 720 gives 350, exactly 800 gives 400, and over 800 gives 600. Other widths, such as 600 or
    // 768, keep WRAP_CONTENT. For example, a screenWidth of 1080 gives a width of 600.
    if (DateTextUtil.getChineseAwareLength(items.get(position).name) > 17) {
      RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      if (screenWidth <= 480) {
        param.width = 256;
      }
      else if (480 < screenWidth && screenWidth <= 560) {
        param.width = 290;

      }
      else if (screenWidth == 720) {
        param.width = 350;
      }
      else if (screenWidth == 800) {
        param.width = 400;
      }
      else if (800 < screenWidth) {
        param.width = 600;
      }

      viewHolder.nameView.setLayoutParams(param);
      // valueOf("END") resolves to TextUtils.TruncateAt.END.
      viewHolder.nameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
      viewHolder.nameView.setText(items.get(position).name);
      viewHolder.countView.setText("("
          + String.valueOf(items.get(position).count) + ")");

    }

    else {
      // Short names reuse the current params with the width reset to WRAP_CONTENT. This ensures a
      // recycled row drops a fixed width that was set for a long name.
      ViewGroup.LayoutParams shortParam = viewHolder.nameView.getLayoutParams();
      shortParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      viewHolder.nameView.setLayoutParams(shortParam);
      viewHolder.nameView.setText(items.get(position).name);
      viewHolder.countView.setText("("
          + String.valueOf(items.get(position).count) + ")");

    }
    if(viewMode == 1){
      viewModeStr = "visible";
    }else if(viewMode ==2){
      viewModeStr = "hidden";
    }
    if(videoMode){
      viewModeStr = "visibleVideo";
    }
    String thumbUrl = items.get(position).coverPath;
    viewHolder.thumbView.setTag(thumbUrl);


    // A coverPath that is null or empty leads to the placeholder branch.
    if (thumbUrl != null && !"".equals(thumbUrl)) {
      ThumbnailLoader.getInstance(context).display(viewHolder.thumbView, thumbUrl, viewModeStr, R.drawable.nophoto);
      viewHolder.thumbView.setVisibility(View.VISIBLE);
      // Resource 0 clears any placeholder background left from a recycled row.
      viewHolder.frameLayout.setBackgroundResource(0);

    }
    else {
      viewHolder.thumbView.setVisibility(View.GONE);
      if (videoMode) {
        // The thumbnail is hidden, and the frame background alone shows the empty-folder image.
        viewHolder.frameLayout.setBackgroundResource(R.drawable.hidden_no_video);
      }
      else {
        viewHolder.frameLayout.setBackgroundResource(R.drawable.hidden_no_album);
      }
    }

    return convertView;
  }
}
