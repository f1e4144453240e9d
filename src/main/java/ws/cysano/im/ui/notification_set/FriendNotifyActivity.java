/*
 * Shows one friend's notification settings and opens sub-screens to edit them. These cover message
 * and incoming-call modes, tones, the read alert, and message, call and missed-call content. The
 * id comes from the "KID" extra. onResume reloads the friend from FriendDbHelper each time and
 * finishes when none is found; otherwise it refreshes the call, message and read-alert views.
 * Every option first requires Device.isSupportBg. Sub-screens receive "ID" plus an "enterType"
 * saying which setting they edit: 2 for messages, 3 for calls, 5 for missed calls. The read alert
 * is the one setting saved on this screen.
 */
package ws.cysano.im.ui.notification_set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.telvivex.db.FriendDbHelper;
import app.settings.NotificationSettings;
import app.main.core.ui.device.background.support.Device;
import app.core.AlertHelper;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class FriendNotifyActivity extends BaseActivity implements View.OnClickListener {
	public long friendId;
	public RelativeLayout msgContentLayout;
	public RelativeLayout callContentLayout;
	public RelativeLayout missCallLayout;
	public Friend friend;
	public NotificationSettings settings;
	public CMCheckBox readAlertCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.notification_friend);
		initViews();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		friend = FriendDbHelper.getFriend(friendId, this);
		if (friend == null) {
			// Finishing here keeps the refresh methods, which read fields of friend, from running
			// without a friend.
			this.finish();
		} else {
			// view refresh
			refreshCallViews();
			refreshMsgViews();
			refreshReadAlert();
		}
	}

	public final void initData() {
		// init NotificationSettings
		settings = new NotificationSettings(this);
		Intent intent = getIntent();
		if (intent != null) {
			friendId = intent.getLongExtra("KID", 0L);
		}
	}

	public final void initViews() {
		// check box
		readAlertCheckBox = (CMCheckBox) this.findViewById(R.id.notifications_friend_send_read_alert_checkbox);
		msgContentLayout = (RelativeLayout) this.findViewById(R.id.notifications_friend_msgcontent_relativelayout);
		callContentLayout = (RelativeLayout) this.findViewById(R.id.notifications_friend_callcontent_relativelayout);
		missCallLayout = (RelativeLayout) this.findViewById(R.id.notifications_friend_misscall_relativelayout);

		// set listener.
		readAlertCheckBox.setOnClickListener(this);
	}

	// call
	public final void refreshCallViews() {
		TextView callModeText = (TextView) this.findViewById(R.id.notifications_friend_call_set_textview);
		setNotifyModeText(callModeText, friend.incomeCallOn);
		TextView callRingText = (TextView) this.findViewById(R.id.notifications_friend_incomering_set_textview);
		// A missing incoming ring is treated as "default", so it shows items[1]. The value is also
		// written into the loaded friend object.
		if (friend.incomeRing == null) {
			friend.incomeRing = "default";
		}
		setRingtoneNameText(callRingText, friend.incomeRing);
	}

	// MSG
	public final void refreshMsgViews() {
		TextView msgModeText = (TextView) this.findViewById(R.id.notifications_friend_msg_set_textview);
		setNotifyModeText(msgModeText, friend.msgOn);
		TextView ringText = (TextView) this.findViewById(R.id.notifications_friend_msgsound_set_textview);
		setRingtoneText(ringText, friend.msgRingOn);
	}

	// read alert
	public final void refreshReadAlert() {
		// 0 means unchecked and any other value means checked.
		if (friend.sendReadAlert == 0) {
			readAlertCheckBox.setChecked(false);
		} else {
			readAlertCheckBox.setChecked(true);
		}
	}

	public final void setNotifyModeText(TextView view, int mode) {
		if (mode == 0) {
			view.setText(this.getString(R.string.notification_set_observe_wurao));
		} else if (mode == 1) {
			view.setText(this.getString(R.string.notification_set_throughout));
		} else {
			view.setText(this.getString(R.string.notification_set_never));
		}
	}

	public final void setRingtoneText(TextView view, int note) {
		String[] gNames = this.getResources().getStringArray(R.array.msg_rington_array);
		// The message tone number indexes msg_rington_array directly, the same list
		// MsgNotificationsRingtonActivity offers.
		view.setText(gNames[note]);
	}

	public final void setRingtoneNameText(TextView view, String name) {
		String[] items = this.getResources().getStringArray(R.array.notification_rington_items);
		// Matches the stored ring name without regard to case against a fixed order in
		// notification_rington_items. For example, "Chords" shows items[3]. A name that matches
		// none leaves the text as it was.
		if (name.equalsIgnoreCase("off")) {
			view.setText(items[0]);
		} else if (name.equalsIgnoreCase("default")) {
			view.setText(items[1]);
		} else if (name.equalsIgnoreCase("ring")) {
			view.setText(items[2]);
		} else if (name.equalsIgnoreCase("chords")) {
			view.setText(items[3]);
		} else if (name.equalsIgnoreCase("brisk")) {
			view.setText(items[4]);
		} else if (name.equalsIgnoreCase("rhythm")) {
			view.setText(items[5]);
		} else if (name.equalsIgnoreCase("taiko")) {
			view.setText(items[6]);
		} else if (name.equalsIgnoreCase("relax")) {
			view.setText(items[7]);
		} else if (name.equalsIgnoreCase("beach")) {
			view.setText(items[8]);
		} else if (name.equalsIgnoreCase("humor")) {
			view.setText(items[9]);
		} else if (name.equalsIgnoreCase("lady dy")) {
			view.setText(items[10]);
		} else if (name.equalsIgnoreCase("les premiers")) {
			view.setText(items[11]);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Every sub-screen intent carries the friend's kID. Branches add their own extras and
		// target screen.
		intent.putExtra("ID", friend.kID);
		switch (v.getId()) {
		case R.id.notifications_friend_back_btn: {
			finish();
		}
			break;
		case R.id.notifications_friend_message_relativelayout: {
			if (!Device.isSupportBg()) {
				AlertHelper.showAlert("B1", this);
				return;
			}
			intent.putExtra("selection", friend.msgOn);
			intent.putExtra("enterType", 2);
			intent.setClass(FriendNotifyActivity.this, NotifySwitchActivity.class);
			this.startActivity(intent);
		}
			break;
		case R.id.notifications_friend_msgsound_relativelayout: {
			if (!Device.isSupportBg()) {
				AlertHelper.showAlert("B1", this);
				return;
			}
			intent.setClass(FriendNotifyActivity.this, MsgNotificationsRingtonActivity.class);
			// MsgNotificationsRingtonActivity reads "Kid", and with enterType 2 it loads this
			// friend's msgRingOn as the starting selection.
			intent.putExtra("Kid", friend.kID);
			intent.putExtra("enterType", 2);
			this.startActivity(intent);
		}
			break;
		case R.id.notifications_friend_send_read_alert_checkbox:
			if (!Device.isSupportBg()) {
				AlertHelper.showAlert("B1", this);
				return;
			}
			// The box is toggled by hand before isChecked is read, so the saved value (1 or 0) is
			// the new state. The friend object is not changed here; the next onResume reloads it.
			readAlertCheckBox.toggle();
			settings.setReadAlert(String.valueOf(friendId), 2,
					readAlertCheckBox.isChecked() ? 1 : 0);
			break;
		case R.id.notifications_friend_call_relativelayout: {
			if (!Device.isSupportBg()) {
				AlertHelper.showAlert("B1", this);
				return;
			}
			intent.putExtra("selection", friend.incomeCallOn);
			intent.putExtra("enterType", 3);
			intent.setClass(FriendNotifyActivity.this, NotifySwitchActivity.class);
			this.startActivity(intent);
		}
			break;
		case R.id.notifications_friend_incomering_relativelayout: {
			if (!Device.isSupportBg()) {
				AlertHelper.showAlert("B1", this);
				return;
			}
			// Incoming-call ring uses a different ringtone screen from the message tone above.
			intent.setClass(FriendNotifyActivity.this, NotificationsRingtonActivity.class);
			intent.putExtra("Kid", friend.kID);
			intent.putExtra("enterType", 3);
			this.startActivity(intent);
		}
			break;
		case R.id.notifications_friend_msgcontent_relativelayout: {
			if (!Device.isSupportBg()) {
				AlertHelper.showAlert("B1", this);
				return;
			}
			intent.putExtra("content", friend.msgAlert);
			intent.putExtra("choice", friend.msgChoice);
			intent.putExtra("enterType", 2);
			intent.setClass(FriendNotifyActivity.this, NotifyContentSetActivity.class);
			this.startActivity(intent);
		}
			break;
		case R.id.notifications_friend_callcontent_relativelayout: {
			if (!Device.isSupportBg()) {
				AlertHelper.showAlert("B1", this);
				return;
			}
			intent.putExtra("content", friend.incomeCall);
			intent.putExtra("choice", friend.incomeChoice);
			intent.putExtra("enterType", 3);
			intent.setClass(FriendNotifyActivity.this, NotifyContentSetActivity.class);
			this.startActivity(intent);
		}
			break;
		case R.id.notifications_friend_misscall_relativelayout: {
			if (!Device.isSupportBg()) {
				AlertHelper.showAlert("B1", this);
				return;
			}
			intent.putExtra("content", friend.missedCall);
			intent.putExtra("choice", friend.missedChoice);
			// Type 5 marks the missed-call content, while 2 and 3 are used for the message and
			// call content above.
			intent.putExtra("enterType", 5);
			intent.setClass(FriendNotifyActivity.this, NotifyContentSetActivity.class);
			this.startActivity(intent);
		}
			break;
		default:
			break;
		}
	}
}
