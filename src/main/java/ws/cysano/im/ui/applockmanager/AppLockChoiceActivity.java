package ws.cysano.im.ui.applockmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.WordImageView;
import ws.cysano.sentry.R;

/**
 * The lock screens an app can get (three colours, three pictures, the body and code screens in
 * black and white), as a grid of pictures, each with its name. A tap previews one in
 * AppLockScreenActivity, with the "packageName" this screen was given; when that screen saves it
 * (result 1) this one returns RESULT_OK.
 */
public class AppLockChoiceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final int REQUEST_PREVIEW = 1;
	/** The screen types of AppLockScreenActivity, in grid order, with their pictures. */
	private static final int[] SCREEN_TYPES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
	private static final int[] PICTURES = {R.drawable.applock_color1, R.drawable.applock_color2,
			R.drawable.applock_color3, R.drawable.applock_pic1, R.drawable.applock_pic2, R.drawable.applock_pic3,
			R.drawable.applock_body_b, R.drawable.applock_body_w, R.drawable.applock_code_b, R.drawable.applock_code_w};
	private static final int[] NAMES = {R.string.applock_type_color1, R.string.applock_type_color2,
			R.string.applock_type_color3, R.string.applock_type_picture1, R.string.applock_type_picture2,
			R.string.applock_type_picture3, R.string.applock_type_body_black, R.string.applock_type_body_white,
			R.string.applock_type_code_black, R.string.applock_type_code_white};

	public String packageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.applock_choice);
		packageName = getIntent().getStringExtra("packageName");
		GridView grid = (GridView) findViewById(R.id.applock_choice_gridview);
		grid.setAdapter(new PictureAdapter());
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, AppLockScreenActivity.class);
		intent.putExtra("screentype", SCREEN_TYPES[position]);
		intent.putExtra("packageName", packageName);
		startActivityForResult(intent, REQUEST_PREVIEW);
	}

	/** The top bar's Back. */
	public void onBackClick(View view) {
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PREVIEW && resultCode == 1) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return PICTURES.length;
		}

		@Override
		public Object getItem(int position) {
			return SCREEN_TYPES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView picture = convertView instanceof ImageView ? (ImageView) convertView
					: new WordImageView(AppLockChoiceActivity.this);
			int height = (int) (160 * getResources().getDisplayMetrics().density);
			picture.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			picture.setImageResource(PICTURES[position]);
			picture.setContentDescription(getText(NAMES[position]));
			return picture;
		}
	}
}
