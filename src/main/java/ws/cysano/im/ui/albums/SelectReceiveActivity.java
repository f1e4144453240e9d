/*
 * Lets the user pick one item from the chat album list stored in the database and hands it back to
 * the calling screen. onStart reloads the list through AlbumDataTableOperation each time and
 * passes it to ReceiveAdapter, which draws thumbnails from a path derived from each imageUrl.
 * Tapping an item marked as not forwardable shows a toast. Any other item is returned as the
 * activity result, and the screen closes.
 */
package ws.cysano.im.ui.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import app.telvivex.db.AlbumDataTableOperation;
import app.album.ui.IconLoader;
import app.album.ui.SelectReceiveHandler;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SelectReceiveActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public Button backButton;

	public GridView gridView;
	public ReceiveAdapter adapter;
	public ArrayList<AlbumData> receiveList;
	public Handler handler = new SelectReceiveHandler(this);

	// Static accessors for code outside this class.
	public static ArrayList getReceiveList(SelectReceiveActivity activity) {
		return activity.receiveList;
	}

	public static ReceiveAdapter getAdapter(SelectReceiveActivity activity) {
		return activity.adapter;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		int viewId = view.getId();
		switch (viewId) {

		case R.id.selectreceivedphoto_back_btn:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectreceivedphotos);
		backButton = (Button) findViewById(R.id.selectreceivedphoto_back_btn);
		backButton.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.selectreceivedphoto_select_gridview);
		adapter = new ReceiveAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only sendOtherFlag == 1 blocks the pick; every other value is returned.
		if (receiveList.get(position).sendOtherFlag == 1) { // item may not be forwarded
			Toast.makeText(SelectReceiveActivity.this, "请选择可以转发的图片！",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent aintent = new Intent();
			AlbumData data = receiveList.get(position);
			Bundle bundle = new Bundle();
			// The caller reads the serialized item under "albumData", along with "entryType" set
			// to "3" and "chat" set to "chat".
			bundle.putSerializable("albumData", data);
			bundle.putString("entryType", "3");
			bundle.putString("chat", "chat");
			aintent.putExtras(bundle);
			// The result is set before finish so it reaches the calling activity.
			this.setResult(RESULT_OK, aintent);
			finish();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads from the database on each start, so the grid reflects changes made while the
		// screen was hidden.
		loadReceiveList();
	}

	public final void loadReceiveList() {

		// A null list closes the screen, while an empty list shows an empty grid. The adapter must
		// already exist, so onCreate has to have run.
		receiveList = AlbumDataTableOperation.getChatAlbumDataList(this);
		if (receiveList != null) {
			adapter.setItems(receiveList);
			adapter.notifyDataSetChanged();
		} else {
			finish();
		}
	}

	public class ReceiveAdapter extends BaseAdapter {
		public ArrayList<AlbumData> items;
		public Context context;
		/**
		 * Each adapter creates its own IconLoader.
		 */
		public IconLoader imageLoader;

		public ReceiveAdapter(Context ctx) {
			context = ctx;
			imageLoader = new IconLoader(context);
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

		class ReceiveViewHolder {
			public ImageView thumbImage;
			public ImageView cancelImage;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ReceiveViewHolder pvh;
			if (convertView == null) {
				pvh = new ReceiveViewHolder();
				LayoutInflater img = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = img.inflate(R.layout.select_grid_item, null);
				pvh.thumbImage = (ImageView) convertView
						.findViewById(R.id.select_grid_item_image);
				pvh.cancelImage = (ImageView) convertView
						.findViewById(R.id.select_grid_item_cancel_image);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pvh.thumbImage
						.getLayoutParams();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);

				// Height is the display width/3 - 50: 1080 px gives 310. It is set only when a
				// cell is first inflated, and recycled cells keep it.
				lp.height = dm.widthPixels / 3 - 50;
				convertView.setTag(pvh);
			} else {
				pvh = (ReceiveViewHolder) convertView.getTag();
			}
			// replace rewrites every "receive": ".../receive/a.jpg" becomes
			// ".../receive/thumbnails/a.jpg".
			String filePath = items.get(position).imageUrl.replace("receive",
					"receive/thumbnails");
			imageLoader.requestThumbnail(pvh.thumbImage, filePath, "imge",
					"receive", position);
			return convertView;
		}
	}

}
