/*
 * Lets the user pick the chat font size from three options, shows a check image beside the current
 * one and saves each choice at once to the user's chat setting. The stored value is 0 for normal,
 * 1 for middle and 2 for large. initViews reads the stored count once to mark the starting option,
 * and onClick moves the mark and writes the new value.
 */
package ws.cysano.im.ui.others;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.telvivex.db.ChatSettingDao;
import app.core.AppState;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChatFontSizeActivity extends BaseActivity implements View.OnClickListener {
	public Button backButton;
	public RelativeLayout normalLayout;
	public RelativeLayout middleLayout;
	public RelativeLayout largeLayout;
	public ImageView normalImage;
	public ImageView middleImage;
	public ImageView largeImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_font_set);
		initViews();

	}

	public final void initViews() {
		backButton = (Button) findViewById(R.id.appearance_fontsize_back_btn);
		backButton.setOnClickListener(this);

		normalLayout = (RelativeLayout) findViewById(R.id.appear_fontsize_normal_relativelayout);
		normalLayout.setOnClickListener(this);
		middleLayout = (RelativeLayout) findViewById(R.id.appear_fontsize_middle_relativelayout);
		middleLayout.setOnClickListener(this);
		largeLayout = (RelativeLayout) findViewById(R.id.appear_fontsize_large_relativelayout);
		largeLayout.setOnClickListener(this);

		normalImage = (ImageView) findViewById(R.id.appear_fontsize_normal_imageview);
		middleImage = (ImageView) findViewById(R.id.appear_fontsize_middle_imageview);
		largeImage = (ImageView) findViewById(R.id.appear_fontsize_large_imageview);
		// Any value other than 0 or 1 marks large. Only the matching image is made visible here,
		// so the other two keep the visibility set in the layout.
		int position = ChatSettingDao.loadChatSetting(this, AppState.getInstance().getUserId()).count;
		if (position == 0) {
			normalImage.setVisibility(ImageView.VISIBLE);
		} else if (position == 1) {
			middleImage.setVisibility(ImageView.VISIBLE);
		} else {
			largeImage.setVisibility(ImageView.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.appearance_fontsize_back_btn:
			finish();
			break;
		case R.id.appear_fontsize_normal_relativelayout:
			// All three images are set in each case so exactly one mark shows after a tap. The
			// choice is saved at once, with no confirm step.
			normalImage.setVisibility(ImageView.VISIBLE);
			middleImage.setVisibility(ImageView.INVISIBLE);
			largeImage.setVisibility(ImageView.INVISIBLE);
			// save normal fontsize to chatsetting table
			ChatSettingDao.updateFontSize(this, AppState.getInstance().getUserId(), 0);
			break;
		case R.id.appear_fontsize_middle_relativelayout:
			normalImage.setVisibility(ImageView.INVISIBLE);
			middleImage.setVisibility(ImageView.VISIBLE);
			largeImage.setVisibility(ImageView.INVISIBLE);
			// save middle fontsize to chatsetting table
			ChatSettingDao.updateFontSize(this, AppState.getInstance().getUserId(), 1);
			break;
		case R.id.appear_fontsize_large_relativelayout:
			normalImage.setVisibility(ImageView.INVISIBLE);
			middleImage.setVisibility(ImageView.INVISIBLE);
			largeImage.setVisibility(ImageView.VISIBLE);
			// save large fontsize to chatsetting table
			ChatSettingDao.updateFontSize(this, AppState.getInstance().getUserId(), 2);
			break;
		default:
			break;
		}

	}

}
