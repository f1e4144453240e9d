/*
 * Lets the user pick the ringtone for one friend or one phone number, previewing each row as it is
 * tapped. initData reads the target from the intent: enterType 3 means a friend looked up by kid,
 * and any other value a phone number whose ring is stored under "cm:private_phone_ring". The
 * stored value is a name from ringtoneNameArray. Its position there is both the selected row and
 * the playRingtone case, so the name array, the R.array display strings and the switch must stay
 * in one order. saveRingtone writes the name at selectedRingtoneIndex back to where it was read
 * from.
 */
package ws.cysano.im.ui.notification_set;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import app.telvivex.db.FriendDbHelper;
import app.settings.NotificationSettings;
import app.model.net.ActivityContextHolder;
import app.core.AppState;
import app.main.core.ui.adapter.RingtoneAdapter;
import app.call.listeners.RingtonePlayer;
import app.chat.secretary.ui.SecretaryReminder;
import app.notify.listeners.RingtoneItemClickListener;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

/**
 * 选择提示音页面
 */
public class NotificationsRingtonActivity extends BaseActivity implements View.OnClickListener {
    public StretchListView ringtoneListView; // 显示提示音列表
    public RingtoneAdapter ringtoneAdapter; // 列表adapter
    /**
     * Static, so it is shared by every instance and reachable without one; saveRingtone reads it
     * as the row to store.
     */
    public static int selectedRingtoneIndex; // 选中的铃声索引
    public List<String> ringtoneNames = new ArrayList<>();
    /**
     * Stored names in row order; a name's position is its list row and its playRingtone case, e.g.
     * "taiko" is 6.
     */
    public String[] ringtoneNameArray = new String[] {
            "off",
            "default",
            "ring",
            "chords",
            "brisk",
            "rhythm",
            "taiko",
            "relax",
            "beach",
            "humor",
            "lady dy",
            "les premiers"
    };

    public Button backButton;
    public String phoneNumber;
    public int enterType;
    public Friend friendInfo; // 好友信息
    /**
     * Read from the "Kid" extra and used only when enterType is 3.
     */
    public long kid = 0; // 好友ID
    public RingtonePlayer ringtonePlayer;

