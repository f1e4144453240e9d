/*
 * Lets the user pick a lock level for chat messages and, for one level, an expiry time, then hands
 * the choice back to the calling screen as an activity result. onCreate binds the views, loads the
 * current level, time and sync-delete flag from the launching intent, and lays out the three
 * panels for the current orientation. Clicks change lockLevel and lockTimeChoose through
 * selectLockLevel and highlightLockTime, and most of them end in returnResult, which closes the
 * screen. The sync-delete checkbox is wired to an external listener, and static helpers that take
 * the activity read and write its sync-delete and group fields.
 */
package ws.cysano.im.ui.chat.nativechat;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import app.chat.listener.LockCheckedChangeListener;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class ChatChooseLockActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Chosen lock level: 3, 0, 1 and 2 map to the green, blue, yellow and red check marks; it is
	 * -1 when the intent carries none.
	 */
	public int lockLevel;
	/**
	 * Lock time in minutes, matching the option views (60 for one hour, 1440 for one day, 43200
	 * for thirty days); after highlightLockTime it is always one of those nine values.
	 */
	public int lockTimeChoose;

	public TextView msgLockText;
	public TextView protectMsgText;
	public TextView copyText;
	public TextView destroyText;

	public TextView time5MinsText;
	public TextView time15MinsText;
	public TextView time30MinsText;
	public TextView time1HourText;
	public TextView time3HoursText;
	public TextView time12HoursText;
	public TextView time1DayText;
	public TextView time7DaysText;
	public TextView time30DaysText;

	/**
	 * Check marks for the four levels; selectLockLevel hides all of them and then shows at most
	 * one.
	 */
	public ImageView greenChoosedImage;
	public ImageView blueChoosedImage;
	public ImageView yellowChoosedImage;
	public ImageView redChoosedImage;

	public RelativeLayout chatChooseLock1Layout;
	/**
	 * Panel holding the nine time options; updateLockTwoLayout shows it only while lockLevel is 1.
	 */
	public RelativeLayout chatChooseLock2Layout;

	public ImageView infoImage;
	public RelativeLayout talkLayout;

	public RelativeLayout chatChooseLock3Layout;
	public ImageView syncDeleteTipImage;

	public CMCheckBox syncDeleteCheckBox;
	/**
	 * Sync-delete flag from the intent extra "synDelete"; only the value 1 checks the box.
	 */
	public int syncDelete;
	public int chatGroupId;
	public TextView syncDeleteText;

	/**
	 * Listener built around this activity and attached to the sync-delete checkbox in bindViews.
	 */
	public CMCheckBox.OnCheckedChangeListener checkedListener = new LockCheckedChangeListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_choose_lock_activity);

		// Views must be bound first, because reading the extras immediately changes check marks,
		// colors and the time label.
		bindViews();
		readIntentExtras();
		adjustLayoutForOrientation(getResources().getConfiguration().orientation);
	}

	/**
	 * Looks up every view in chat_choose_lock_activity and registers this activity as click
	 * listener on the nine time options, the info icon, the talk area and the sync-delete tip
	 * icon.
	 */
	public final void bindViews() {
		msgLockText = (TextView) findViewById(R.id.pop_lock_msg_textview);
		protectMsgText = (TextView) findViewById(R.id.pop_lock_protect_msg_textview);
		copyText = (TextView) findViewById(R.id.pop_lock_copy_textview);
		destroyText = (TextView) findViewById(R.id.pop_lock_destory_textview);

		time5MinsText = (TextView) findViewById(R.id.pop_lock_time_5mins);
		time5MinsText.setOnClickListener(this);
		time15MinsText = (TextView) findViewById(R.id.pop_lock_time_15mins);
		time15MinsText.setOnClickListener(this);
		time30MinsText = (TextView) findViewById(R.id.pop_lock_time_30mins);
		time30MinsText.setOnClickListener(this);
		time1HourText = (TextView) findViewById(R.id.pop_lock_time_1hours);
		time1HourText.setOnClickListener(this);
		time3HoursText = (TextView) findViewById(R.id.pop_lock_time_3hours);
		time3HoursText.setOnClickListener(this);
		time12HoursText = (TextView) findViewById(R.id.pop_lock_time_12hours);
		time12HoursText.setOnClickListener(this);
		time1DayText = (TextView) findViewById(R.id.pop_lock_time_1days);
		time1DayText.setOnClickListener(this);
		time7DaysText = (TextView) findViewById(R.id.pop_lock_time_7days);
		time7DaysText.setOnClickListener(this);
		time30DaysText = (TextView) findViewById(R.id.pop_lock_time_30days);
		time30DaysText.setOnClickListener(this);

		greenChoosedImage = (ImageView) findViewById(R.id.green_lock_choosed_imageview);
		blueChoosedImage = (ImageView) findViewById(R.id.blue_lock_choosed_imageview);
		yellowChoosedImage = (ImageView) findViewById(R.id.yellow_lock_choosed_imageview);
		redChoosedImage = (ImageView) findViewById(R.id.red_lock_choosed_imageview);

		chatChooseLock1Layout = (RelativeLayout) findViewById(R.id.chat_choose_lock_1_relativelayout);
		chatChooseLock2Layout = (RelativeLayout) findViewById(R.id.chat_choose_lock_2_relativelayout);

		infoImage = (ImageView) findViewById(R.id.pop_lock_info_imageview);
		infoImage.setOnClickListener(this);

		talkLayout = (RelativeLayout) findViewById(R.id.chat_talk_relativelayout);
		talkLayout.setOnClickListener(this);

		chatChooseLock3Layout = (RelativeLayout) findViewById(R.id.chat_choose_lock_3_relativelayout);
		syncDeleteTipImage = (ImageView) findViewById(R.id.message_setting_sycdelete_tip_imageview);
		syncDeleteTipImage.setOnClickListener(this);
		syncDeleteCheckBox = (CMCheckBox) findViewById(R.id.message_setting_sycdelete_checkbox);

		syncDeleteCheckBox.setOnCheckedChangeListener(checkedListener);
		syncDeleteText = (TextView) findViewById(R.id.message_setting_sycdelete_textview);
	}

	/**
	 * lockTimeChoose is read before selectLockLevel runs because selectLockLevel(1) passes it on
	 * to updateLockTwoLayout. With both extras absent the level is -1, no check mark shows, the
	 * time panel is hidden and the label falls back to the first time string.
	 */
	public final void readIntentExtras() {
		Intent intent = getIntent();
		lockLevel = intent.getIntExtra("lockLevel", -1);
		lockTimeChoose = intent.getIntExtra("lockTimeChoose", -1);
		selectLockLevel(lockLevel);
		// Runs the time panel logic again after selectLockLevel; for level 1 and a time of -1,
		// highlightLockTime turns the time into 5 and lights the five-minute option before the
		// label is filled.
		updateLockTwoLayout(lockTimeChoose);
		showLockTimeText(lockTimeChoose);

		readSyncDeleteExtras(intent);
	}

	/**
	 * Missing extras default to -1, which leaves the checkbox unchecked.
	 */
	public final void readSyncDeleteExtras(Intent intent) {
		syncDelete = intent.getIntExtra("synDelete", -1);
		chatGroupId = intent.getIntExtra("chatGroupId", -1);
		setSyncDeleteChecked(syncDelete);
	}

	/**
	 * Static helpers like this one take the activity as an argument and expose its sync-delete
	 * flag and group id to code outside the class.
	 */
	public static int getSyncDelete(ChatChooseLockActivity activity) {
		return activity.syncDelete;
	}

	/**
	 * Returns the current level and time to the caller with RESULT_OK and closes the screen; the
	 * sync-delete flag is not part of the result. setResult delivers the intent to whichever
	 * activity started this one for a result, so the named target class does not route it.
	 */
	public final void returnResult() {
		Intent intent = new Intent(ChatChooseLockActivity.this,
				ChatListViewActivity.class);
		intent.putExtra("lockLevel", lockLevel);
		intent.putExtra("lockTimeChoose", lockTimeChoose);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Any value other than exactly 1, including the -1 default, leaves the box unchecked.
	 */
	public final void setSyncDeleteChecked(int syncDeleteValue) {
		if (1 == syncDeleteValue) {
			syncDeleteCheckBox.setChecked(true);
		} else {
			syncDeleteCheckBox.setChecked(false);
		}

	}

	public static void updateSyncDeleteChecked(ChatChooseLockActivity activity,
			int syncDeleteValue) {
		activity.setSyncDeleteChecked(syncDeleteValue);
	}

	public static int getChatGroupId(ChatChooseLockActivity activity) {
		return activity.chatGroupId;
	}

	/**
	 * Stores the flag on the activity and returns the value it stored.
	 */
	public static int setSyncDelete(ChatChooseLockActivity activity,
			int syncDelete) {
		activity.syncDelete = syncDelete;
		return syncDelete;
	}

	@Override
	public void onClick(View v) {
		// Level choices 3, 0 and 2 and every time option close the screen at once through
		// returnResult. Level 1 keeps the screen open: selectLockLevel shows the time panel, and a
		// later time click returns.
		switch (v.getId()) {
		case R.id.pop_lock_msg_relativelayout:
			selectLockLevel(3);
			returnResult();
			break;
		case R.id.pop_lock_protect_msg_relativelayout:
			selectLockLevel(0);
			returnResult();
			break;
		case R.id.pop_lock_copy_relativelayout:
			selectLockLevel(1);
			break;
		case R.id.pop_lock_destory_relativelayout:
			selectLockLevel(2);
			returnResult();
			break;
		case R.id.pop_lock_time_5mins:
			// highlightLockTime stores the minutes in lockTimeChoose before returnResult reads it,
			// so the two calls must stay in this order.
			highlightLockTime(5);
			returnResult();
			break;
		case R.id.pop_lock_time_15mins:
			highlightLockTime(15);
			returnResult();
			break;
		case R.id.pop_lock_time_30mins:
			highlightLockTime(30);
			returnResult();
			break;
		case R.id.pop_lock_time_1hours:
			highlightLockTime(60);
			returnResult();
			break;
		case R.id.pop_lock_time_3hours:
			highlightLockTime(180);
			returnResult();
			break;
		case R.id.pop_lock_time_12hours:
			highlightLockTime(720);
			returnResult();
			break;
		case R.id.pop_lock_time_1days:
			highlightLockTime(1440);
			returnResult();
			break;
		case R.id.pop_lock_time_7days:
			highlightLockTime(10080);
			returnResult();
			break;
		case R.id.pop_lock_time_30days:
			highlightLockTime(43200);
			returnResult();
			break;
		// Opens the explanation screen on top without finishing, so the choice can continue after
		// coming back.
		case R.id.pop_lock_info_imageview:
			Intent intent = new Intent(ChatChooseLockActivity.this,
					ChatLockIllustrateActivity.class);
			startActivity(intent);
			break;
		case R.id.message_setting_sycdelete_tip_imageview:
			shomTipDialog();
			break;

		// Returns the current level and time unchanged.
		case R.id.chat_talk_relativelayout:
			returnResult();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a dialog with the sync-delete title and tip text and a single OK button that has no
	 * click action.
	 */
	private void shomTipDialog() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.message_setting_syndelete);
		String message = getString(R.string.message_setting_syndelete_tip);
		dialog.showMessage(message);
		dialog.showSingleButton(R.string.ok, null);
		dialog.show();
	}

	/**
	 * Resets all nine options to the neutral color, then colors the one matching time. An unknown
	 * value such as -1 or 45 lights the five-minute option and is replaced by 5, so lockTimeChoose
	 * always ends as a listed value.
	 */
	public final void highlightLockTime(int time) {

		time5MinsText.setTextColor(getResources().getColor(
				R.color.color_333333));
		time15MinsText.setTextColor(getResources().getColor(
				R.color.color_333333));
		time1HourText.setTextColor(getResources()
				.getColor(R.color.color_333333));
		time12HoursText.setTextColor(getResources().getColor(
				R.color.color_333333));
		time1DayText.setTextColor(getResources().getColor(R.color.color_333333));
		time7DaysText.setTextColor(getResources()
				.getColor(R.color.color_333333));
		time30DaysText.setTextColor(getResources().getColor(
				R.color.color_333333));

		time30MinsText.setTextColor(getResources().getColor(
				R.color.color_333333));

		time3HoursText.setTextColor(getResources().getColor(
				R.color.color_333333));

		switch (time) {
		case 5:
			time5MinsText.setTextColor(getResources().getColor(
					R.color.color_ffba00));
			break;
		case 15:
			time15MinsText.setTextColor(getResources().getColor(
					R.color.color_ffba00));
			break;
		case 30:
			time30MinsText.setTextColor(getResources().getColor(
					R.color.color_ffba00));
			break;
		case 60:
			time1HourText.setTextColor(getResources().getColor(
					R.color.color_ffba00));
			break;
		case 180:
			time3HoursText.setTextColor(getResources().getColor(
					R.color.color_ffba00));
			break;
		case 720:
			time12HoursText.setTextColor(getResources().getColor(
					R.color.color_ffba00));
			break;
		case 1440:
			time1DayText.setTextColor(getResources().getColor(
					R.color.color_ffba00));
			break;
		case 10080:
			time7DaysText.setTextColor(getResources().getColor(
					R.color.color_ffba00));
			break;
		case 43200:
			time30DaysText.setTextColor(getResources().getColor(
					R.color.color_ffba00));
			break;
		default:
			time5MinsText.setTextColor(getResources().getColor(
					R.color.color_ffba00));
			time = 5;
		}

		lockTimeChoose = time;

	}

	/**
	 * Fills the copy label's format string with the text for the given minutes; the resource
	 * indices do not follow the option order (30 uses entry 7, 180 uses entry 8), and any unlisted
	 * value uses entry 0.
	 */
	public final void showLockTimeText(int lockTimeValue) {
		switch (lockTimeValue) {
		case 5:
			copyText.setText(getString(R.string.pop_lock_copy,
					getString(R.string.array_chat_lock_time_0)));
			break;
		case 15:
			copyText.setText(getString(R.string.pop_lock_copy,
					getString(R.string.array_chat_lock_time_1)));
			break;
		case 30:
			copyText.setText(getString(R.string.pop_lock_copy,
					getString(R.string.array_chat_lock_time_7)));
			break;
		case 60:
			copyText.setText(getString(R.string.pop_lock_copy,
					getString(R.string.array_chat_lock_time_2)));
			break;
		case 180:
			copyText.setText(getString(R.string.pop_lock_copy,
					getString(R.string.array_chat_lock_time_8)));
			break;
		case 720:
			copyText.setText(getString(R.string.pop_lock_copy,
					getString(R.string.array_chat_lock_time_3)));
			break;
		case 1440:
			copyText.setText(getString(R.string.pop_lock_copy,
					getString(R.string.array_chat_lock_time_4)));
			break;
		case 10080:
			copyText.setText(getString(R.string.pop_lock_copy,
					getString(R.string.array_chat_lock_time_5)));
			break;
		case 43200:
			copyText.setText(getString(R.string.pop_lock_copy,
					getString(R.string.array_chat_lock_time_6)));
			break;
		default:
			copyText.setText(getString(R.string.pop_lock_copy,
					getString(R.string.array_chat_lock_time_0)));
		}
	}

	/**
	 * Reads the lockLevel field rather than a parameter, so the level must be stored before this
	 * runs; only level 1 shows the panel and highlights a time.
	 */
	public final void updateLockTwoLayout(int lockTimeValue) {
		if (1 == lockLevel) {
			chatChooseLock2Layout.setVisibility(View.VISIBLE);
			highlightLockTime(lockTimeValue);
		} else {
			chatChooseLock2Layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the level, hides every check mark and resets the four labels, then shows the one mark
	 * and color for the level; an unknown level leaves everything neutral. Choosing 1 also opens
	 * the time panel with the current lockTimeChoose.
	 */
	public final void selectLockLevel(int level) {

		lockLevel = level;

		greenChoosedImage.setVisibility(View.GONE);
		blueChoosedImage.setVisibility(View.GONE);
		yellowChoosedImage.setVisibility(View.GONE);
		redChoosedImage.setVisibility(View.GONE);

		resetTextColors(lockLevel);

		switch (lockLevel) {
		case 3:
			greenChoosedImage.setVisibility(View.VISIBLE);
			msgLockText.setTextColor(getResources().getColor(
					R.color.color_5dc68f));
			break;
		case 0:
			blueChoosedImage.setVisibility(View.VISIBLE);
			protectMsgText.setTextColor(getResources().getColor(
					R.color.color_3bb0ff));
			break;
		case 1:
			yellowChoosedImage.setVisibility(View.VISIBLE);
			copyText.setTextColor(getResources().getColor(R.color.color_ffba00));
			updateLockTwoLayout(lockTimeChoose);
			break;
		case 2:
			redChoosedImage.setVisibility(View.VISIBLE);
			destroyText
					.setTextColor(getResources().getColor(R.color.color_ff3b30));
			break;
		default:
			break;
		}
	}

	/**
	 * Sets all four level labels back to the neutral color so that only the label colored
	 * afterwards stands out.
	 */
	public final void resetTextColors(int newLockLevel) {
		msgLockText
				.setTextColor(getResources().getColor(R.color.color_333333));
		protectMsgText.setTextColor(getResources()
				.getColor(R.color.color_333333));
		copyText.setTextColor(getResources().getColor(R.color.color_333333));
		destroyText.setTextColor(getResources().getColor(R.color.color_333333));

	}

	/**
	 * Portrait stacks the three panels at full width, each below the previous one. Otherwise the
	 * panels are narrow: the first aligns to the right edge and the other two sit to its left, the
	 * third below the second.
	 */
	public final void adjustLayoutForOrientation(int orientation) {
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			LayoutParams layoutParams0 = null;

			layoutParams0 = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams0.topMargin = getResources().getDimensionPixelSize(
					R.dimen.space_20);
			chatChooseLock1Layout.setLayoutParams(layoutParams0);

			LayoutParams layoutParams1 = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams1.topMargin = getResources().getDimensionPixelSize(
					R.dimen.space_5);
			layoutParams1.addRule(RelativeLayout.BELOW,
					R.id.chat_choose_lock_1_relativelayout);
			chatChooseLock2Layout.setLayoutParams(layoutParams1);

			LayoutParams layoutParams2 = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams2.topMargin = getResources().getDimensionPixelSize(
					R.dimen.space_5);
			layoutParams2.addRule(RelativeLayout.BELOW,
					R.id.chat_choose_lock_2_relativelayout);
			layoutParams2.leftMargin = getResources().getDimensionPixelSize(
					R.dimen.space_15);
			layoutParams2.rightMargin = getResources().getDimensionPixelSize(
					R.dimen.space_15);
			chatChooseLock3Layout.setLayoutParams(layoutParams2);
			// getDimensionPixelSize already returns pixels, so the size is set in pixel units; the
			// default scaled unit would scale it a second time.
			syncDeleteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
					R.dimen.text_size_15));
		} else {
			LayoutParams layoutParams0 = null;
			int width = getResources().getDimensionPixelSize(
					R.dimen.space_250);

			// The width comes from the space_250 dimension unless ChatListViewActivity.pageMode is
			// non-zero, in which case it is half of that value; a pageMode of 1080 gives panels
			// 540 pixels wide.
			int panelWidth = width;
			if (ChatListViewActivity.pageMode != 0) {
				panelWidth = ChatListViewActivity.pageMode / 2;
			}
			layoutParams0 = new LayoutParams(panelWidth,
					LayoutParams.WRAP_CONTENT);
			layoutParams0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams0.topMargin = getResources().getDimensionPixelSize(
					R.dimen.space_20);
			chatChooseLock1Layout.setLayoutParams(layoutParams0);

			LayoutParams layoutParams1 = new LayoutParams(panelWidth,
					LayoutParams.WRAP_CONTENT);
			layoutParams1.topMargin = getResources().getDimensionPixelSize(
					R.dimen.space_20);
			layoutParams1.addRule(RelativeLayout.LEFT_OF,
					R.id.chat_choose_lock_1_relativelayout);
			chatChooseLock2Layout.setLayoutParams(layoutParams1);

			LayoutParams layoutParams2 = new LayoutParams(panelWidth,
					LayoutParams.WRAP_CONTENT);
			layoutParams2.topMargin = getResources().getDimensionPixelSize(
					R.dimen.space_20);
			layoutParams2.addRule(RelativeLayout.LEFT_OF,
					R.id.chat_choose_lock_1_relativelayout);
			layoutParams2.addRule(RelativeLayout.BELOW,
					R.id.chat_choose_lock_2_relativelayout);
			layoutParams2.leftMargin = getResources().getDimensionPixelSize(
					R.dimen.space_15);
			layoutParams2.rightMargin = getResources().getDimensionPixelSize(
					R.dimen.space_15);
			chatChooseLock3Layout.setLayoutParams(layoutParams2);
			syncDeleteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
					R.dimen.text_size_15));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The orientation is read from the resources, which already hold the new configuration at
		// this point.
		int orientation = getResources().getConfiguration().orientation;
		adjustLayoutForOrientation(orientation);
	}

}
