package ws.cysano.im.ui.others;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import app.core.AppState;
import app.countrycode.RangeRecord;
import app.lock.listeners.RecommandPhotoNotifyTask;
import app.lock.listeners.RecommandPhotoToastTask;
import app.telvivex.db.ChatSettingDao;
import app.telvivex.db.LockScreenTable;
import ws.cysano.im.model.albums.LockScreenData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * The app's recommended pictures, as a grid: chat backgrounds ("isChatBg") or lock screen
 * pictures. A tap on a chat background makes it the chat background (or, when the caller gave
 * a "bgPath", returns it as "bgPath"); a tap on a lock screen picture adds it to the lock screen
 * pictures. Pictures are named as the app stores built-in ones ("R.drawable.name").
 */
public class RecommandPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/** The built-in chat backgrounds that ChatBackgroundLoader draws from resources (02-06 it reads from files). */
	private static final int[] CHAT_BACKGROUNDS = {R.drawable.chat_background_01, R.drawable.chat_background_07};
	private static final int[] LOCK_SCREENS = {R.drawable.lockout_1, R.drawable.lockout_2, R.drawable.lockout_3,
			R.drawable.lockout_4, R.drawable.lockout_5, R.drawable.lockout_6};

	public boolean isChatBg;
	public String bgPath;
	public int[] pictures;
	public Bitmap[] thumbnails;
	public BaseAdapter adapter;
	public RecommandPhotoHolder holder;

	/** Decodes the pictures' thumbnails off the main thread and refreshes the grid when done. */
	public static class RecommandPhotoHolder implements Runnable {
		public final RecommandPhotoActivity activity;
		public final Handler handler = new Handler();

		public RecommandPhotoHolder(RecommandPhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			boolean failed = false;
			for (int i = 0; i < activity.pictures.length; i++) {
				try {
					activity.thumbnails[i] = BitmapFactory.decodeResource(activity.getResources(), activity.pictures[i], options);
				} catch (OutOfMemoryError e) {
					failed = true;
				}
			}
			handler.post(new RecommandPhotoNotifyTask(this));
			if (failed) {
				handler.post(new RecommandPhotoToastTask(this));
			}
		}
	}

	public static BaseAdapter getAdapter(RecommandPhotoActivity activity) {
		return activity.adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommand_photo);
		isChatBg = getIntent().getBooleanExtra("isChatBg", false);
		bgPath = getIntent().getStringExtra("bgPath");
		pictures = isChatBg ? CHAT_BACKGROUNDS : LOCK_SCREENS;
		thumbnails = new Bitmap[pictures.length];
		GridView grid = (GridView) findViewById(R.id.recommand_photo_gridview);
		adapter = new PictureAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		holder = new RecommandPhotoHolder(this);
		new Thread(holder).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = "R.drawable." + getResources().getResourceEntryName(pictures[position]);
		if (isChatBg) {
			if (bgPath != null) {
				Intent result = new Intent();
				result.putExtra("bgPath", name);
				setResult(RESULT_OK, result);
			} else {
				RangeRecord chatSetting = ChatSettingDao.loadChatSetting(this, AppState.getInstance().getUserId());
				chatSetting.to = 0;
				chatSetting.text = name;
				ChatSettingDao.saveChatSetting(chatSetting, this);
			}
		} else {
			LockScreenData data = new LockScreenData();
			data.imageType = 1;
			data.imagePath = name;
			data.imageName = name;
			LockScreenTable.saveLockScreenData(data, this);
		}
		finish();
	}

	/** The Back button of the screen's top row. */
	public void onBackClick(View view) {
		finish();
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pictures.length;
		}

		@Override
		public Object getItem(int position) {
			return pictures[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView picture = convertView instanceof ImageView ? (ImageView) convertView
					: new ImageView(RecommandPhotoActivity.this);
			int height = (int) (160 * getResources().getDisplayMetrics().density);
			picture.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			picture.setImageBitmap(thumbnails[position]);
			return picture;
		}
	}
}
