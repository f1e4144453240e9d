/*
 * Shows an intro page for one of three preset circle kinds and starts circle creation from it. The
 * "GroupPresetType" extra picks the title, tip, button text and picture, and setupPreset applies
 * them and sizes the image to the screen. The add button opens GroupNewActivity with the shown
 * title as the default name and the same preset type, then closes this page.
 */
package ws.cysano.im.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ClickGuard;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GroupPresetActivity extends BaseActivity implements
		View.OnClickListener {

	public int presetType = 0;
	public Button backButton;
	public Button addButton;

	public TextView titleTextView;
	public TextView textView;
	public ImageView imageView;

	// 页面创建
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.group_reset_layout);

		initViews();
		initPresetType();

	}

	public final void initViews() {
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		addButton = (Button) findViewById(R.id.add_button);
		addButton.setOnClickListener(this);

		titleTextView = (TextView) findViewById(R.id.title_textview);

		textView = (TextView) findViewById(R.id.text_view);
		imageView = (ImageView) findViewById(R.id.image_view);
	}

	// 取数配置
	public final void initPresetType() {
		presetType = getIntent().getIntExtra("GroupPresetType", 0);// 取不到就设置为0
		// Any other value, including the default 0, leaves the layout's own texts and image in
		// place.
		switch (presetType) {
		// 取默认信息 1 家人 2 朋友 3 商务
		case 1:
			setupPreset(R.string.family, R.string.add_family_to_circle_tip,
					R.string.add_family_to_circle_btn, R.drawable.pic_family);
			break;
		case 2:
			setupPreset(R.string.friends, R.string.add_friend_to_circle_tip,
					R.string.add_friend_to_circle_btn, R.drawable.pic_friend);
			break;
		case 3:
			setupPreset(R.string.business, R.string.add_business_to_circle_tip,
					R.string.add_business_to_circle_btn, R.drawable.pic_business);
			break;
		default:
			break;
		}
	}

	public final void setupPreset(int title, int content, int button, int drawable) {
		titleTextView.setText(title);
		textView.setText(content);
		addButton.setText(button);

		Display display = this.getWindowManager().getDefaultDisplay();
		int sreenHeight = display.getHeight();
		int screenWidth = display.getWidth();

		// The smaller screen side is used, so the image fits in both portrait and landscape.
		if (sreenHeight > screenWidth) {
			sreenHeight = screenWidth;
		}
		// 确定图片所需边长
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// The image keeps a 117:80 width-to-height ratio, with 8 pixels taken off the side; for
		// example, a 720x1280 screen gives 712 wide and (int)(712*80/117) = 486 high.
		lp.width = sreenHeight - 8;
		lp.height = (int) (lp.width * 80f / 117f);
		imageView.setLayoutParams(lp);
		imageView.setImageResource(drawable);
	}

	// 跳转及响应
	@Override
	public void onClick(View v) {
		if (ClickGuard.isFastClickWithin(300L)) { //时间间隔不能小于300ms
			return;
		}
		
		Intent newCircle;

		switch (v.getId()) {
		case R.id.back_button:
			this.finish();
			break;
		case R.id.add_button:
			newCircle = new Intent(GroupPresetActivity.this,
					GroupNewActivity.class);
			// The title text becomes the new circle's suggested name, so with preset 0 whatever
			// text the layout holds is passed on.
			newCircle.putExtra("DefaultName", titleTextView.getText().toString());
			newCircle.putExtra("GroupPresetType", presetType);
			startActivity(newCircle);
			// This page closes, so backing out of GroupNewActivity does not return here.
			this.finish();

			break;

		default:
			break;
		}
	}
}
