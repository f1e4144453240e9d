/*
 * Lists message tones, plays a preview when asked and holds the chosen index for a friend, a
 * circle or a phone number's private-SMS voice. The "enterType" extra picks the target: 2 loads
 * the friend named by "Kid", 4 the group named by "cid", and 7 reads the "cm:private_sms_voice"
 * setting for "phone_number". Any other type starts at index 1. The static field selected holds
 * the current index; it seeds RingtoneAdapter, and saveRingtone writes it back to the target
 * chosen by enterType. List clicks go to MsgRingtoneItemClickListener, and onDestroy stops any
 * tone that is still playing.
 */
package ws.cysano.im.ui.notification_set;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.telvivex.db.FriendDbHelper;
import app.telvivex.db.GroupManager;
import app.settings.NotificationSettings;
import app.model.net.ActivityContextHolder;
import app.group.session.ChatGroup2;
import app.main.core.ui.adapter.RingtoneAdapter;
import app.call.listeners.RingtonePlayer;
import app.chat.secretary.ui.SecretaryReminder;
import app.chat.emoticon.NotificationSoundPlayer;
import app.core.AppState;
import app.notify.listeners.MsgRingtoneItemClickListener;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

public class MsgNotificationsRingtonActivity extends BaseActivity
		implements
			android.view.View.OnClickListener {

	/**
	 * you should know when enterType=7,it is for private sms voice.
	 */
	// onclicklisteners
	public Button backButton;

	public TextView titleView;

	public StretchListView listView;
	public RingtoneAdapter adapter;
	public String phoneNumber;
	public RingtonePlayer soundPlayer;

	// datas
	public NotificationSettings settings;
	/**
	 * Being static, this index is shared by every instance and lasts beyond any one activity.
	 */
	public static int selected;
	public int enterType;

	public Friend friend;
	public ChatGroup2 group;
	public long friendId = 0L;
	public long circleId = 0L;

	public static void playRingtoneAt(MsgNotificationsRingtonActivity msgNotificationsRingtonActivity,
			int position) {
		// A static entry point that lets code outside the class start a preview on a given
		// instance.
		msgNotificationsRingtonActivity.playRingtone(position);
	}

	public final void playRingtone(int position) {
		// The position matches the index in msg_rington_array. 0 only stops playback, 1 plays the
		// default ringtone through NotificationSoundPlayer, 2 to 29 play a raw resource each, and
		// larger positions do nothing. Every case stops the current tone first so previews do not
		// overlap.
		switch (position) {
			case 0 : {
				// stop
				soundPlayer.stopRingtone();
			}
				break;
			case 1 : {
				// default
				NotificationSoundPlayer play = new NotificationSoundPlayer();
				soundPlayer.stopRingtone();
				// A failure in default playback is printed and dropped, so the screen keeps
				// running.
				try {
					play.playDefaultRingtone(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case 2 : {
				// raw/ice
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_ice);
			}
				break;
			case 3 : {
				// glass
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_glass);
			}
				break;
			case 4 : {
				// flash
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_flash);
			}
				break;
			case 5 : {
				// insect
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_insect);
			}
				break;
			case 6 : {
				// machine
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_machine);
			}
				break;
			case 7 : {
				// msg_aurora
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_aurora);
			}
				break;
			case 8 : {
				// msg_rapid
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_rapid);
			}
				break;
			case 9 : {
				// msg_coin
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_coin);
			}
				break;
			case 10 : {
				// msg_tension
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_tension);
			}
				break;
			case 11 : {
				// msg_snare
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_snare);
			}
				break;
			case 12 : {
				// msg_begin
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_begin);
			}
				break;
			case 13 : {
				// msg_clever
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_clever);
			}
				break;
			case 14 : {
				// msg_vibration
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_vibration);
			}
				break;
			case 15 : {
				// msg_magic
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_magic);
			}
				break;
			case 16 : {
				// msg_birdsing
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_birdsing);
			}
				break;
			case 17 : {
				// msg_bubble
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_bubble);
			}
				break;
			case 18 : {
				// msg_warning
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_warning);
			}
				break;
			case 19 : {
				// msg_pluck
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_pluck);
			}
				break;
			case 20 : {
				// msg_whistle
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_whistle);
			}
				break;
			case 21 : {
				// msg_knock
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_knock);
			}
				break;
			case 22 : {
				// msg_harp
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_harp);
			}
				break;
			case 23 : {
				// msg_drop
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_drop);
			}
				break;
			case 24 : {
				// msg_drop2
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_drop2);
			}
				break;
			case 25 : {
				// msg_witchcraft
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_witchcraft);
			}
				break;
			case 26 : {
				// msg_witchcraft2
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_witchcraft2);
			}
				break;
			case 27 : {
				// msg_pleasure
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_pleasure);
			}
				break;
			case 28 : {
				// msg_correct
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_correct);
			}
				break;
			case 29 : {
				// msg_snooker
				soundPlayer.stopRingtone();
				soundPlayer.playRawResourceWithCallback(this, R.raw.msg_snooker);
			}
				break;
			default :
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.notification_rington_set);
		initViews();
		initData();
	}

	public final void initData() {
		// getLong returns 0 for a missing key, so only the id that matches enterType is
		// meaningful.
		friendId = this.getIntent().getExtras().getLong("Kid");
		circleId = this.getIntent().getExtras().getLong("cid");
		enterType = this.getIntent().getIntExtra("enterType", 0);
		phoneNumber = this.getIntent().getStringExtra("phone_number");
		settings = new NotificationSettings(this);

		ActivityContextHolder.activity = this;
		soundPlayer = RingtonePlayer.getInstance();
		// raise the music stream to at least a quarter of its maximum
		if ((float) RingtonePlayer.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) RingtonePlayer.audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC) < 0.25f) {
			RingtonePlayer.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					(int) Math.ceil(RingtonePlayer.audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.25f),
					0);
		}

		if (enterType == 2) {
			friend = FriendDbHelper.getFriend(friendId, this);
			selected = friend.msgRingOn;
		} else if (enterType == 4) {
			group = GroupManager.getGroup(circleId, this);
			selected = group.groupMsgTone;
		} else if (enterType == 7){
			// The setting is stored as text and parsed to an index here. saveRingtone stores it
			// back with String.valueOf.
			selected =Integer.parseInt(settings.getSettingValue(phoneNumber, "cm:private_sms_voice"));
		} else {
			// Index 1 is the default tone in playRingtone.
			selected = 1;
		}
		// The adapter gets the same name array that the notify screens use to show the chosen
		// tone, so indices agree in both places.
		adapter = new RingtoneAdapter(this,
				getResources().getStringArray(R.array.msg_rington_array), selected);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MsgRingtoneItemClickListener(this));
	}

	public final void initViews() {
		// top bar
		backButton = (Button) this.findViewById(R.id.notification_rington_top_back_button);
		backButton.setOnClickListener(this);
		listView = (StretchListView) this.findViewById(R.id.notification_rington_listview);
		titleView = (TextView) this.findViewById(R.id.notification_rington_top_title_textview);
		titleView.setText(this.getResources().getString(R.string.notification_msg_sound));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.notification_rington_top_back_button : {
				this.finish();
			}
				break;
			default :
				break;
		}
	}

	public void saveRingtone() {
		if (enterType == 2) {
			// The friend's tone is written to three places: the loaded object, the friend cached
			// in AppState, and the database through FriendDbHelper.
			friend.msgRingOn = selected;
			AppState.getInstance().getFriends().getFriend(
					Long.valueOf(friendId)).msgRingOn = selected;
			FriendDbHelper.updateFriend(String.valueOf(friendId), friend,
					this);
			SecretaryReminder.markSetFriendNotify(this);
		} else if (enterType == 4) {
			group.groupMsgTone = selected;
			// The group's tone is written to the loaded group, to the matching circle in
			// AppState's friend relations, and to storage through GroupManager.
			AppState.getInstance().getFriendRelations().findByCircleId(
					circleId).groupMsgTone = selected;
			GroupManager.updateGroup(String.valueOf(circleId), this, group);
		} else if (enterType == 7) {
			String value = String.valueOf(selected);
			settings.saveSingleSetting(phoneNumber, "cm:private_sms_voice", value);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any preview so it does not keep playing after the screen is gone.
		soundPlayer.stopRingtone();
	}

	@Override
	public void finish() {
		// Only logs the entry type; the selection is not saved here.
		System.out.println("enterType:----->" + enterType);
		super.finish();
	}
}
