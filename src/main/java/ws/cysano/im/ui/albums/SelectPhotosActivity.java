/*
 * Shows a grid of album items handed in through the launching intent, lets the user toggle items
 * one at a time or all at once, and deletes the chosen ones. Taps and the select-all button write
 * into selectedMap, keyed by AlbumData.id. PhotoAdapter reads the same map to show or hide each
 * cell's overlay, and the delete dialog's listener drains it. Deleting removes each item's message
 * row, its files on disk and its album row, drops it from receiveDataList, then calls showPhotos,
 * which closes the screen once the list is empty. onCreate must run before onStart, because
 * showPhotos needs the grid and adapter that onCreate builds.
 */
package ws.cysano.im.ui.albums;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.AlbumDataTableOperation;
import app.ui.dialog2.ListDialog;
import app.image.loader.ImageLoader;
import app.album.ui.SelectPhotosHandler;
import chat.save.ChatGroupSaveHelper;
import app.util.HandlerManager;
import app.util.ClickGuard;
import app.util.FileUtils;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SelectPhotosActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ViewSwitcher.ViewFactory {
	public ArrayList<AlbumData> receiveDataList;
	public ListDialog deleteDialog;
	public Button backButton;
	public GridView selectGridView;
	public PhotoAdapter adapter;
	public Button selectAllButton;
	public Button deleteButton;
	public Button playButton;
	public ArrayList<AlbumData> receiveList;
	/**
	 * Holds the current selection, keyed by AlbumData.id, with the AlbumData itself as the value.
	 * onItemClick, select-all and deletion all write it, and getView reads it to show each cell's
	 * overlay.
	 */
	public HashMap<Integer, Object> selectedMap = new HashMap<Integer, Object>();
	/**
	 * Drives the select-all button's label. onItemClick recomputes it by comparing the selection
	 * size with the list size, so picking the last item by hand also sets it.
	 */
	public boolean allSelected = false;

	public String albumId;
	public String enterType;
	public String dataString;
	public int screenWidth;
	public int screenHeight;

	public int albumSubType;

	public RelativeLayout topRelativeLayout;
	public RelativeLayout bottomRelativeLayout;

	public boolean loaded = false;
	
	public Handler handler = new SelectPhotosHandler(this);

	// Static accessors for code outside this class.
	public static void refreshPhotos(SelectPhotosActivity activity) {
		activity.showPhotos();
	}

	public static Button getDeleteButton(SelectPhotosActivity activity) {
		return activity.deleteButton;
	}

	public static HashMap getSelectedMap(SelectPhotosActivity activity) {
		return activity.selectedMap;
	}

	public static ArrayList getReceiveList(SelectPhotosActivity activity) {
		return activity.receiveList;
	}

	public static ArrayList getReceiveDataList(SelectPhotosActivity activity) {
		return activity.receiveDataList;
	}

	/**
	 * Only index 0, the first dialog entry ("delete"), is handled. Any other index, such as the
	 * cancel entry, does nothing here.
	 */
	private class DeleteClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				// The button is turned off first because a successful pass clears the whole
				// selection, leaving nothing to delete.
				deleteButton.setEnabled(false);
				deleteButton.setBackgroundResource(R.drawable.icon_del_no);
				if (selectedMap.size() > 0) {
					// receiveList is rebuilt from the map's values, so its order follows HashMap
					// iteration and not grid order.
					receiveList = new ArrayList<AlbumData>();
					Set<Map.Entry<Integer, Object>> entry = selectedMap.entrySet();
					for (Map.Entry<Integer, Object> entry2 : entry) {
						receiveList.add((AlbumData) entry2.getValue());
					}
					for (AlbumData data : receiveList) {

						// For each item the message row goes first, then its files, then its album
						// row, then the save helper. The item is removed from the in-memory list
						// last. The map holds the same objects that were taken from
						// receiveDataList, so remove(data) finds them.
						long msgId = data.msgId;
						ChatGroupMessageTable.deleteMessageById(msgId,
								SelectPhotosActivity.this);
						// Type 0 items own three files derived from imageUrl. For example
						// ".../fcompress/a.dat" also gives ".../scompress/a.dat" and
						// ".../fcompress/a_2.dat". replace() rewrites every occurrence of the
						// substring, not just the first.
						if (data.videoFlag == 0) {
							String oriCompressPath = data.imageUrl;
							File oriCompressFile = new File(oriCompressPath);
							String scompressPath = oriCompressPath.replace(
									"fcompress", "scompress");
							File scompressFile = new File(scompressPath);
							String mediumPath = oriCompressPath.replace(".dat",
									"_2.dat");
							File mediumFile = new File(mediumPath);
							FileUtils.deleteFile(oriCompressFile);
							FileUtils.deleteFile(scompressFile);
							FileUtils.deleteFile(mediumFile);
						} else {
							// Any videoFlag other than 0 is handled as a video. replaceFirst
							// changes only the first "videos": ".../videos/v.mp4" gives
							// ".../videothumb/v.mp4" and ".../tmp/v.mp4".
							String videoPath = data.videoUrl;
							File videoFile = new File(videoPath);
							String thumPath = videoPath.replaceFirst("videos",
									"videothumb");
							File thumFile = new File(thumPath);
							String tmpPath = videoPath.replaceFirst("videos",
									"tmp");
							File tmpFile = new File(tmpPath);
							FileUtils.deleteFile(videoFile);
							FileUtils.deleteFile(thumFile);
							FileUtils.deleteFile(tmpFile);
						}

						AlbumDataTableOperation.deleteAlbumDataByMsgId(msgId,
								SelectPhotosActivity.this);
						ChatGroupSaveHelper.handleSaveRequest(data.msgId,
								SelectPhotosActivity.this);
						receiveDataList.remove(data);
					}
					// showPhotos refreshes the grid and finishes the activity if this pass emptied
					// receiveDataList.
					selectedMap.clear();
					showPhotos();

				} else {
					Toast.makeText(SelectPhotosActivity.this,
							R.string.choose_data_item, Toast.LENGTH_LONG)
							.show();
				}

				break;
			}
		}
	}

	@Override
	public View makeView() {
		// Supplies the views for a ViewSwitcher: a black, full-size image view that scales its
		// picture to fit and stays centred.
		ImageView i = new ImageView(this);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		// Clicks that ClickGuard reports as too fast are dropped before any button is handled.
		if (ClickGuard.isFastClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.selectphoto_back_btn:
			finish();
			break;
		case R.id.selectphoto_receivedelete_btn:
			// The dialog is built once on first use and then only toggled, so its listener and
			// items stay the same for later clicks.
			if (deleteDialog != null) {
				deleteDialog.toggleVisibility();
			} else {
				// The order matters: DeleteClickListener treats index 0 as delete.
				final String[] items = {
						getString(R.string.contacts_context_menu_delete),
						getString(R.string.cancel) };
				deleteDialog = new ListDialog(this,
						new DeleteClickListener());
				deleteDialog.setItems(items);
				deleteDialog.show();
			}
			break;
		case R.id.selectphoto_selectall_btn:
			// The selection is emptied before the type check, so for any enterType other than "3"
			// this click only clears it.
			selectedMap.clear();
			if (enterType.equals("3")) {
				if (!allSelected) {
					selectAllButton.setText(R.string.Unselect);
					Iterator<AlbumData> iterator = receiveDataList.iterator();
					while (iterator.hasNext()) {
						AlbumData data = iterator.next();
						// Keys are the boxed data.id, the same keys onItemClick uses, so a later
						// tap on one of these items unselects it.
						selectedMap.put(Integer.valueOf(data.id), data);
					}
					adapter.notifyDataSetChanged();
					allSelected = true;
				} else {
					selectAllButton.setText(R.string.albums_select_all);
					selectedMap.clear();
					adapter.notifyDataSetChanged();
					allSelected = false;
				}
				// The delete button is enabled, with its active icon, only while something is
				// selected.
				if (selectedMap.size() > 0) {
					deleteButton.setEnabled(true);
					deleteButton.setBackgroundResource(R.drawable.icon_del);
				} else {
					deleteButton.setEnabled(false);
					deleteButton.setBackgroundResource(R.drawable.icon_del_no);
				}
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the column count and the screenWidth used for cell heights after a rotation.
		updateLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectphotos);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		HandlerManager.registerHandler(140, handler);

		selectGridView = (GridView) findViewById(R.id.selectphoto_select_gridview);
		// Must come after the grid is found; it also sets screenWidth before the adapter draws any
		// cell.
		updateLayout();

		adapter = new PhotoAdapter(this);
		selectGridView.setAdapter(adapter);
		selectGridView.setOnItemClickListener(this);

		selectAllButton = (Button) findViewById(R.id.selectphoto_selectall_btn);
		selectAllButton.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.selectphoto_back_btn);
		backButton.setOnClickListener(this);

		playButton = (Button) findViewById(R.id.selectphoto_receiveplay_btn);
		playButton.setOnClickListener(this);
		deleteButton = (Button) findViewById(R.id.selectphoto_receivedelete_btn);
		deleteButton.setOnClickListener(this);
		// Starts disabled because nothing is selected yet.
		deleteButton.setEnabled(false);
		deleteButton.setBackgroundResource(R.drawable.icon_del_no);
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			albumId = extras.getString("albumId");
			enterType = extras.getString("enterType");
			dataString = extras.getString("data");
			albumSubType = extras.getInt("albumSubType");
			// Callers must supply enterType, since equals is called on it. receiveDataList is read
			// only for "3"; otherwise it stays null and showPhotos finishes the screen.
			if (enterType.equals("3")) {// get receive data
				receiveDataList = extras.getParcelableArrayList("receiveDataList");
			}
		}

		topRelativeLayout = (RelativeLayout) findViewById(R.id.selectphoto_top_relativelayout);
		bottomRelativeLayout = (RelativeLayout) findViewById(R.id.selectphoto_below_relativelayout);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance(this).clearCache();
		// The list is cleared only when non-empty; an empty list is left as is.
		if (receiveDataList != null && receiveDataList.size() > 0) {
			receiveDataList.clear();
			receiveDataList = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Selection works only for enterType "1" or "3"; taps in other modes are ignored.
		if (enterType.equals("1") || enterType.equals("3")) {
			RelativeLayout rl = (RelativeLayout) view;
			ImageView cancelImageView = (ImageView) rl
					.findViewById(R.id.select_video_item_cancel_image);
			Integer itemId = receiveDataList.get(position).id;
			// A tap toggles the item. The overlay on the tapped view is changed directly instead
			// of redrawing the whole grid.
			if (selectedMap.get(itemId) == null) {
				selectedMap.put(itemId, receiveDataList.get(position));
				cancelImageView.setVisibility(View.VISIBLE);
			} else {
				selectedMap.remove(itemId);
				cancelImageView.setVisibility(View.GONE);
			}
			if (selectedMap.size() == receiveDataList.size()) {
				selectAllButton.setText(R.string.Unselect);
				allSelected = true;
			} else {
				selectAllButton.setText(R.string.albums_select_all);
				allSelected = false;
			}
			if (selectedMap.size() > 0) {
				deleteButton.setEnabled(true);
				deleteButton.setBackgroundResource(R.drawable.icon_del);
			} else {
				deleteButton.setEnabled(false);
				deleteButton.setBackgroundResource(R.drawable.icon_del_no);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so coming back to the screen redraws the grid or closes it if there
		// is nothing to show.
		showPhotos();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public final void showPhotos() {

		selectGridView.setVisibility(View.VISIBLE);
		if (receiveDataList != null && receiveDataList.size() > 0) {
			adapter.setItems(receiveDataList);
			adapter.notifyDataSetChanged();
		} else {
			finish();
		}
	}

	/**
	 * In landscape the sides are swapped, so screenWidth always holds the short side. For
	 * 1920x1080: 1080/4-5 = 265, and 1920/265 = 7 columns. Portrait always uses 4.
	 */
	public final void updateLayout() {
		Display display = getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		int col = 4;
		if (displayWidth > displayHeight) {
			screenWidth = display.getHeight();
			screenHeight = display.getWidth();
			col = screenHeight / (screenWidth / 4 - 5);
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		selectGridView.setNumColumns(col);
	}

	/**
	 * Stores the list on the activity and returns the same reference.
	 */
	public static ArrayList setReceiveList(SelectPhotosActivity activity, ArrayList receiveList) {
		activity.receiveList = receiveList;
		return receiveList;
	}

	/**
	 * items is the activity's own list reference passed to setItems, not a copy, so removals from
	 * receiveDataList show after notifyDataSetChanged.
	 */
	class PhotoAdapter extends BaseAdapter {
		public ArrayList<AlbumData> items;
		public Context context;

		public PhotoAdapter(Context ctx) {
			context = ctx;
		}

		public void setItems(ArrayList<AlbumData> items) {
			this.items = items;
		}

		public int getCount() {
			if (items != null) {
				return items.size();
			}
			return 0;
		}

		public Object getItem(int index) {
			return items.get(index);
		}

		class PhotoViewHolder {
			public ImageView thumbImage;
			public TextView durationText;
			public ImageView cancelImage;
			public LinearLayout bottomBar;
		}

		public long getItemId(int position) {
			// Uses the position as the id, so ids shift when items are removed.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			PhotoViewHolder pvh;
			if (convertView == null) {
				pvh = new PhotoViewHolder();
				LayoutInflater img = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = img.inflate(R.layout.video_grid_item, null);

				pvh.thumbImage = (ImageView) convertView
						.findViewById(R.id.select_video_item_image);
				pvh.durationText = (TextView) convertView
						.findViewById(R.id.video_item_duration);
				pvh.cancelImage = (ImageView) convertView
						.findViewById(R.id.select_video_item_cancel_image);
				pvh.bottomBar = (LinearLayout) convertView
						.findViewById(R.id.select_video_bottom_image);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pvh.thumbImage
						.getLayoutParams();
				// The height is the short screen side/4 - 5 (265 for a 1080 px side). It is set
				// for recycled views too, so cells follow screenWidth after a rotation.
				lp.height = screenWidth / 4 - 5;
				convertView.setTag(pvh);
			} else {
				pvh = (PhotoViewHolder) convertView.getTag();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pvh.thumbImage
						.getLayoutParams();
				lp.height = screenWidth / 4 - 5;
			}
			// Guards against a position beyond the current list; the cell is then returned without
			// new content.
			if (position < items.size()) {

				String filePath;
				// Only type 1 gets the derived video thumbnail and the duration bar. Every other
				// type shows imageUrl.
				if (items.get(position).videoFlag == 1) {
					// Same thumbnail path that deletion removes: first "videos" becomes
					// "videothumb".
					filePath = items.get(position).videoUrl.replaceFirst("videos",
							"videothumb");
					pvh.bottomBar.setVisibility(View.VISIBLE);
					pvh.durationText.setText(items.get(position).videoTime);
				} else {
					filePath = items.get(position).imageUrl;
					pvh.bottomBar.setVisibility(View.GONE);
				}

				ImageLoader.getInstance(context).display(pvh.thumbImage, filePath, "receive", R.drawable.nophoto);

				// Read from selectedMap on every bind so that a recycled cell never keeps another
				// item's overlay.
				if (selectedMap.get(items.get(position).id) != null) {
					pvh.cancelImage.setVisibility(View.VISIBLE);
				} else {
					pvh.cancelImage.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

}
