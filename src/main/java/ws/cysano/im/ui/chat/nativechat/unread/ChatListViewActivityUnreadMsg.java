package ws.cysano.im.ui.chat.nativechat.unread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.chat.emoticon.ChatBackgroundLoader;
import app.chat.listener.ChatMessageOpener;
import app.chat.sync.ChatFileSync;
import app.chat.unread.listener.ChatListViewUnreadMsgAdapter;
import app.chat.voice.VoicePlaybackState;
import app.chat.voice.VoiceReadHandler;
import app.core.AppState;
import app.core.lib.db.ChatBackgroundDao;
import app.countrycode.RangeRecord;
import app.media.readdelete.ReadDeleteTracker;
import app.telvivex.db.ChatGroupMessageTable;
import app.util.ImageLoader;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * The unread messages of one chat (extras "chatGroup", "friend", "name" from the chat screen).
 * The adapter reports each unread row it binds (22: read now) and each read-once message it starts
 * counting down (26); the countdown ends with 25, which burns the message.
 */
public class ChatListViewActivityUnreadMsg extends BaseActivity implements View.OnClickListener {
	/** Read-once messages counting down: core message id to the seconds before they burn. */
	public static HashMap<Long, Integer> deleteOnReadMap = new HashMap<Long, Integer>();
	public static int screenShortSide;
	public static int screenLongSide;

	public ChatGroup chatGroup;
	public Friend friend;
	public String chatName;
	public RangeRecord chatBackgroundInfo;
	public VoicePlaybackState talkVoiceState = new VoicePlaybackState();
	public List<ChatGroupMessage> messages = new ArrayList<ChatGroupMessage>();
	/** Read-once messages the adapter has shown, waiting for their burn receipt. */
	public HashSet<Long> pendingReadMsgs = new HashSet<Long>();
	public ListView listView;
	public ChatListViewUnreadMsgAdapter adapter;
	public Handler handler = new UnreadHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_unread_msg);
		chatGroup = (ChatGroup) getIntent().getSerializableExtra("chatGroup");
		friend = (Friend) getIntent().getSerializableExtra("friend");
		chatName = getIntent().getStringExtra("name");

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenShortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		screenLongSide = Math.max(metrics.widthPixels, metrics.heightPixels);

		int authorityId = AppState.getInstance().getUserId();
		chatBackgroundInfo = ChatBackgroundDao.getBackground(this, authorityId);
		String background = "R.drawable.chat_background_01";
		if (chatGroup != null && chatGroup.backgroudPhoto != null && chatGroup.backgroudPhoto.length() > 0) {
			background = chatGroup.backgroudPhoto;
		} else if (chatBackgroundInfo != null && chatBackgroundInfo.text != null) {
			background = chatBackgroundInfo.text;
		}
		ChatBackgroundLoader.backgroundPath = background;

		ChatListViewUnreadMsgRelativelayout root = (ChatListViewUnreadMsgRelativelayout) findViewById(R.id.chat_unread_root);
		root.setChatListViewActivity(this);
		root.setTopBarRelativeLayout((RelativeLayout) findViewById(R.id.chat_unread_top_bar));
		findViewById(R.id.chat_unread_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.chat_unread_title_tv)).setText(chatName == null ? "" : chatName);

		if (chatGroup != null) {
			messages = ChatGroupMessageTable.getUnreadMessages(chatGroup.id, null, this, authorityId);
		}
		listView = (ListView) findViewById(R.id.chat_unread_listview);
		adapter = new ChatListViewUnreadMsgAdapter(this, messages, handler, this,
				chatGroup == null ? 0 : chatGroup.groupType, metrics.widthPixels, metrics.heightPixels, null,
				(KexinApp) getApplication(), new ImageLoader(this, R.drawable.chat_default));
		listView.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** The back button closes the screen; a message row opens its content. */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_unread_back_btn) {
			finish();
		} else if (v.getTag() instanceof ChatGroupMessage) {
			ChatMessageOpener.openMessage((ChatGroupMessage) v.getTag(), this,
					((KexinApp) getApplication()).hasMaps, AppState.getInstance().getUserId());
		}
	}

	/** The read-once message burns when its seconds in deleteOnReadMap have passed (message 25). */
	public final void scheduleReadLockTimeout(ChatGroupMessage message) {
		Integer seconds = deleteOnReadMap.get(message.jucoreMsgId);
		Message msg = handler.obtainMessage(25);
		Bundle data = new Bundle();
		data.putSerializable("cgm", message);
		msg.setData(data);
		handler.sendMessageDelayed(msg, (seconds == null ? 10 : seconds) * 1000L);
	}

	/** A read-once voice played to its end counts as shown. */
	public final void onLockedMessagePlayed(long id) {
		for (ChatGroupMessage message : messages) {
			if (message.id == id) {
				ReadDeleteTracker.markShownForReadDelete(message);
				break;
			}
		}
	}

	/** Burns a read-once message: flagged deleted, its receipt sent once, and taken off the list. */
	public final void burn(ChatGroupMessage message) {
		long kexinId = Long.parseLong(message.kexinId);
		ChatGroupMessageTable.setDeleteFlagByKexin(this, message.jucoreMsgId, 10, kexinId);
		if (pendingReadMsgs.remove(message.jucoreMsgId)) {
			ChatFileSync.sendRedLockReadReceipt(kexinId, message.jucoreMsgId);
		}
		deleteOnReadMap.remove(message.jucoreMsgId);
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).jucoreMsgId == message.jucoreMsgId) {
				messages.remove(i);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public static class UnreadHandler extends Handler {
		public final SoftReference<ChatListViewActivityUnreadMsg> activityRef;

		public UnreadHandler(ChatListViewActivityUnreadMsg activity) {
			activityRef = new SoftReference<ChatListViewActivityUnreadMsg>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChatListViewActivityUnreadMsg activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			ChatGroupMessage message = (ChatGroupMessage) msg.getData().getSerializable("cgm");
			if (message == null) {
				return;
			}
			switch (msg.what) {
			case 22:
				VoiceReadHandler.markRead(message, activity);
				break;
			case 25:
				activity.burn(message);
				break;
			case 26:
				activity.pendingReadMsgs.add(message.jucoreMsgId);
				break;
			default:
				break;
			}
		}
	}
}