    public NotificationSettings settingsStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.notification_rington_set);

        initViews();
        initData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any preview still playing and clears the context holder that initData pointed at
        // this activity.
        ringtonePlayer.stopRingtone();
        ActivityContextHolder.currentContext = null;
    }

    public final void initViews() {
        backButton = findViewById(R.id.notification_rington_top_back_button);
        backButton.setOnClickListener(this);
        ringtoneListView = findViewById(R.id.notification_rington_listview);
    }

    public final void initData() {
        Bundle bundle = getIntent().getExtras();
        kid = bundle.getLong("Kid");

        Intent intent = getIntent();
        enterType = intent.getIntExtra("enterType", 0);
        phoneNumber = getIntent().getStringExtra("phone_number");

        settingsStore = new NotificationSettings(this);

        // Set before the player is fetched, and cleared again in onDestroy.
        ActivityContextHolder.currentContext = this;
        ringtonePlayer = RingtonePlayer.getInstance();
        int currentMaxVolume = ringtonePlayer.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = ringtonePlayer.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Raises the music stream to at least a quarter of its maximum: max 15 and current 3 gives
        // 0.2, so the volume becomes ceil(3.75) = 4. At or above a quarter it is left unchanged.
        if ((float) currentVolume / currentMaxVolume < 0.25f) {
            int minVolume = (int) Math.ceil(currentMaxVolume * 0.25f);
            ringtonePlayer.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume, 0);
        }

        // init ringtone string name list
        for (int i = 0; i < ringtoneNameArray.length; i++) {
            ringtoneNames.add(ringtoneNameArray[i]);
        }

        String ringtone = null;
        if (enterType == 3) {
            friendInfo = FriendDbHelper.queryFriend(kid, this);
            ringtone = friendInfo.incomeRing;
        } else {
            ringtone = settingsStore.getSettingValue(phoneNumber, "cm:private_phone_ring");
        }

        // A missing ring or "default" in any letter case selects row 1; other names map to their
        // array position, and that match is case-sensitive.
        if (ringtone == null || ringtone.equalsIgnoreCase("default")) {
            selectedRingtoneIndex = 1;
        } else {
            selectedRingtoneIndex = ringtoneNames.indexOf(ringtone);
        }

        // The adapter shows the display strings from R.array.notification_rington_items but gets
        // an index into ringtoneNameArray, so both arrays must list ringtones in the same order.
        ringtoneAdapter = new RingtoneAdapter(this, getResources().getStringArray(R.array.notification_rington_items),
                selectedRingtoneIndex);
        ringtoneListView.setAdapter(ringtoneAdapter);
        ringtoneListView.setOnItemClickListener(new RingtoneItemClickListener(this));
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void saveRingtone() {
        // 保存设置
        String choice = ringtoneNames.get(selectedRingtoneIndex);
        System.out.println("choice:----->" + choice);
        System.out.println("enterType:----->" + enterType);
        // For a friend, both the object loaded in initData and the shared AppState copy get the
        // new name before the database row is updated, so code reading AppState sees it without a
        // reload.
        if (enterType == 3) {
            friendInfo.incomeRing = choice;
            Friend f = AppState.getInstance().getFriends().getFriend(kid);
            f.incomeRing = choice;
            FriendDbHelper.updateFriend(String.valueOf(kid), friendInfo, this);
            SecretaryReminder.markSetFriendNotify(this);
        } else {
            // Otherwise the name is stored per phone number under the same key initData read.
            settingsStore.saveSingleSetting(phoneNumber, "cm:private_phone_ring", choice);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.notification_rington_top_back_button) {
            finish();
        }
    }

    /**
     * Static entry point that forwards a tapped row position to playRingtone.
     */
    public static void playRingtoneFromActivity(NotificationsRingtonActivity activity, int position) {
        activity.playRingtone(position);
    }

    // play ringtone
    public final void playRingtone(int selectedRingtoneIndex) {
        // Cases 1 to 11 stop the current preview before starting the new one; case 0 ("off") only
        // stops, and positions outside 0 to 11 do nothing.
        switch (selectedRingtoneIndex) {
        case 0:
            ringtonePlayer.stopRingtone();
            break;
        case 1:
            ringtonePlayer.stopRingtone();
            ringtonePlayer.playRawResource(this, R.raw.call_iphone_marimba_ringtone);
            break;
        case 2:
            ringtonePlayer.stopRingtone();
            ringtonePlayer.playRawResource(this, R.raw.call_ring);
            break;
        case 3:
            ringtonePlayer.stopRingtone();
            ringtonePlayer.playRawResource(this, R.raw.call_chords);
            break;
        case 4:
            ringtonePlayer.stopRingtone();
            ringtonePlayer.playRawResource(this, R.raw.call_brisk);
            break;
        case 5:
            ringtonePlayer.stopRingtone();
            ringtonePlayer.playRawResource(this, R.raw.call_rhythm);
            break;
        case 6:
            ringtonePlayer.stopRingtone();
            ringtonePlayer.playRawResource(this, R.raw.call_taiko);
            break;
        case 7:
            ringtonePlayer.stopRingtone();
            ringtonePlayer.playRawResource(this, R.raw.call_relax);
            break;
        case 8:
            ringtonePlayer.stopRingtone();
            ringtonePlayer.playRawResource(this, R.raw.call_beach);
            break;
        case 9:
            ringtonePlayer.stopRingtone();
            ringtonePlayer.playRawResource(this, R.raw.call_humor);
            break;
        case 10:
            ringtonePlayer.stopRingtone();
            ringtonePlayer.playRawResource(this, R.raw.call_lady_dy);
            break;
        case 11:
            ringtonePlayer.stopRingtone();
            ringtonePlayer.playRawResource(this, R.raw.call_les_premiers_sourires_de_vanessa);
            break;
        }
    }
}
